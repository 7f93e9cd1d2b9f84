/*
 * Exercises MainSettingActivity, opened the way a user opens it: log in, pick the first child,
 * then choose the settings menu item. The tests cover the download preference screen, class
 * promotion, clearing stored content and files, logout, and manual sync with its notification. The
 * fields share one database helper and DBFactory, so stored students and table row counts can be
 * checked after each button.
 */
package com.pelvirel.edusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends CampusTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	private final EduMobileDbHelper db = new EduMobileDbHelper(app);
	private final DBFactory factory = new DBFactory();

	/** Logs in as the parent of two ASIS children, picks the first and opens Settings from MainActivity's menu. */
	private MainSettingActivity settings() throws InterruptedException {
		MainActivity main = TestSupport.login("asis", "9800000001", "4321");
		TestSupport.pick(main, 0);
		// Discards the HomeActivity intent that the pick started, so the next read returns the
		// settings intent.
		shadowOf(main).getNextStartedActivity();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return Robolectric.buildActivity(MainSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void yes() throws InterruptedException {
		// Confirms the latest alert with its positive button, then idles so the confirmed work
		// completes before anything is checked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	private long rows(String table) {
		// Counts a table's rows directly, with no filter by student.
		return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
	}

	@Test
	public void settingsEditTheDownloadPreference() throws Exception {
		MainSettingActivity settings = settings();
		settings.findViewById(R.id.btnothersetting).performClick();
		SettingsActivity preferences = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		@SuppressWarnings("deprecation")
		ListPreference wifi = (ListPreference) preferences.findPreference("wifisetting");
		// The login already set "1"; changing the ListPreference writes straight to the default
		// shared preferences.
		assertEquals("1", wifi.getValue());
		wifi.setValue("0");
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("wifisetting", null));
	}

	@Test
	public void classPromotionStoresEachStudentsClass() throws Exception {
		MainSettingActivity settings = settings();
		// The stored name is not the campus service's: the class is found by the student's ID.
		db.getWritableDatabase().execSQL("UPDATE SchoolStudentEntry SET StudentName = ?, ClassName = ? WHERE StudentId = ?",
				new Object[] {"Asha R.", "4-B", "A101"});
		// Promotion puts back the service's class 5-B for A101 and also writes it to Grade in
		// PREFS_NAME.
		settings.findViewById(R.id.btnclasspromotion).performClick();
		List<LastSyncInseartRequest> students = factory.GetStudentData(db);
		assertEquals("5-B", students.get(0).ClassName);
		assertEquals("Class Promotion Done", ShadowToast.getTextOfLatestToast());
		assertEquals("5-B", app.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("Grade", null));

		factory.DeleteStudentData(db);
		// With no stored student, the button only shows a toast.
		settings.findViewById(R.id.btnclasspromotion).performClick();
		assertEquals("You Are Not Login, Login First", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearDataEmptiesTheContentAndTheSchoolsFiles() throws Exception {
		MainSettingActivity settings = settings();
		// Fills the content tables first, so clearing has rows to remove.
		TestSupport.sync(null);
		// A file placed in the school's folder under the app's files directory must be deleted by
		// clear data.
		File stored = new File(app.getFilesDir(), "ASIS/1_sports-day.pdf");
		stored.getParentFile().mkdirs();
		assertTrue(stored.createNewFile());

		settings.findViewById(R.id.btncleardata).performClick();
		yes();
		// Every content table must be empty afterwards.
		for (String table : new String[] {"StudentCirculars", "StudentAttendance", "StudentMessanger", "StudentSchedule", "ReferenceLinks", "StudentFees"}) {
			assertEquals(table, 0, rows(table));
		}
		assertFalse(stored.exists());
		// The students stay stored, so clearing data does not log out.
		assertEquals(2, factory.GetStudentData(db).size());
		assertEquals("All Data Deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutForgetsTheStudentsAndReturnsToLogin() throws Exception {
		MainSettingActivity settings = settings();
		settings.findViewById(R.id.btnlogout).performClick();
		yes();
		assertEquals(0, factory.GetStudentData(db).size());
		// Logout empties PREFS_NAME completely and returns to the login screen.
		assertTrue(app.getSharedPreferences(MainActivity.PREFS_NAME, 0).getAll().isEmpty());
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void manualSyncStoresNewItemsOnceAndNotifies() throws Exception {
		MainSettingActivity settings = settings();
		settings.findViewById(R.id.btnmanualsync).performClick();
		TestSupport.idle();
		assertEquals("Data Sync Successfully.", TestSupport.dialogText());
		// These are the row totals after the sync, counting rows stored before it.
		assertEquals(3, rows("StudentCirculars"));
		assertEquals(3, rows("StudentMessanger"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New Content Uploaded...", notification.extras.getString(Notification.EXTRA_TITLE));
		String counts = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
		// The big text has one line per section, with the number of new items in brackets.
		assertTrue(counts, counts.startsWith("New Circulars (2) Uploaded.\nNew Messages (2) Uploaded.\nNew Attendance (2) Uploaded."));

		// A second sync adds no rows, so items already stored are never inserted twice.
		settings.findViewById(R.id.btnmanualsync).performClick();
		TestSupport.idle();
		assertEquals(3, rows("StudentCirculars"));
		assertEquals(3, rows("StudentMessanger"));

		// With the service stopped, the same button reports failure; the service is started again
		// for the @After step.
		campus.stop();
		settings.findViewById(R.id.btnmanualsync).performClick();
		TestSupport.idle();
		assertEquals("Data Sync Failed.", TestSupport.dialogText());
		campus = CampusServer.start();
	}
}
