/*
 * Home screen for one student. On creation it copies the first stored student row into shared
 * preferences when no grade is saved, sizes the school logo and loads it either from a cached file
 * or through a download thread, wires buttons that open detail screens, a contact link and a
 * sign-on link, and shows badges of newly published items. activityHandler turns the download
 * messages into progress dialogs and shows the finished logo, and getHandler exposes it through
 * BaseActivity. The preferences filled in at the start supply the student ID and school code that
 * the later steps read.
 */
package com.pelvirel.edusprint;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.DAL.EdusprintEncryption;
import com.pelvirel.edusprint.attendance.Attendance_details;
import com.pelvirel.edusprint.attendance.MA_GetStudentAttendanceResult;
import com.pelvirel.edusprint.circular.CircularDetails;
import com.pelvirel.edusprint.circular.MA_GetStudentCircularsResult;
import com.pelvirel.edusprint.fees.FeesDetailsActivity;
import com.pelvirel.edusprint.fees.MA_GetStudentFeesResult;
import com.pelvirel.edusprint.messages.MA_GetStudentMessengerResult;
import com.pelvirel.edusprint.messages.MessangerDetailsActivity;
import com.pelvirel.edusprint.referencelink.MA_GetReferenceLinkResult;
import com.pelvirel.edusprint.referencelink.ReferenceLinkDetails;
import com.pelvirel.edusprint.schedule.MA_GetStudentScheduleResult;
import com.pelvirel.edusprint.schedule.ScheduleDetailsActivity;

import java.io.File;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements BaseActivity{
	/**
	 * Name of the shared-preferences file that holds the student ID, school code, grade, name,
	 * last sync time and logo path used in onCreate.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
    UtilityOperations utilityOperations = new UtilityOperations();
    /**
     * Built during field initialisation with this activity as its context, before onCreate runs;
     * every database call in this class passes this helper to factory.
     */
    EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
    DBFactory factory = new DBFactory();
    private GoogleApiClient client;
    private HomeActivity thisActivity;
    private String Log_Tag = "HomeActivity";
    /**
     * Static, so both flags are shared by all HomeActivity instances and keep the values last set
     * by updateConnectionFlags until it runs again.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;
    /**
     * Set only when the logo has to be downloaded; the cancel case interrupts it only if it is
     * non-null.
     */
    private Thread downloaderThread;
    /**
     * The one dialog currently shown, or null; a new dialog is always created only after the
     * previous one has been dismissed.
     */
    private ProgressDialog progressDialog;
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * activity, which is the main thread. Messages sent from the download thread are therefore
     * handled where dialogs may be changed. Each case reads arg1 and obj according to its message
     * code.
     */
    public Handler activityHandler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // download started
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_STARTED:
                    // The file name in obj is required; without a String payload the message is
                    // ignored and any current dialog stays as it is.
                    if(msg.obj != null && msg.obj instanceof String)
                    {
                        try {
                            // arg1 is the total reported by the downloader and becomes the bar
                            // maximum. Later progress values are measured against it, so 512 of a
                            // maximum of 2048 shows a quarter-filled bar.
                            int maxValue = msg.arg1;
                            String fileName = (String)msg.obj;
                            String pdTitle = "Download Started";
                            String pdMsg 	= "Download Started";

                            pdMsg+=" "+fileName;

                            // Closes any connecting spinner first, so only one dialog is held and
                            // the old one is not left on screen without a reference.
                            dismissCurrentProgressDialog();

                            progressDialog = new ProgressDialog( HomeActivity.this );
                            progressDialog.setTitle(pdTitle);
                            progressDialog.setMessage(pdMsg);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgress(0);
                            progressDialog.setMax(maxValue);

                            // When the user cancels the dialog, Android sends this message back to
                            // this same handler, where the download-canceled case interrupts the
                            // thread.
                            Message newMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);

                            progressDialog.setCancelMessage(newMsg);
                            progressDialog.setCancelable(true);

                            progressDialog.show();

                        } catch (Exception e) {
                            new UtilityOperations().HandleError(e, Log_Tag);
                        }
                    }
                    break;

                case AndroidFileDownloader.MESSAGE_ENCOUNTERED_ERROR:
                    // An error message without a String payload leaves the dialog open.
                    if(msg.obj != null && msg.obj instanceof String)
                    {
                        dismissCurrentProgressDialog();
                    }
                    break;

                // download progress
                case AndroidFileDownloader.MESSAGE_UPDATE_PROGRESS_BAR:
                    // Progress that arrives after the dialog was dismissed or cancelled is
                    // dropped, because dismissCurrentProgressDialog sets the field to null.
                    if (progressDialog != null)
                    {
                        int currentProgress = msg.arg1;

                        progressDialog.setProgress(currentProgress);
                    }
                    break;

                // connecting to the content
                case AndroidFileDownloader.MESSAGE_CONNECTING_STARTED:
                    if(msg.obj != null && msg.obj instanceof String)
                    {
                        String url = (String)msg.obj;

                        if(url.length() > 16)
                        {
                            String tUrl = url.substring(0, 15);
                            url = tUrl + "...";
                        }

                        dismissCurrentProgressDialog();

                        progressDialog = new ProgressDialog( HomeActivity.this );
                        progressDialog.setTitle("Connectiong");
                        progressDialog.setMessage("Connectiong");
                        // An indeterminate spinner is used because the connecting message carries
                        // no size; the size only arrives with the download-started message.
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setIndeterminate(true);

                        Message newMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);
                        // setCancelable is not called here, so the dialog keeps its default;
                        // cancelling it sends the same cancel message as the download dialog.
                        progressDialog.setCancelMessage(newMsg);

                        progressDialog.show();
                    }
                    break;

                // download cancel requested
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED:
                    if (downloaderThread != null)
                    {
                        // interrupt only sets the thread's interrupt status; the download stops
                        // early only if FileDownloaderThread checks that status.
                        downloaderThread.interrupt();
                    }

                    dismissCurrentProgressDialog();
                    break;

                // download complete
                case AndroidFileDownloader.MESSAGE_DOWNLOAD_COMPLETE:

                    // The dialog is closed even when obj carries no file name.
                    dismissCurrentProgressDialog();

                    String fileName = null;
                    if(msg.obj != null && msg.obj instanceof String)
                    {
                        fileName = (String)msg.obj;
                    }

                    // obj holds the saved file path, which is decoded into the logo view.
                    showPdf(fileName);
                    break;

            }
        }
    };
	
	/**
	 * Runs the start-up steps in order: the permission request, the preference fill-in, logo
	 * sizing and loading, button wiring, and then the new-item badges.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
        thisActivity = this;

        // GET PERMISSION to write in SD Card
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        // Grade is read before the fill-in below, so the check sees the value that was stored
        // before this run.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final String Grade = settings.getString("Grade", "");
        final String studentName = settings.getString("StudentName", "");

        // Reads all stored student rows; the first row is used both for the preference fill-in and
        // for the web-link check.
        List<LastSyncInseartRequest> strudentData = factory.GetStudentData(dbHelper);
        // Both an empty value and the text "null" count as unset. This needs GetStudentData to
        // return at least one row, since get(0) throws on an empty list. The header, SchoolCode and
        // StudentID are read later and see the values written here.
        if ("null".equals(Grade) || "".equals(Grade))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("StudentID",strudentData.get(0).StudentID);
            editor.putString("SchoolCode",strudentData.get(0).SchoolCode);
            editor.putString("Grade", strudentData.get(0).ClassName);
            editor.putString("StudentName", strudentData.get(0).StudentName);
            editor.putString("LastSyncTime",strudentData.get(0).LastSyncTime);
            editor.commit();
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.micmlogo3);

        ImageView schoolLogo = (ImageView)findViewById(R.id.imageView1);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        Display display = getWindowManager().getDefaultDisplay();

        int width;
        int height;
        // Display.getSize exists from API 13; older devices fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        else
        {
            width = display.getWidth();
            height = display.getHeight();
        }

        schoolLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The logo box is 35 percent of the screen width and 20 percent of its height, using
        // integer division; a 1080 by 1920 screen gives 378 by 384 pixels.
        schoolLogo.getLayoutParams().width = width * 35 / 100;
        schoolLogo.getLayoutParams().height = height * 20 / 100;
        schoolLogo.setAdjustViewBounds(true);

        final String currentSchoolCode = settings.getString("SchoolCode", "");
        final String schoolLogoPath = settings.getString("SchoolLogo", "");
        // Defaults to "0" when no student ID is stored, and that value is then passed to every
        // database call below.
        final String currentStudentID = settings.getString("StudentID","0");
        // Keeps the text after the last slash. With no slash, lastIndexOf returns -1, so the whole
        // path is kept. For a path ending in /logo.png and the school code ABC, the local name
        // becomes /ABC/0_logo.png.
        String selectedFileName = schoolLogoPath.substring( schoolLogoPath.lastIndexOf('/') + 1);
        String fileName = "/" + currentSchoolCode + "/" + "0" + "_"+ selectedFileName;

        // Creates the per-school folder under the app's external files directory, so the logo path
        // built above has an existing parent folder before a download writes to it.
        File cacheDir = new File(getExternalFilesDir(null), currentSchoolCode);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // download the school logo unless it is already cached
        File logoFile = new File(getExternalFilesDir(null), fileName);
        // A cached file is reused on later launches; only a missing file starts
        // FileDownloaderThread, which is given this activity and the target path.
        if (!utilityOperations.CheckifFileExists(logoFile.getPath()))
        {
            downloaderThread = new FileDownloaderThread(thisActivity, schoolLogoPath, currentSchoolCode, logoFile.getPath());
            downloaderThread.start();
        }
        else
        {
            showPdf(logoFile.getPath());
        }

        TextView textViewStudent = (TextView)findViewById(R.id.TextViewStudent);
        textViewStudent.setText(settings.getString("StudentName", "") + " [" + settings.getString("Grade", "") +  "]");

        final TextView textCountAtt = (TextView)findViewById(R.id.textCountAtt);
        final TextView textCountCircular = (TextView)findViewById(R.id.textCountCircular);
        final TextView textCountMessage = (TextView)findViewById(R.id.textCountMessage);
        final TextView textCountSchedule = (TextView)findViewById(R.id.textCountSchedule);
        final TextView textCountReferenceLinks = (TextView)findViewById(R.id.textCountReferenceLinks);
        final TextView textCountFees = (TextView)findViewById(R.id.textCountFees);

        final Button contactUsButton = (Button)findViewById(R.id.BtnContactUS);
        contactUsButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {

                    // The flags are refreshed on every click because the network may have changed
                    // since the last check.
                    updateConnectionFlags();

                    // A connected network that is neither Wi-Fi nor mobile data also counts as
                    // offline here.
                    if (!wifiConnected && !wifiConnected && !mobileConnected)
                    {
                        Toast.makeText(getApplicationContext(), "WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {


                        SelectModelBuilder modelBuilder = new SelectModelBuilder();
                        LastSyncInseartRequest oLastSyncInseartRequest = new LastSyncInseartRequest();
                        // The contact-us address comes back in the SchoolLogo field of the
                        // returned object; a null or empty value shows the no-link toast instead.
                        oLastSyncInseartRequest =  modelBuilder.GetStudentContactUsURL(String.valueOf(currentSchoolCode), String.valueOf(currentStudentID));

                        if (oLastSyncInseartRequest.SchoolLogo != null && !oLastSyncInseartRequest.SchoolLogo.isEmpty() && oLastSyncInseartRequest.SchoolLogo != "")
                        {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oLastSyncInseartRequest.SchoolLogo));
                            startActivity(browserIntent);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "No Link Available", Toast.LENGTH_SHORT).show();
                        }

                    }




                }
                catch (Exception e) {
                    // Any exception, including a failed lookup or no app able to open the link, is
                    // logged through HandleError instead of ending the click with a crash.
                    new UtilityOperations().HandleError(e, Log_Tag);
                }
            }
        });
        Button webLinkButton = (Button)findViewById(R.id.WebLinkButton);

        // Unlike the fill-in above, this get(0) runs whatever grade is stored, so onCreate always
        // needs at least one stored student row.
        String studentSchoolCode = strudentData.get(0).SchoolCode;

        // The sign-on button is visible and enabled only when the school code is asis, compared
        // without regard to case; for any other school it is removed from the layout.
        if (!studentSchoolCode.equalsIgnoreCase("asis"))
        {
            webLinkButton.setVisibility(View.GONE);
            webLinkButton.setEnabled(false);
        }
        webLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try
                {
                    EdusprintEncryption oEdusprintEncryption = new EdusprintEncryption("YOUR_SSO_KEY_16B");
                    // Looks up the stored row for the current student ID; when no row is found,
                    // the toast asks the user to log in.
                    List<LastSyncInseartRequest> strudentData = factory.GetStudentData(dbHelper,String.valueOf(currentStudentID));
                    if(strudentData.size() < 1)
                    {
                        Toast.makeText(getApplicationContext(), "You Are Not Login, Login First", Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        // build the single sign-on URL from the logo host and the encrypted student ID
                        String ologo = strudentData.get(0).SchoolLogo;
                        String schoolcode = strudentData.get(0).SchoolCode.toLowerCase();
                        String oEcrypt = oEdusprintEncryption.encrypt(currentStudentID.getBytes());
                        // Keeps the logo URL only up to the ?imageFileHostedPath marker, then
                        // appends the lower-cased school code, /HOME/MobileSignOn/?pParam= and the
                        // encrypted ID. If the marker is missing, indexOf returns -1, substring
                        // throws, and the catch below reports the error instead of opening a page.
                        String URL = ologo.substring(0, ologo.indexOf("?imageFileHostedPath"));
                        URL = URL+schoolcode+"/HOME/MobileSignOn/?pParam="+oEcrypt;

                        // A plus in the encrypted value would be read as a space in a query
                        // string, so it is percent-encoded as %2b. The pattern uses [+] because a
                        // bare + is a regex quantifier.
                        if (URL.contains("+"))
                        {
                            URL = URL.replaceAll("[+]", "%2b");
                        }

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                        startActivity(browserIntent);

                    }

                }
                catch (Exception e)
                {

                    new UtilityOperations().HandleError(e, Log_Tag);
                }
            }
        });

        Button circularButton = (Button)findViewById(R.id.circularButton);
        // Every section button follows the same order: it hides its new-item badge, clears that
        // section's notification flag for this student through factory, and then opens the detail
        // screen.
        circularButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                TextView textCount = (TextView)findViewById(R.id.textCountCircular);
                textCount.setVisibility(View.GONE);

                factory.UpdateNotificationFalgCir(dbHelper,String.valueOf(currentStudentID));

				Intent intent = new Intent(getApplicationContext(), CircularDetails.class);
				startActivity(intent);
			}
		});
		
		Button attendanceButton = (Button)findViewById(R.id.attButton);
		attendanceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                TextView textCount = (TextView)findViewById(R.id.textCountAtt);
                textCount.setVisibility(View.GONE);

                factory.UpdateNotificationFalgAtt(dbHelper,String.valueOf(currentStudentID));

				Intent intent = new Intent(getApplicationContext(), Attendance_details.class);
				startActivity(intent);
			}
		});
		
		Button messangerButton = (Button)findViewById(R.id.MessangerButton);
		messangerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                TextView textCount = (TextView)findViewById(R.id.textCountMessage);
                textCount.setVisibility(View.GONE);

                factory.UpdateNotificationFalgMsg(dbHelper,String.valueOf(currentStudentID));

				Intent intent = new Intent(getApplicationContext(), MessangerDetailsActivity.class);
				startActivity(intent);
			}
		});

        Button scheduleButton = (Button)findViewById(R.id.ScheduleButton);
        scheduleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textCount = (TextView)findViewById(R.id.textCountSchedule);
                textCount.setVisibility(View.GONE);

                factory.UpdateNotificationFalgSch(dbHelper,String.valueOf(currentStudentID));

                Intent intent = new Intent(getApplicationContext(), ScheduleDetailsActivity.class);
                startActivity(intent);
            }
        });

        Button referenceLinksButton = (Button)findViewById(R.id.ReferenceLinksButton);
        referenceLinksButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textCount = (TextView)findViewById(R.id.textCountReferenceLinks);
                textCount.setVisibility(View.GONE);

                factory.UpdateNotificationFalgRefLinks(dbHelper,String.valueOf(currentStudentID));

                Intent intent = new Intent(getApplicationContext(), ReferenceLinkDetails.class);
                startActivity(intent);
            }
        });

        Button feesButton = (Button)findViewById(R.id.FeesButton);
        feesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textCount = (TextView)findViewById(R.id.textCountFees);
                textCount.setVisibility(View.GONE);

                factory.UpdateNotificationFalgFees(dbHelper,String.valueOf(currentStudentID));

                Intent intent = new Intent(getApplicationContext(), FeesDetailsActivity.class);
                startActivity(intent);
            }
        });

        // show the counts of newly published items passed in by the notification
        Bundle bundle = getIntent().getExtras();
        // Only the presence of each count key is checked, never its value. The number shown is the
        // size of the matching new-item list read from the database, and a null or empty list
        // hides the badge, so a key holding 3 with two new rows shows 2.
        if (bundle == null || !bundle.containsKey("MessageCount"))
        {
            textCountMessage.setVisibility(View.GONE);
        }

        else
        {
            List<MA_GetStudentMessengerResult> listMessages = factory.GetNewMessagesPublished(dbHelper,String.valueOf(currentStudentID));
            if (listMessages != null && listMessages.size() > 0)
            {
                textCountMessage.setVisibility(View.VISIBLE);
                textCountMessage.setText(String.valueOf(listMessages.size()));
            }
            else
            {
                textCountMessage.setVisibility(View.GONE);
            }
        }

        // The same check repeats for circulars, schedule, attendance, reference links and fees,
        // each with its own extras key and badge.
        Bundle bundleCircular = getIntent().getExtras();
        if (bundleCircular == null || !bundleCircular.containsKey("CircularCount"))
        {
            textCountCircular.setVisibility(View.GONE);
        }
        else
        {
            List<MA_GetStudentCircularsResult> listCirculars = factory.GetNewCircularsPublished(dbHelper,String.valueOf(currentStudentID));
            if (listCirculars != null && listCirculars.size() > 0)
            {
                textCountCircular.setVisibility(View.VISIBLE);
                textCountCircular.setText(String.valueOf(listCirculars.size()));
            }
            else
            {
                textCountCircular.setVisibility(View.GONE);
            }
        }


        Bundle bundleSchedule = getIntent().getExtras();
        if (bundleSchedule == null || !bundleSchedule.containsKey("ScheduleCount"))
        {
            textCountSchedule.setVisibility(View.GONE);
        }
        else
        {
            List<MA_GetStudentScheduleResult> listSchedule = factory.GetNewSchedulePublished(dbHelper,String.valueOf(currentStudentID));
            if (listSchedule != null && listSchedule.size() > 0)
            {
                textCountSchedule.setVisibility(View.VISIBLE);
                textCountSchedule.setText(String.valueOf(listSchedule.size()));
            }
            else
            {
                textCountSchedule.setVisibility(View.GONE);
            }
        }

        Bundle bundleAttendance = getIntent().getExtras();
        if (bundleAttendance == null || !bundleAttendance.containsKey("AttendanceCount"))
        {
            textCountAtt.setVisibility(View.GONE);
        }
        else
        {
            List<MA_GetStudentAttendanceResult> listAttendance = factory.GetNewAttendancePublished(dbHelper,String.valueOf(currentStudentID));
            if (listAttendance != null && listAttendance.size() > 0)
            {
                textCountAtt.setVisibility(View.VISIBLE);
                textCountAtt.setText(String.valueOf(listAttendance.size()));
            }
            else
            {
                textCountAtt.setVisibility(View.GONE);
            }
        }


        Bundle bundleRefLink = getIntent().getExtras();
        if (bundleRefLink == null || !bundleRefLink.containsKey("ReferenceLinksCount"))
        {
            textCountReferenceLinks.setVisibility(View.GONE);
        }
        else
        {
            List<MA_GetReferenceLinkResult> listRefLinks = factory.GetNewReferenceLinksPublished(dbHelper,String.valueOf(currentStudentID));
            if (listRefLinks != null && listRefLinks.size() > 0)
            {
                textCountReferenceLinks.setVisibility(View.VISIBLE);
                textCountReferenceLinks.setText(String.valueOf(listRefLinks.size()));
            }
            else
            {
                textCountReferenceLinks.setVisibility(View.GONE);
            }
        }

        Bundle bundleFees = getIntent().getExtras();
        if (bundleFees == null || !bundleFees.containsKey("FeesCount"))
        {
            textCountFees.setVisibility(View.GONE);
        }
        else
        {
            List<MA_GetStudentFeesResult> listFees = factory.GetNewFeesPublished(dbHelper,String.valueOf(currentStudentID));
            if (listFees != null && listFees.size() > 0)
            {
                textCountFees.setVisibility(View.VISIBLE);
                textCountFees.setText(String.valueOf(listFees.size()));
            }
            else
            {
                textCountFees.setVisibility(View.GONE);
            }
        }

        // Create an instance of GoogleAPIClient.
        client = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API).build();

	}

	@Override
	protected void onStart() {
		super.onStart();
		//Flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		//Flurry
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public Handler getHandler()
	{

		// Returns the main-thread handler, so code that holds this activity as a BaseActivity can
		// post download messages to it.
		return activityHandler;
	}

	// shows the downloaded school logo image
	private void showPdf(String fileName)
	{
		try
		{
            ImageView schoolLogo = (ImageView)findViewById(R.id.imageView1);
            // Decodes the file at full resolution; the CENTER_CROP scale type set in onCreate then
            // crops the image to the logo box.
            schoolLogo.setImageBitmap(BitmapFactory.decodeFile(fileName));
		}
		catch (Exception e)
		{
			new UtilityOperations().HandleError(e, Log_Tag);
		}
	}

    /**
     * Closes and forgets the current dialog. Setting the field to null makes the progress case
     * ignore later updates and lets the next dialog be created fresh. Does nothing when no dialog
     * exists.
     */
    private void dismissCurrentProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Checks only the active network. Wi-Fi sets wifiConnected and mobile data sets
     * mobileConnected, while any other type or no connection leaves both false. If the lookup
     * throws, the error is logged and the flags keep their previous values.
     */
    private void updateConnectionFlags() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);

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
