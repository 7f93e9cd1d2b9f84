/*
 * Lists a student's circulars and opens or downloads the file attached to a tapped one. onCreate
 * takes the student ID from the launching intent or shared preferences, loads circulars through
 * DBFactory into a GridViewCircularCustomAdapter and installs a click listener. A click decodes
 * the row's hidden "<id>_<url>" text and builds a local path under the school's folder. It then
 * opens an existing file with showPdf, or starts a DownloadAsyncTask when the WiFi preference and
 * current network allow. activityHandler receives download status messages, closes dialogs and
 * opens a finished file, and the search box feeds the adapter's filter to highlight matching
 * notices.
 */
package com.pelvirel.edusprint.circular;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pelvirel.edusprint.AndroidFileDownloader;
import com.pelvirel.edusprint.BaseActivity;
import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.DownloadAsyncTask;
import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.R;
import com.pelvirel.edusprint.UtilityOperations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CircularDetails extends AppCompatActivity implements BaseActivity {
    public static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Static, so shared by every instance; updateConnectionFlags rewrites both just before each
     * download decision, and the click handler is the only place that reads them.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;

    List<MA_GetStudentCircularsResult> listCirculars;
    private ProgressDialog progressDialog;
    private Thread downloaderThread;
    /**
     * Lets the anonymous click listener hand the activity itself to DownloadAsyncTask, where a
     * plain this would mean the listener.
     */
    private CircularDetails thisActivity;
    /**
     * Set on each click that has a downloadable link; showPdf later reads url to pick the file
     * type, so it reflects the most recent click.
     */
    private String completeURL, url;
    private String selectedFileName;
    GridView listView;
    GridViewCircularCustomAdapter adapter;
    /**
     * Replaced by a fresh task on every click, since an AsyncTask can run only once; the handler
     * reads this task's dialog when a download completes.
     */
    private DownloadAsyncTask task = null;


    private String Log_Tag = "CircularDetails";
    EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
    DBFactory factory = new DBFactory();
    UtilityOperations utilityOperations = new UtilityOperations();

    ProgressBar progress;
    TextView textProgress;
    ArrayList<LastSyncInseartRequest> studentData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_details);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        thisActivity = this;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String studentId = settings.getString("StudentID", "0");
        String schoolCode = settings.getString("SchoolCode", "");
        String Grade = settings.getString("Grade", "");
        String studentName = settings.getString("StudentName", "");

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.micmlogo3);
        TextView textViewStudent = (TextView)findViewById(R.id.TextViewStudent);
        textViewStudent.setText(studentName + " [" + Grade + "]");
        // Built once and only hidden, never dismissed, by dismissCurrentProgressDialog, so the
        // same object serves every download.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Downloading circular..");
        progressDialog.setIndeterminate(true);

        Bundle bundle = getIntent().getExtras();
        // A non-empty StudentID extra overrides the one from preferences, so the screen can be
        // opened for another student; the school code still comes from preferences.
        if(bundle!=null && bundle.containsKey("StudentID")){
            String studentID = bundle.getString("StudentID");
            if(!"".equals(studentID)){
                studentId = studentID;
            }

        }
        // The adapter and click listener exist only when this returns rows; otherwise adapter
        // stays null, which the search listener checks before filtering.
        listCirculars = factory.GetCircularsByStudentID(dbHelper,studentId,schoolCode);
        if(listCirculars.size() > 0){
            adapter = new GridViewCircularCustomAdapter(this,android.R.layout.simple_list_item_1,listCirculars);
            listView = (GridView) findViewById(R.id.gridView1);
            listView.setAdapter(adapter);;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                @SuppressLint("NewApi")
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        task = new DownloadAsyncTask(thisActivity);
                        // The row stores "<circularId>_<url>"
                        completeURL= (String) ((TextView) view.findViewById(R.id.textViewURL)).getText();
                        // Splits at the first underscore, so the ID must not contain one while the
                        // URL may: "42_x/docs/a_b.pdf" gives ID "42" and URL "x/docs/a_b.pdf".
                        String circularID = completeURL.substring(0, completeURL.indexOf("_"));
                        url = completeURL.substring(completeURL.indexOf("_") + 1);

                        // Rows whose link is empty or the literal text "null" do nothing on click.
                        if(!url.equals("null") && !url.isEmpty() && url.length()>0){
                            // Spaces are percent-encoded for the request, and the encoded form
                            // also becomes the local file name: "x/docs/a b.pdf" with ID 42 is
                            // stored as "<school>/42_a%20b.pdf".
                            url = url.replaceAll(" ", "%20");
                            selectedFileName = url.substring(url.lastIndexOf('/') + 1);
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            String schoolCode = settings.getString("SchoolCode", "");
                            File localFile;
                            String fileName = "/"+ schoolCode + "/" + circularID + "_" + selectedFileName;
                            // Prefers mounted external storage and falls back to the app's private
                            // files directory; either way the school folder is created first so
                            // the file can be placed inside it.
                            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                                File schoolFolder = new File(Environment.getExternalStorageDirectory(),schoolCode);
                                if(!schoolFolder.exists())
                                    schoolFolder.mkdirs();
                                localFile = new File(Environment.getExternalStorageDirectory(),fileName);
                            }
                            else{
                                File schoolFolder = new File(getFilesDir(),schoolCode);
                                if(!schoolFolder.exists())
                                    schoolFolder.mkdir();
                                localFile = new File(getFilesDir(),fileName);
                            }

                            // A file already on disk is opened directly with no network check, so
                            // a circular fetched earlier is not downloaded again.
                            if(!utilityOperations.CheckifFileExists(localFile.getPath())){
                                String wifisetting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("wifisetting","NULL");
                                updateConnectionFlags();
                                // Preference "0" allows downloading over WiFi only, and "1" over
                                // WiFi or mobile data; any other value, including the "NULL"
                                // default when the preference was never set, shows the dialog
                                // below.
                                if((wifisetting.equals("0") && wifiConnected) || (wifisetting.equals("1") && (wifiConnected || mobileConnected))){
                                    // Passes the encoded URL, the school code and the destination
                                    // path, in that order, to the task.
                                    task.execute(new String []{url, schoolCode, localFile.getPath()});
                                }
                                else{
                                    showDialogMessage("WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings");
                                }

                            }
                            else{
                                showPdf(localFile.getPath());
                            }
                        }
                    }
                    catch(Exception ex){
                        new UtilityOperations().HandleError(ex,Log_Tag);
                    }
                }

            });


        }
        else if(listCirculars.size() == 0){
            ArrayList<String> list = new ArrayList<>();
            list.add("No Data Found");
            listView = (GridView) findViewById(R.id.gridView1);
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));

        }
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // Each analytics session opened here is ended in onStop.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);

        unregisterReceiver(broadcast);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume for DownloadManager completion broadcasts; the receiver below
        // takes no action on them.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        registerReceiver(broadcast, intentFilter);
    }

    BroadcastReceiver broadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
        }
    };




    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        try{
            // The search box is set up only from HONEYCOMB_MR1 on; on older versions the menu is
            // left empty but still shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
                getMenuInflater().inflate(R.menu.circular_details, menu);
                MenuItem searchItem = menu.findItem(R.id.circular_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                searchView.setQueryHint("Type something...");

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

                    @Override
                    public boolean onQueryTextSubmit(String query){
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText){
                        // adapter is null when the student had no circulars, so typing then does
                        // nothing.
                        if (adapter != null) {
                            // The filter keeps every row and only records the text, so typing
                            // highlights matches in place rather than hiding rows.
                            adapter.getFilter().filter(newText);
                        }
                        // Returning false leaves the default SearchView handling in place.
                        return false;
                    }
                });
            }
            result = true;
        }
        catch(Exception ex){
            new UtilityOperations().HandleError(ex, Log_Tag);
            // False keeps the menu from being shown after a failure.
            result = false;
        }
        return result;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Handler getHandler() {
        return activityHandler;
    }
    private void dismissCurrentProgressDialog() {
        // hide rather than dismiss keeps the single dialog object for reuse on the next download.
        if(progressDialog != null)
            progressDialog.hide();
    }
    /**
     * Handles download status and progress messages on the UI thread.
     */
    public android.os.Handler activityHandler = new android.os.Handler() {

        public void handleMessage(Message msg) {
            try {

                // Codes are AndroidFileDownloader's: the error text or the file path comes in obj,
                // progress in arg1. Any other code only hides the progress dialog.
                switch (msg.what) {
                    case AndroidFileDownloader.MESSAGE_CONNECTING_STARTED:
                        if (msg.obj != null && msg.obj instanceof String) {
                            String url = (String) msg.obj;
                            if (url.length() > 16) {
                                String tUrl = url.substring(0, 15);
                                tUrl += "...";
                            }
                            dismissCurrentProgressDialog();
                            msg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);
                            Toast.makeText(getApplicationContext(),msg.toString(),Toast.LENGTH_SHORT);
                        }
                        break;
                    case AndroidFileDownloader.MESSAGE_UPDATE_PROGRESS_BAR: // progress update
                        if (progressDialog != null) {
                            int currentProgress = (msg.arg1);
                            progressDialog.setProgress(currentProgress);
                        }
                        break;
                    case AndroidFileDownloader.MESSAGE_DOWNLOAD_COMPLETE: // download complete
                        dismissCurrentProgressDialog();
                        String filePath = null;
                        if (msg.obj != null && msg.obj instanceof String) {
                            filePath = (String) msg.obj;
                        }
                        // task is the one created by the latest click; its own dialog is closed
                        // before the file opens.
                        if(task.dialog.isShowing()){
                            task.dialog.dismiss();
                        }
                        // showPdf takes the MIME type from the last clicked url, not from
                        // filePath.
                        showPdf(filePath);
                        break;
                    case AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED: // download cancelled
                        if (downloaderThread != null) {
                            downloaderThread.interrupt();
                        }
                        dismissCurrentProgressDialog();
                        utilityOperations.displayMessage(getApplicationContext(),"Download Cancelled");
                        break;
                    case AndroidFileDownloader.MESSAGE_ENCOUNTERED_ERROR: // error message to display
                        if (msg.obj != null && msg.obj instanceof String) {
                            String errorMessage = (String) msg.obj;
                            dismissCurrentProgressDialog();
                            utilityOperations.displayMessage(getApplicationContext(),errorMessage);
                        }
                        break;
                    case AndroidFileDownloader.MESSAGE_DOWNLOAD_STARTED:
                        // Shows the text in obj as a short toast, replacing the progress dialog.
                        if (msg.obj != null && msg.obj instanceof String) {
                            try {
                                dismissCurrentProgressDialog();
                                Toast.makeText(getApplicationContext(),(String) msg.obj,Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                new UtilityOperations().HandleError(e,Log_Tag);
                            }
                        }
                        break;
                    default:
                        dismissCurrentProgressDialog();
                        break;
                }
            } catch (Exception e) {
                new UtilityOperations().HandleError(e,Log_Tag);
            }
        }

    };

    /**
     * Inflates custom_message and puts the text into its textViewDate view; OK only cancels the
     * dialog, so the user must tap the row again after connecting or changing settings.
     */
    private void showDialogMessage(String currentMessage) {
        try {
            View myView = View.inflate(this, R.layout.custom_message, null);
            TextView textViewMessage = (TextView) myView.findViewById(R.id.textViewDate);
            textViewMessage.setText(currentMessage);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(myView);
            dialog.setNeutralButton(R.string.OK_Text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.setTitle("");
            AlertDialog alert = dialog.create();
            alert.show();
        } catch (Exception ex) {
            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }
    private void showPdf(String filePath){
        try{
            // Opens nothing when the path does not name an existing file.
            if(utilityOperations.CheckifFileExists(filePath) ){
                File file = new File(filePath);

                // The extension is taken from the url field set by the latest click, starting at
                // its last dot: "x/docs/a%20b.pdf" gives ".pdf", which is trimmed to "pdf" for the
                // MIME lookup and yields "application/pdf". A URL with no dot makes lastIndexOf
                // return -1 and substring throw, which the catch below logs.
                String ext = url.substring(url.lastIndexOf('.'));

                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);
                MimeTypeMap mim = MimeTypeMap.getSingleton();
                String type = mim.getMimeTypeFromExtension(ext.substring(1));
                // A file URI plus the looked-up MIME type lets the system choose a viewer app.
                viewIntent.setDataAndType(uri, type);
                startActivity(viewIntent);
            }
        }catch(Exception ex){
            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }
    private void updateConnectionFlags(){
        try{
            ConnectivityManager connMgr =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            // Only the active network counts: connected WiFi sets wifi true and mobile false, and
            // no connection clears both. On an exception, both keep their previous values.
            if (activeInfo != null && activeInfo.isConnected()) {
                wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
                mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            } else {
                wifiConnected = false;
                mobileConnected = false;
            }
        }
        catch(Exception ex){
            new UtilityOperations().HandleError(ex, Log_Tag);
        }

    }
    /**
     * Empty fragment added into R.id.container on a fresh start; it only inflates
     * fragment_circular_details.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_circular_details, container, false);
            return rootView;
        }
    }

}
