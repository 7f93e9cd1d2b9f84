/*
 * Shows one student's messages in a grid and opens or downloads the attachment of a tapped
 * message. onCreate takes the student and school from preferences, lets an intent extra override
 * the student, loads messages through DBFactory and binds them with GridViewMessageCustomAdapter.
 * A tap splits the row's hidden id_path text, builds a local file path under a school-code folder,
 * and either opens an existing file or checks the download preference and network before starting
 * DownloadAsyncTask. activityHandler turns download progress messages into a ProgressDialog and
 * opens the file when the download completes. The url field set by the last tap is reused by
 * showPdf to choose the MIME type.
 */
package com.pelvirel.edusprint.messages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

public class MessangerDetailsActivity extends AppCompatActivity implements BaseActivity {

    /**
     * Replaced on every tap. The handler's completion case reads this instance to close its
     * dialog.
     */
    private DownloadAsyncTask task = null;
    /**
     * The preference file that holds StudentID, SchoolCode, Grade and StudentName.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
    DBFactory factory = new DBFactory();
    UtilityOperations utilityOperations = new UtilityOperations();
    ArrayList<LastSyncInseartRequest> studentData;
    GridViewMessageCustomAdapter adapter;

    ProgressBar progress;
    TextView textProgress;
    List<MA_GetStudentMessengerResult> listMessages;
    private Thread downloaderThread;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate so anonymous listeners, where this means the listener, can pass the activity
     * to DownloadAsyncTask.
     */
    private MessangerDetailsActivity thisActivity;
    GridView listView;
    /**
     * Attachment path from the last tapped row. showPdf takes the file extension from it.
     */
    private String url;
    private String Log_Tag = "MessangerDetails";
    private String selectedFileName;
    /**
     * Static, so it is shared by all instances of this activity. It reflects only the latest
     * updateConnectionFlags call.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;
    BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messanger_details);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        thisActivity = this;

        // Get from the SharedPreferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        //Retriving current student id from preference.
        String studentId = settings.getString("StudentID", "0");
        String schoolCode = settings.getString("SchoolCode", "");
        String Grade = settings.getString("Grade", "");
        String studentName = settings.getString("StudentName", "");

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.micmlogo3);

        TextView textViewStudent = (TextView) findViewById(R.id.TextViewStudent);
        textViewStudent.setText(studentName + " [" + Grade + "]");

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // An intent extra overrides the stored student id, but an empty value leaves the
            // stored id in place.
            if (bundle.containsKey("StudentID")) {
                String studentID = bundle.getString("StudentID");
                if (!"".equals(studentID))
                    studentId = studentID;
            }
        }
        factory=  new DBFactory();
        // The same school code also names the download folder used in the click handler below.
        listMessages = factory.GetMessagesByStudentID(dbHelper,studentId, schoolCode);

        if (listMessages.size() > 0) {
            // The layout id passed here is ignored by the adapter.
            adapter = new GridViewMessageCustomAdapter(MessangerDetailsActivity.this,android.R.layout.simple_list_item_1, listMessages);

            listView = (GridView) findViewById(R.id.gridView1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("NewApi")

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    task = new DownloadAsyncTask(thisActivity);
                    TextView textViewURL = (TextView) view.findViewById(R.id.textViewURL);
                    String completeURL = (String) textViewURL.getText();
                    // Splits at the first underscore: 42_docs/a b.pdf gives message id 42 and url
                    // docs/a b.pdf.
                    String messageID = completeURL.substring(0, completeURL.indexOf("_"));
                    url = completeURL.substring(completeURL.indexOf("_") + 1);
                    url = url.replaceAll("'", "'");

                    // Rows without an attachment carry the text "null" or nothing after the
                    // underscore, so a tap on them does nothing.
                    if (!url.equals("null") && !url.isEmpty() && url.length() > 0) {
                        // Spaces are escaped so docs/a b.pdf becomes docs/a%20b.pdf before the
                        // download.
                        url = url.replaceAll(" ", "%20");

                    // Takes the text after the last slash, or the whole url when there is no
                    // slash; docs/a%20b.pdf gives a%20b.pdf.
                    selectedFileName = url.substring(url.lastIndexOf('/') + 1);
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    // The school code names both the folder and the download target.
                    String schoolCode = settings.getString("SchoolCode", "");


                    File appFolder, pdfFile;
                    // Each message gets its own file name. For school code S1, message 42 and
                    // a%20b.pdf, this gives /S1/42_M_a%20b.pdf.
                    String orgFileName="/" + schoolCode + "/" + messageID + "_M_" + selectedFileName;
                    // Uses shared external storage when it is mounted and falls back to the app's
                    // private files directory otherwise. The school folder is created first so the
                    // file path has a parent.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        appFolder = new File(Environment.getExternalStorageDirectory(), schoolCode);
                        if (!appFolder.exists()) {
                            appFolder.mkdirs();
                        }
                        pdfFile = new File(Environment.getExternalStorageDirectory(), orgFileName);
                    } else {
                        appFolder = new File(getFilesDir(), schoolCode);
                        if (!appFolder.exists()) {
                            appFolder.mkdir();
                        }
                        pdfFile = new File(getFilesDir(), orgFileName);
                    }

                    // An existing local copy is opened directly, so each attachment is downloaded
                    // at most once per location.
                    if (!utilityOperations.CheckifFileExists(pdfFile.getPath())) {
                        String wifisetting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("wifisetting", "NULL");
                        // The flags are refreshed right before the test. Setting 0 allows WiFi
                        // only and setting 1 allows WiFi or mobile data; the default NULL matches
                        // neither, so the dialog below is shown.
                        updateConnectionFlags();
                        //If settings is for connect using Wifi and network is connected through Wifi then allow download.
                        if ((wifisetting.equals("0") && wifiConnected) || (wifisetting.equals("1") && (wifiConnected || mobileConnected))) {

                            //Downloading file
                            task.execute(url, schoolCode, pdfFile.getPath());

                        }
                        else {
                            // Shown whenever the stored setting and the current network do not
                            // allow the download.
                            final String message = "WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings";
                            //Showing message
                            showDialogMessage(message);
                        }
                    }

                    else {
                        //Starting the activity to open file.
                        showPdf(pdfFile.getPath());
                    }
                }}
            });

        }
        else if (listMessages.size() == 0) {
            // The one-line placeholder list gets no click listener, so tapping it does nothing.
            ArrayList<String> list = new ArrayList<String>();
            list.add("No Data Found");

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);

            listView = (GridView) findViewById(R.id.gridView1);
            listView.setAdapter(arrayAdapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session that onStop ends.
        FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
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
        registerReceiver(broadcast, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The search menu is built only from API level HONEYCOMB_MR1 up. Below that the menu
            // stays empty but the method still returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.messanger_details, menu);
                MenuItem searchItem = menu.findItem(R.id.messagedetail_search);

                SearchView searchView = (SearchView) searchItem.getActionView();

                searchView.setQueryHint("Type something...");
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(final String query) {

                        // Returning false leaves submit handling to the SearchView.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(final String query) {
                        // Every keystroke refilters. That only records the query and redraws rows
                        // so matches get highlighted.
                        // adapter is set only when messages exist, so typing is ignored on the
                        // "No Data Found" list.
                        if (adapter != null)
                            adapter.getFilter().filter(query);
                        return false;

                    }
                });
            }
        } catch (Exception ex) {

            // On any failure the error is handed to HandleError, and returning false keeps the
            // menu from showing.
            new UtilityOperations().HandleError(ex, Log_Tag);
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_messanger_details, container, false);
            return rootView;
        }
    }

    /**
     * Gives code that holds this activity a way to post download progress messages to the UI
     * thread.
     */
    public Handler getHandler(){
        return activityHandler;
    }

    /**
     * Clears the field after dismissing, so later progress updates are ignored until a new dialog
     * is created.
     */
    private void dismissCurrentProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Handler reseaves the messages related to UI. Progess and messages.
     */
    public Handler activityHandler = new Handler() {
        // The no-argument Handler is tied to the thread that builds the activity, so every case
        // here runs on the UI thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_STARTED:
                    if (msg.obj != null && msg.obj instanceof String) {
                        try {
                            // arg1 carries the download's maximum, which becomes the bar's max;
                            // later progress messages send the current value in arg1.
                            int maxValue = msg.arg1;
                            String fileName = (String) msg.obj;
                            String pdTitle = "Download Started";
                            String pdMsg = pdTitle + " " + fileName;
                            dismissCurrentProgressDialog();
                            progressDialog = new ProgressDialog(MessangerDetailsActivity.this);
                            progressDialog.setTitle(pdTitle);
                            progressDialog.setMessage(pdMsg);
                            //STYLE_HORIZONTAL creates a progress bar, and STYLE_SPINNER creates a spinning icon.
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgress(0);
                            progressDialog.setMax(maxValue);
                            // Cancelling the dialog sends MESSAGE_DOWNLOAD_CANCELED back to this
                            // same handler, which reaches the cancel case below.
                            Message canMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);
                            progressDialog.setCancelMessage(canMsg);
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                        } catch (Exception ex) {

                            new UtilityOperations().HandleError(ex, Log_Tag);
                        }
                    }
                    break;
                case AndroidFileDownloader.MESSAGE_UPDATE_PROGRESS_BAR:
                    if (progressDialog != null) {
                        int progr = msg.arg1;
                        progressDialog.setProgress(progr);
                    }
                    break;
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_COMPLETE:
                    // obj carries the saved file path. The task's own dialog is closed, and the
                    // file is then opened with the type taken from url.
                    dismissCurrentProgressDialog();
                    utilityOperations.displayMessage(getApplicationContext(), "Download Complete");
                    String path = null;
                    if (msg.obj != null && msg.obj instanceof String) {
                        path = (String) msg.obj;
                    }
                    // task is the instance created by the last tap.
                    if (task.dialog.isShowing()) {
                        task.dialog.dismiss();
                    }
                    showPdf(path);
                    break;
                case AndroidFileDownloader.MESSAGE_ENCOUNTERED_ERROR:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String strError = (String) msg.obj;
                        dismissCurrentProgressDialog();
                        utilityOperations.displayMessage(getApplicationContext(), strError);
                    }
                    break;
                case AndroidFileDownloader.MESSAGE_CONNECTING_STARTED:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String strUrl = (String) msg.obj;
                        // A URL longer than 16 characters is cut to 15 characters plus "...".
                        if (strUrl.length() > 16)
                            strUrl = strUrl.substring(0, 15) + "...";
                        dismissCurrentProgressDialog();
                        progressDialog = new ProgressDialog(MessangerDetailsActivity.this);
                        progressDialog.setTitle("Connectiong");
                        progressDialog.setMessage("Connectiong");
                        // The spinner is indeterminate because the size is not known while
                        // connecting.
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setIndeterminate(true);
                        Message canMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);
                        progressDialog.setCancelMessage(canMsg);
                        progressDialog.show();
                    }
                    break;
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED:
                    // Interrupts the downloader thread only when one is set, then closes the
                    // dialog and tells the user.
                    if (downloaderThread != null) {
                        downloaderThread.interrupt();
                    }
                    dismissCurrentProgressDialog();
                    utilityOperations.displayMessage(getApplicationContext(), "Download Cancelled");
                    break;
                default:
                    break;
            }
        }
    };


    //Shows a message box
    private void showDialogMessage(String message) {
        try {

            View myView = View.inflate(this, R.layout.custom_message, null);

            // The message goes into the textViewDate view of the custom_message layout.
            TextView textViewMessage = (TextView) myView.findViewById(R.id.textViewDate);
            textViewMessage.setText(message);

            // Creating alert Dialog with one Button
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            // A single OK button that only closes the dialog.
            dialog.setNeutralButton(R.string.OK_Text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                }
            });
            dialog.setCancelable(true);
            dialog.setView(myView);
            AlertDialog alert = dialog.create();
            // Showing Alert Message
            alert.show();
        } catch (Exception ex) {

            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }

    /**
     * Opens the file only if it exists. The extension comes from url, not from strPath:
     * docs/a%20b.pdf gives .pdf, and the MIME lookup then uses pdf. A url with no dot makes
     * substring throw, and HandleError takes that.
     */
    private void showPdf(String strPath) {
        try {
            if (utilityOperations.CheckifFileExists(strPath)) {
                File file = new File(strPath);
                String ext = url.substring(url.lastIndexOf('.'));
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setAction(Intent.ACTION_VIEW);
                // The view intent gets a file URI, with the type from the lookup, which can be
                // null for an unknown extension.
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

    // Updates the WiFi and mobile connection flags from the active network
    private void updateConnectionFlags() {
        try {
            //Getting connectivity manages
            ConnectivityManager connMgr =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            //To get active network information
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            // Checkes if active info is null or not connected.
            if (activeInfo != null && activeInfo.isConnected()) {
                // At most one flag becomes true, based on the active network's type. With no
                // active or connected network both are false, and an exception leaves the previous
                // values.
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
