/*
 * Shows a student's fee records from the local database in a grid and opens each record's
 * attachment, downloading it first when no local copy exists. onCreate reads the student and
 * school from shared preferences, where an intent extra can override the student id. It shows a
 * link button only when a network is up and a fees URL comes back, and it wires item clicks that
 * turn each row's "id_path" text into a local file path. Download progress arrives as
 * AndroidFileDownloader message codes on activityHandler, which getHandler exposes through
 * BaseActivity. The handler drives a progress dialog and opens the file when the download
 * completes. The url field set by a click is reused by showPdf to choose the MIME type, so a row
 * click must come before any open.
 */
package com.pelvirel.edusprint.fees;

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
import android.widget.Button;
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
import com.pelvirel.edusprint.SelectModelBuilder;
import com.pelvirel.edusprint.UtilityOperations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeesDetailsActivity extends AppCompatActivity implements BaseActivity{
    /**
     * Created only when the fee list is non-empty, so the search listener must check it for null.
     */
    GridViewFeesCustomAdapter adapter;
    List<MA_GetStudentFeesResult> listFees;
    GridView listView;
    ProgressBar progress;
    TextView textProgress;

    /**
     * Name of the preferences file that holds StudentID, SchoolCode, Grade and StudentName, read
     * both in onCreate and in the row click handler.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    ArrayList<LastSyncInseartRequest> studentData;
    EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
    DBFactory factory = new DBFactory();
    UtilityOperations utilityOperations = new UtilityOperations();
    private String Log_Tag = "FeesDetails";
    private DownloadAsyncTask task = null;  //download async task
    /**
     * Static, so the flags are shared by every instance; only updateConnectionFlags writes them,
     * and both are false when no network is active.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;
    /**
     * Interrupted when a cancel message reaches the handler, if it has been set.
     */
    private Thread downloaderThread;        // download thread
    /**
     * At most one progress dialog is kept; dismissCurrentProgressDialog runs before a new one is
     * built, so an old dialog is never left on screen.
     */
    private ProgressDialog progressDialog; // Download status dialog
    /**
     * Lets the anonymous click listener hand the activity to DownloadAsyncTask.
     */
    private FeesDetailsActivity thisActivity;
    /**
     * Attachment URL of the last clicked row, with spaces already encoded; showPdf reads its
     * extension, so it must be set before showPdf runs.
     */
    private String url;
    private String selectedFileName;

    /**
     * Registered for download-complete broadcasts in onResume and unregistered in onStop.
     */
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_details);
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        thisActivity = this;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Missing values fall back to "0" for the student id and to an empty string for the
        // others.
        String studentId = settings.getString("StudentID", "0");
        String schoolCode = settings.getString("SchoolCode", "");
        String Grade = settings.getString("Grade", "");
        String studentName = settings.getString("StudentName", "");

        // Call for action bar / tool bar change
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.micmlogo3);

        TextView textViewStudent = (TextView)findViewById(R.id.TextViewStudent);
        // For example, name "A" and grade "5" show as "A [5]".
        textViewStudent.setText(studentName+" ["+Grade+"]");

        // Get the Intent that start this activity
        Bundle bundle = getIntent().getExtras();
        // The extra replaces the stored id only when it is present and non-empty.
        if (bundle != null && bundle.containsKey("StudentID")){
            String studentID =  bundle.getString("StudentID");
            if(!"".equals(studentID))
                studentId = studentID;
        }

        factory = new DBFactory();

        Button feesURLButton = (Button)(findViewById(R.id.BtnFeesURL));
        String feesURL = "";
        final String oFeesURL;

        // Flags are refreshed first so button visibility reflects the current connection.
        updateConnectionFlags();

        // With neither Wi-Fi nor mobile data active, the button is hidden and no fees URL is
        // requested.
        if(!wifiConnected && !wifiConnected && !mobileConnected)
        {
            feesURLButton.setVisibility(View.GONE);
        }

        else
        {
            try {
                SelectModelBuilder modelBuilder = new SelectModelBuilder();
                // The link comes from the SchoolLogo field of the returned model; if this throws,
                // the error is logged, feesURL stays empty and the button keeps its layout
                // visibility.
                feesURL = modelBuilder.GetFeesURL(String.valueOf(schoolCode), String.valueOf(studentId)).SchoolLogo;
                // A null or empty URL hides the button.
                if(feesURL != null && feesURL != "" && !feesURL.isEmpty())
                {
                    feesURLButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    feesURLButton.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                new UtilityOperations().HandleError(ex, Log_Tag);
            }
        }

        // Copied into a final variable so the click listener can capture it; the captured value is
        // fixed at creation.
        oFeesURL = feesURL;

        feesURLButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Connectivity is checked again at click time because it may have changed
                    // since onCreate.
                    updateConnectionFlags();
                    if(!wifiConnected && !wifiConnected && !mobileConnected)
                    {
                        Toast.makeText(getApplicationContext(), "WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oFeesURL));
                        startActivity(browserIntent);
                    }
                }catch (Exception ex){
                    new UtilityOperations().HandleError(ex, Log_Tag);
                }

            }
        });

        // Fee records are loaded for this student and school.
        listFees = factory.GetFeesByStudentID(dbHelper,studentId, schoolCode);

        // A non-empty list gets the custom adapter and a click listener; an empty list gets a
        // single "No Data Found" row with no listener, leaving adapter null.
        if (listFees.size() > 0) {
            adapter = new GridViewFeesCustomAdapter(this, android.R.layout.simple_list_item_1 ,listFees);
            listView = (GridView) findViewById(R.id.gridView1);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // On clicking view will either download and open existing file
                    task = new DownloadAsyncTask(thisActivity);
                    String completeURL = (String) ((TextView)view.findViewById(R.id.textViewURL)).getText();
                    String feesID = completeURL.substring(0, completeURL.indexOf("_")); //get before first index of _
                    url = completeURL.substring(completeURL.indexOf("_") + 1); //get after first index of _

                    url = url.replaceAll("'", "'");
                    // Rows whose path is empty or the text "null" are ignored on click.
                    if (!((url.equals("null")) || (url.isEmpty()) || (url.length() == 0))) {
                        url = url.replaceAll(" ", "%20");
                        selectedFileName = url.substring(url.lastIndexOf('/') + 1);
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        String schoolCode = settings.getString("SchoolCode", "");

                        // The local path is "/<schoolCode>/<feesID>_M_<last URL segment>",
                        // e.g. "/S1/12_M_a.pdf". The id prefix keeps same-named attachments of
                        // different records apart.
                        String fileName = "/" + schoolCode + "/" + feesID + "_M_" + selectedFileName;
                        File localFile;
                        // External storage is used when mounted, otherwise the app's internal
                        // files directory; the school folder is created first so the file has a
                        // parent to be written into.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File schoolFolder = new File(android.os.Environment.getExternalStorageDirectory(), schoolCode);
                            if (!schoolFolder.exists())
                                schoolFolder.mkdirs();
                            localFile = new File(android.os.Environment.getExternalStorageDirectory(), fileName);
                        } else {
                            File schoolFolder = new File(getFilesDir(), schoolCode);
                            if (!schoolFolder.exists()) {
                                schoolFolder.mkdir();
                            }
                            localFile = new File(getFilesDir(), fileName);
                        }

                        // A local copy that already exists is opened directly, with no network
                        // use.
                        if (!utilityOperations.CheckifFileExists(localFile.getPath())) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            // Setting "0" allows downloads only over Wi-Fi and "1" over Wi-Fi or
                            // mobile; any other value, including the default "NULL", leads to the
                            // message dialog.
                            String wifisetting = preferences.getString("wifisetting", "NULL");
                            String message = "";
                            updateConnectionFlags();
                            if ((wifisetting.equals(("0")) && wifiConnected) || ((wifisetting.equals("1")) && (wifiConnected || mobileConnected))) {
                                // The task receives the remote URL, the school code and the
                                // destination path.
                                task.execute(url, schoolCode, localFile.getPath());
                            } else {
                                message = "WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings";
                                showDialogMessage(message);
                            }

                        } else {
                            showPdf(localFile.getPath());
                        }
                    }
                }
            });
        }
        else if(listFees.size() == 0)
        {
            ArrayList<String> list = new ArrayList<String>();
            list.add("No Data Found");
            listView = (GridView) findViewById(R.id.gridView1);
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session that onStop ends.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        unregisterReceiver(broadcast);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registration here is paired with the unregistration in onStop.
        registerReceiver(broadcast, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = false;
        try {
            // The menu and search view are set up only on API level 12 and above. The method
            // returns true unless setup throws, in which case the error is logged and false keeps
            // the menu from showing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.fees_details, menu);
                MenuItem menuItem = menu.findItem(R.id.feesdetail_search);
                SearchView searchView = (SearchView) menuItem.getActionView();
                searchView.setQueryHint("Type something...");

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
                {
                    @Override
                    public boolean onQueryTextSubmit(String query)
                    {
                        // Returning false lets the SearchView handle submit itself.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText)
                    {
                        // No adapter exists when the list holds no fees data
                        if (adapter != null)
                            adapter.getFilter().filter(newText);
                        return false;
                    }
                });
            }
            success = true;
        }catch (Exception ex){
            new UtilityOperations().HandleError(ex, Log_Tag);
        }

        return success;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // False leaves attaching the view to the fragment manager, so it is not added to the
            // container twice.
            View rootView = inflater.inflate(R.layout.fragment_messanger_details, container, false);
            return rootView;
        }
    }

    /**
     * Built during activity construction on the main thread, so messages are handled on the UI
     * thread and may touch views directly.
     */
    public Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_STARTED: // Download Started
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        try {
                            // For download-started messages, arg1 carries the maximum progress
                            // value and obj the file name.
                            int maxValue = msg.arg1;
                            String fileName = (String) msg.obj;

                            String pdTitle = "Download Started";
                            String pdMsg = "Download Started";
                            pdMsg +=" "+fileName;

                            dismissCurrentProgressDialog();
                            progressDialog = new ProgressDialog(FeesDetailsActivity.this);
                            progressDialog.setTitle(pdTitle);
                            progressDialog.setMessage(pdMsg);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgress(0);
                            progressDialog.setMax(maxValue);
                            // The cancel message targets this same handler, so dismissing the
                            // dialog by back press returns here as MESSAGE_DOWNLOAD_CANCELED.
                            Message newMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);
                            progressDialog.setCancelMessage(newMsg);
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                        } catch (Exception ex) {
                            new UtilityOperations().HandleError(ex, Log_Tag);
                        }
                    }
                    break;
                case AndroidFileDownloader.MESSAGE_ENCOUNTERED_ERROR: // Download Error
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        String errorMessage = (String) msg.obj;
                        dismissCurrentProgressDialog();
                        utilityOperations.displayMessage(getApplicationContext(), errorMessage);
                    }
                    break;
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_COMPLETE: // Download Completed
                    // obj carries the downloaded file path; task.dialog is read here, so a row
                    // click must have created task earlier.
                    dismissCurrentProgressDialog();
                    utilityOperations.displayMessage(getApplicationContext(), "Download Complete");
                    String fileName = null;
                    if ((msg.obj != null) && (msg.obj instanceof String))
                        fileName = (String) msg.obj;
                    if (task.dialog.isShowing()) { //if dialog is showing
                        task.dialog.dismiss();  //close dialog
                    }
                    showPdf(fileName);
                    break;
                case AndroidFileDownloader.MESSAGE_UPDATE_PROGRESS_BAR: // Status of download
                    // Progress updates are dropped once the dialog has been dismissed and set to
                    // null.
                    if (progressDialog != null) {
                        int currentProgress = msg.arg1;
                        progressDialog.setProgress(currentProgress);
                    }
                    break;
                case AndroidFileDownloader.MESSAGE_CONNECTING_STARTED: // Connecting
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        String url = (String) msg.obj;
                        if (url.length() > 16) {
                            String tUrl = url.substring(0, 15);
                            tUrl += "...";
                        }

                        // Connecting shows an indeterminate spinner in place of any current
                        // dialog.
                        dismissCurrentProgressDialog();
                        progressDialog = new ProgressDialog(FeesDetailsActivity.this);
                        progressDialog.setTitle("Connectiong");
                        progressDialog.setMessage("Connectiong");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setIndeterminate(true);
                        Message newMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);;
                        progressDialog.setCancelMessage(newMsg);
                        progressDialog.show();
                    }
                    break;
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED: // Download Cancelled
                    // Any download thread is interrupted before the dialog closes and the user is
                    // told.
                    if (downloaderThread != null) {
                        downloaderThread.interrupt();
                    }
                    dismissCurrentProgressDialog();
                    utilityOperations.displayMessage(getApplicationContext(), "Download Cancelled");
                    break;
            }
        }

    };

    @Override
    public Handler getHandler() {
        return activityHandler;
    }

    /**
     * Setting the field to null makes later progress updates skip the dialog and keeps the dismiss
     * from repeating.
     */
    private void dismissCurrentProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The message goes into the custom layout's textViewDate view; the OK button cancels the
     * dialog.
     */
    private void showDialogMessage(String message) {
        try {
            View myView = View.inflate(this, R.layout.custom_message, null);
            TextView textViewMessage = (TextView) myView.findViewById(R.id.textViewDate);
            textViewMessage.setText(message);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setNeutralButton(R.string.OK_Text,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            dialog.setCancelable(true);
            dialog.setView(myView);
            AlertDialog alert = dialog.create();
            alert.show();
        } catch (Exception ex) {
            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }

    /**
     * Opens the file only if it exists. The MIME type comes from the extension of the url field,
     * not of fileName; for example "…/f%20a.pdf" gives "pdf" and "application/pdf". Any failure,
     * such as a URL with no dot or no app for the type, is caught and logged.
     */
    private void showPdf(String fileName) {
        try {
            if (utilityOperations.CheckifFileExists(fileName)) {
                File file = new File(fileName);
                String ext = url.substring(url.lastIndexOf('.'));
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setAction(android.content.Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);
                MimeTypeMap mim = MimeTypeMap.getSingleton();
                String type = mim.getMimeTypeFromExtension(ext.substring(1));
                viewIntent.setDataAndType(uri, type);
                startActivity(viewIntent);
            }
        } catch (Exception ex) {
            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }

    private void updateConnectionFlags() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network counts: with Wi-Fi active, mobileConnected is false even if
            // mobile data is also available. If an exception occurs, the previous flag values are
            // kept.
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {
                wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
                mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            } else {
                wifiConnected = false;
                mobileConnected = false;
            }
        } catch (Exception ex) {
            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }

}
