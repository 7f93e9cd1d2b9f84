/*
 * Covers MainActivity's login. It checks the form shown at launch, then that a good login stores
 * and lists the students, sets the download preference and arms a background sync alarm. It also
 * checks that a wrong code or a missing network stores nothing, and that picking a student or
 * having only one makes it current. The app field reaches the same preferences, database and alarm
 * manager the activity writes, so each result can be checked after the screen has acted.
 */
package com.pelvirel.edusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CampusTestCase {
	/**
	 * The application context shared with the activity under test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherShowsLoginForm() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textSchoolCode).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textMobileNumber).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textValidateCode).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLogin).getVisibility());
	}

	@Test
	public void loginStoresAndListsStudentsAndArmsTheSync() throws Exception {
		long before = System.currentTimeMillis();
		// The mobile number has a space in it, yet the login still succeeds.
		MainActivity activity = TestSupport.login("asis", "98000 00001", "4321");

		ListView list = (ListView) activity.findViewById(R.id.listView2);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.buttonLogin).getVisibility());
		// This number has two children, and each row reads as "Name [Class]".
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Asha Rao [5-B]", list.getAdapter().getItem(0).toString());
		assertEquals("Ravi Rao [2-A]", list.getAdapter().getItem(1).toString());
		assertEquals(2, new DBFactory().GetStudentData(new EduMobileDbHelper(app)).size());
		// A first login writes "1" to wifisetting, the key that SettingsActivity edits.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("wifisetting", null));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// before is read ahead of the login, so ahead includes the login's own time. An alarm set
		// about 30 s after login, say 30 500 ms after before, falls inside the 30 000 to 39 999
		// window.
		long ahead = alarm.getTriggerAtMs() - before;
		assertTrue("alarm " + ahead + " ms ahead", ahead >= 30000 && ahead < 40000);
		// The alarm's PendingIntent must start the background service, matched by its class name.
		assertEquals("com.pelvirel.edusprint.receiver.MICMBackgroundService",
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void wrongCodeOrNoNetworkShowsADialogAndStoresNothing() throws Exception {
		TestSupport.login("asis", "9800000001", "9999");
		// A wrong code shows the dialog with the message that starts this way.
		assertTrue(TestSupport.dialogText().startsWith("Please verify school code and mobile number."));

		// Network type -1 leaves no connection, so the next login fails before it reaches the
		// service.
		TestSupport.connect(-1);
		TestSupport.login("asis", "9800000001", "4321");
		assertEquals("WiFi Or Mobile Data is not connected.", TestSupport.dialogText());
		// Neither failed login stored a student or scheduled an alarm.
		assertEquals(0, new DBFactory().GetStudentData(new EduMobileDbHelper(app)).size());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void pickingAStudentOpensHomeWithItsCounts() throws Exception {
		MainActivity activity = TestSupport.login("asis", "9800000001", "4321");
		// Row 1 is the second child, Ravi Rao with ID A102.
		TestSupport.pick(activity, 1);

		SharedPreferences prefs = app.getSharedPreferences(MainActivity.PREFS_NAME, 0);
		assertEquals("A102", prefs.getString("StudentID", null));
		assertEquals("Ravi Rao", prefs.getString("StudentName", null));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Each count extra must be present and 0; the -1 default would show that an extra is
		// missing.
		for (String count : new String[] {"CircularCount", "MessageCount", "AttendanceCount", "ScheduleCount", "ReferenceLinksCount", "FeesCount"}) {
			assertEquals(count, 0, home.getIntExtra(count, -1));
		}
	}

	@Test
	public void theOnlyStudentIsCurrentOnceMainOpens() throws Exception {
		TestSupport.login("greenfield", "9800000002", "1111");
		// Clearing PREFS_NAME keeps the stored student but leaves no current one, so MainActivity
		// has to choose the only student itself when it opens.
		app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().clear().commit();

		Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences prefs = app.getSharedPreferences(MainActivity.PREFS_NAME, 0);
		assertEquals("G201", prefs.getString("StudentID", null));
		// The code was typed in lower case but is stored in upper case.
		assertEquals("GREENFIELD", prefs.getString("SchoolCode", null));
		assertEquals("7-C", prefs.getString("Grade", null));
	}
}
