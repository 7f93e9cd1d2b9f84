/*
 * Shows the attendance records of the student saved in shared preferences. onCreate reads the
 * student's ID, school code, grade and name from the "MyPrefsFile" preferences and labels the
 * screen with the name and grade. It then asks DBFactory for that student's attendance rows and
 * binds them to a grid through GridViewAttendanceCustomAdapter. When the query returns no rows,
 * the grid gets a single "No Data Found" text row instead. The placeholder fragment is added only
 * on a fresh start, so a recreated activity does not stack a second copy.
 */
package com.pelvirel.edusprint.attendance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.R;
import com.pelvirel.edusprint.UtilityOperations;

import java.util.ArrayList;
import java.util.List;

public class Attendance_details extends AppCompatActivity   {
    public static final String PREFS_NAME = "MyPrefsFile";
    GridView listView;
    ProgressBar progress;
    TextView textProgress;
    ArrayList<LastSyncInseartRequest> studentData;
    /**
     * Created with the activity as its context while fields initialize, before onCreate runs; the
     * query in onCreate is its only use here.
     */
    EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
    DBFactory factory = new DBFactory();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_details);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing ID falls back to "0" and a missing school code to an empty string; both go to
        // the query unchanged.
        String studentId = settings.getString("StudentID", "0");
        String schoolCode = settings.getString("SchoolCode", "");
        String Grade = settings.getString("Grade", "");
        String studentName = settings.getString("StudentName", "");
        TextView textViewStudent = (TextView)findViewById(R.id.TextViewStudent);
        textViewStudent.setText(studentName + " [" + Grade + "]");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.micmlogo3);
        try{
            List<MA_GetStudentAttendanceResult> listAttendance = factory.GetAttendanceByStudentID(dbHelper,studentId,schoolCode);
            // The two branches cover every list size, so the grid gets an adapter unless an
            // exception is thrown first.
            if(listAttendance.size() > 0){
                GridViewAttendanceCustomAdapter adapter = new GridViewAttendanceCustomAdapter(this,android.R.layout.simple_list_item_1,listAttendance);
                listView = (GridView) findViewById(R.id.gridView1);
                listView.setAdapter(adapter);
            }
            else if(listAttendance.size() == 0){
                ArrayList<String> list = new ArrayList<>();
                list.add("No Data Found");
                listView = (GridView) findViewById(R.id.gridView1);
                listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
            }

        }
        catch(Exception ex){
            // Any query or view failure is logged and leaves the grid empty.
            new UtilityOperations().HandleError(ex, "Attendance_details");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the default
            // handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu has no items.
        return true;
    }
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_attendance_details, container, false);
            return rootView;
        }
    }

}
