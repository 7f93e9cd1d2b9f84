/*
 * Serves as the launch screen: it either asks for a school code, mobile number and validation
 * code, or lists the students already stored on the device. Validate_Click checks connectivity
 * through updateConnectionFlags and fetches matching records through SelectModelBuilder. It stores
 * each record through DBFactory, then calls DisplayStudentData to redraw the screen and
 * StartSyncService to schedule the background service. When a student is chosen,
 * DisplayStudentData writes that student's details into the PREFS_NAME preferences file and opens
 * HomeActivity with per-category counts. The studentData field is shared by onRestart and
 * DisplayStudentData, and each refills it from the database before use.
 */
package com.pelvirel.edusprint;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.receiver.MICMBackgroundService;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Built with the activity as context when the fields are initialised; it is passed to every
     * DBFactory call, so all reads and writes go through this one helper.
     */
    EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
    DBFactory factory = new DBFactory();
    /**
     * Student rows last read from the local database; DisplayStudentData and onRestart refill it,
     * and inserts do not update it directly.
     */
    List<LastSyncInseartRequest> studentData;
    private ProgressDialog progDailog = null;
    /**
     * Name of the private preferences file that holds the selected student's StudentID,
     * SchoolCode, Grade, StudentName, LastSyncTime and SchoolLogo.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    private String Log_Tag = "MainActivity";
    /**
     * Thirty seconds in milliseconds (1000 * 30 = 30000); StartSyncService casts it to int when
     * offsetting the alarm time.
     */
    private static final long REPEAT_TIME = 1000 * 30;
    /**
     * Static, so the last result of updateConnectionFlags is shared by every instance of this
     * activity; after a check, at most one of the pair is true.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The fragment is added only on a first launch; after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.micmlogo3);
        // Runs after setContentView, so the form fields and list it looks up already exist.
        DisplayStudentData();
        ImageView schoolLogo = (ImageView)findViewById(R.id.imageView1);
        Display display = getWindowManager().getDefaultDisplay();
        int width = 0;
        // Display.getSize needs API 13 (HONEYCOMB_MR2); older devices fall back to getWidth.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }else{
            width = display.getWidth();
        }
        // On screens 300 pixels wide or less, the logo is cropped and capped at 40 pixels high.
        // For example, a 240-wide display takes this branch, while a 480-wide one keeps the
        // layout's scale type.
        if(width<=300){
            schoolLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            schoolLogo.setMaxHeight(40);
        }
        // Applied at every width; ImageView honours setMaxHeight only when it adjusts its view
        // bounds, so the cap above depends on this call.
        schoolLogo.setAdjustViewBounds(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session for the span in which the activity is visible; onStop closes
        // it, so the two calls must stay paired.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Re-reads the stored students when the user returns; the sync alarm is rescheduled only
        // if at least one student is registered.
        studentData = factory.GetStudentData(dbHelper);
        if (studentData.size() > 0) {
            // Scheduling runs off the UI thread, and this catch reports anything that escapes
            // StartSyncService through HandleError.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        StartSyncService();
                    }catch (Exception ex){
                        new UtilityOperations().HandleError(ex,Log_Tag);
                    }

                }
            });
            t.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean isClicked = true;
        // The settings item opens MainSettingActivity with request code 1; any other item falls
        // back to the superclass, and its result is returned.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent i = new Intent(this, MainSettingActivity.class);
            startActivityForResult(i, 1);
        } else {
            isClicked = super.onOptionsItemSelected(item);
        }
        return isClicked;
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
            // Inflates fragment_main without attaching it (false), because the fragment manager
            // adds the returned view to container itself.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);


            return rootView;
        }
    }

    /**
     * Runs the login: it stops with a dialog when neither WiFi nor mobile data is active, and
     * otherwise looks up the school records and stores them.
     */
    public void Validate_Click(View view) {
        try {
            updateConnectionFlags();
            if (!wifiConnected && !mobileConnected) {
                showDialogMessage("WiFi Or Mobile Data is not connected.");
            } else {
                Button loginButton = (Button) findViewById(R.id.buttonLogin);
                final EditText schoolCodetext = (EditText) findViewById(R.id.textSchoolCode);
                final TextView mobiletext = (TextView) findViewById(R.id.textMobileNumber);
                final TextView validationCodeText = (TextView) findViewById(R.id.textValidateCode);
                SelectModelBuilder builder = new SelectModelBuilder();

                // All spaces are removed from the three entries before the lookup, so "AB 12" is
                // sent as "AB12". The result is treated as a failure when it is null or empty.
                List<LastSyncInseartRequest> list = builder.GetSchoolStudentData(
                        String.valueOf(schoolCodetext.getText()).replace(" ", ""),
                        String.valueOf(mobiletext.getText()).replace(" ", ""),
                        String.valueOf(validationCodeText.getText()).replace(" ", ""));


                // A non-null, non-empty result counts as a successful login. Every returned
                // student is inserted before DisplayStudentData re-reads the table, so the new
                // rows appear in the list.
                if (list != null && list.size() > 0) {
                    // Stays unclickable after a successful login, because at least one student is
                    // now stored and DisplayStudentData hides the form in that case.
                    loginButton.setClickable(false);
                    for (LastSyncInseartRequest lastSyncInseartRequest : list) {
                        factory.InsertStudentData(dbHelper, lastSyncInseartRequest);
                    }
                    DisplayStudentData();
                    // Loads the notification preference defaults from pref_notification; false
                    // means they are applied only the first time, so later changes by the user are
                    // kept.
                    PreferenceManager.setDefaultValues(this, R.xml.pref_notification, false);

                    // The progress dialog covers only the call to StartSyncService, which
                    // schedules an alarm rather than running the sync itself.
                    progDailog = ProgressDialog.show(this, "Please wait", "Initialising..");
                    progDailog.setIndeterminate(true);
                    progDailog.show();
                    StartSyncService();
                    progDailog.dismiss();
                } else {
                    // show() returns at once, so the button is clickable again right away for
                    // another attempt.
                    loginButton.setClickable(false);
                    showDialogMessage("Please verify school code and mobile number. \n Could not Login at the moment. Try after sometime");
                    loginButton.setClickable(true);
                }
            }
        } catch (Exception ex) {
            // Any failure in the lookup or the inserts goes to HandleError with this activity's
            // tag, so the click does not crash the activity.
            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }

    /**
     * Chooses the screen from the number of stored students: more than one shows the list, exactly
     * one also saves that student as current, and none shows the login form.
     */
    private void DisplayStudentData() {
        try {
            final EditText schoolCodetext = (EditText) findViewById(R.id.textSchoolCode);
            final EditText mobileNumberText = (EditText) findViewById(R.id.textMobileNumber);
            final EditText validateCodeText = (EditText) findViewById(R.id.textValidateCode);
            final Button validateButton = (Button) findViewById(R.id.buttonLogin);
            final ListView listView = (ListView) findViewById(R.id.listView2);

            studentData = factory.GetStudentData(dbHelper);
            // With several students, none is pre-selected; the preferences are written only when
            // the user taps a row.
            if (studentData.size() > 1) {
                schoolCodetext.setVisibility(View.GONE);
                mobileNumberText.setVisibility(View.GONE);
                validateButton.setVisibility(View.GONE);
                validateCodeText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                GridViewStudentCustomAdapter adapter = new GridViewStudentCustomAdapter(this, android.R.layout.simple_list_item_1, studentData);
                final ListView gridView = (ListView) findViewById(R.id.listView2);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Takes the tapped student from the adapter's data list by position, so
                        // the list that is shown and the list that is indexed are the same object.
                        LastSyncInseartRequest data = ((GridViewStudentCustomAdapter) parent.getAdapter()).data.get(position);

                        // Everything in this class is stored in the PREFS_NAME file.
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                        // commit writes synchronously, so HomeActivity sees the new values when it
                        // starts; SchoolCode is stored upper-cased.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("StudentID", data.StudentID);
                        editor.putString("SchoolCode", data.SchoolCode.toUpperCase());
                        editor.putString("Grade", data.ClassName);
                        editor.putString("StudentName", data.StudentName);
                        editor.putString("LastSyncTime", data.LastSyncTime);
                        editor.putString("SchoolLogo", data.SchoolLogo);
                        editor.commit();

                        // GetNewCount returns per-category counts for this student; positions 0 to
                        // 3, 7 and 8 are forwarded as named extras, and the other positions are
                        // not passed on.
                        List<Integer> list = factory.GetNewCount(dbHelper, data.StudentID, data.SchoolCode);

                        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                        i.putExtra("CircularCount", list.get(0));
                        i.putExtra("MessageCount", list.get(1));
                        i.putExtra("AttendanceCount", list.get(2));
                        i.putExtra("ScheduleCount", list.get(3));
                        i.putExtra("ReferenceLinksCount", list.get(7));
                        i.putExtra("FeesCount", list.get(8));
                        MainActivity.this.startActivity(i);
                    }
                });
            } else if (studentData.size() == 1) {
                // A single student is saved as current straight away, before any tap; the list is
                // still shown, so tapping the row opens HomeActivity.
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("StudentID", studentData.get(0).StudentID);
                editor.putString("SchoolCode", studentData.get(0).SchoolCode.toUpperCase());
                editor.putString("Grade", studentData.get(0).ClassName);
                editor.putString("StudentName", studentData.get(0).StudentName);
                editor.putString("LastSyncTime", studentData.get(0).LastSyncTime);
                editor.putString("SchoolLogo", studentData.get(0).SchoolLogo);

                editor.commit();
                schoolCodetext.setVisibility(View.GONE);
                mobileNumberText.setVisibility(View.GONE);
                validateButton.setVisibility(View.GONE);
                validateCodeText.setVisibility(View.GONE);


                GridViewStudentCustomAdapter adapter = new GridViewStudentCustomAdapter(this, android.R.layout.simple_list_item_1, studentData);
                final ListView gridView = (ListView) findViewById(R.id.listView2);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Same handling as the list for several students: store the tapped
                        // student, then open HomeActivity with that student's counts.
                        LastSyncInseartRequest data = ((GridViewStudentCustomAdapter) parent.getAdapter()).data.get(position);

                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("StudentID", data.StudentID);
                        editor.putString("SchoolCode", data.SchoolCode.toUpperCase());
                        editor.putString("Grade", data.ClassName);
                        editor.putString("StudentName", data.StudentName);
                        editor.putString("LastSyncTime", data.LastSyncTime);
                        editor.putString("SchoolLogo", data.SchoolLogo);
                        editor.commit();

                        List<Integer> list = factory.GetNewCount(dbHelper, data.StudentID, data.SchoolCode);

                        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                        i.putExtra("CircularCount", list.get(0));
                        i.putExtra("MessageCount", list.get(1));
                        i.putExtra("AttendanceCount", list.get(2));
                        i.putExtra("ScheduleCount", list.get(3));
                        i.putExtra("ReferenceLinksCount", list.get(7));
                        i.putExtra("FeesCount", list.get(8));
                        MainActivity.this.startActivity(i);
                    }
                });
            } else {
                // No stored students: show the login form and hide the list.
                schoolCodetext.setVisibility(View.VISIBLE);
                mobileNumberText.setVisibility(View.VISIBLE);
                validateButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }

    /**
     * Schedules one run of MICMBackgroundService 30 seconds from now; the alarm is set once, not
     * as a repeating alarm.
     */
    private void StartSyncService() {
        try {
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(this, MICMBackgroundService.class);
            // Request code 0 and no flags give an equal PendingIntent on each call, so
            // AlarmManager replaces an earlier pending alarm instead of adding a second one.
            PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Adds 30000 ms to the current time; for example, 10:00:00 becomes 10:00:30.
            cal.add(Calendar.MILLISECOND, (int) REPEAT_TIME);
            // Start the service once, 30 seconds from now
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Wakes up the device in Doze Mode
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API 19 to 22 use setExact, because from KitKat onward plain set may be deferred
                // or batched.
                alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
            } else {
                // Before KitKat, set already fires at the requested time.
                alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
            }

        } catch (Exception ex) {
            new UtilityOperations().HandleError(ex, Log_Tag);
        }
    }

    /**
     * Shows the message in the custom_message layout inside an alert with one OK button that only
     * cancels it; the title is blank, so only the custom view appears.
     */
    private void showDialogMessage(String message) {
        try {
            View myView = View.inflate(this, R.layout.custom_message, null);
            // The text goes into the view with id textViewDate in that layout.
            final TextView textViewMessage = (TextView) myView.findViewById(R.id.textViewDate);
            textViewMessage.setText(message);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(myView);
            dialog.setNeutralButton(R.string.OK_Text,
                    new DialogInterface.OnClickListener() {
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

    /**
     * Refreshes the two static flags from the active network; when there is no network, or it is
     * not connected, both become false.
     */
    private void updateConnectionFlags() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {
                // Any other network type leaves both flags false, so Validate_Click treats it as
                // offline.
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
