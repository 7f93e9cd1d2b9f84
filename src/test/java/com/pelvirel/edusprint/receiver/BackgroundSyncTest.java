/*
 * Tests the background sync. Login arms MICMBackgroundService's alarm 30 s ahead. Firing that
 * alarm runs the service, which stores items, broadcasts to MyStartServiceReceiver, posts a
 * notification of new counts and re-arms itself 30 min ahead. The service still re-arms with no
 * network or a slow server, and boot alone arms it 30 s ahead. The tests pass from one alarm to
 * the next because getNextScheduledAlarm removes the alarm it returns.
 */
package com.pelvirel.edusprint.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.DatabaseUtils;

import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.HomeActivity;
import com.pelvirel.edusprint.CampusTestCase;
import com.pelvirel.edusprint.MainActivity;
import com.pelvirel.edusprint.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest extends CampusTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/** The service's pending alarm, checked to be due about ahead ms from now. */
	private PendingIntent alarmAhead(long ahead) {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		long left = alarm.getTriggerAtMs() - System.currentTimeMillis();
		// The window allows up to 5 s between arming and this check: for ahead 30000 the alarm
		// must be due in 25001 to 30000 ms.
		assertTrue(left + " ms ahead", left > ahead - 5000 && left <= ahead);
		assertEquals(MICMBackgroundService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm.operation;
	}

	/** Fires the service's alarm and runs the service it starts. */
	private void fireAlarm(PendingIntent operation) throws Exception {
		// Under Robolectric, sending the PendingIntent only records the service start on the
		// application, so the service is built here from the recorded intent.
		operation.send();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		TestSupport.sync(start);
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted. The second call in
		// theNotificationListsTheCountsAndOpensHomeOrMain still expects one, so a later sync's
		// notification must not add to the earlier one.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void theLoginAlarmStartsTheSyncWhichStoresReArmsAndBroadcasts() throws Exception {
		TestSupport.login("asis", "9800000001", "4321");
		fireAlarm(alarmAhead(30000));

		// One sync for this login must leave three rows in StudentCirculars.
		assertEquals(3, DatabaseUtils.queryNumEntries(new EduMobileDbHelper(app).getReadableDatabase(), "StudentCirculars"));
		boolean told = false;
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only a broadcast addressed explicitly to MyStartServiceReceiver counts; with |= any
			// single match is enough.
			told |= broadcast.getComponent() != null
					&& broadcast.getComponent().getClassName().equals(MyStartServiceReceiver.class.getName());
		}
		assertTrue(told);
		// The first alarm was removed by alarmAhead above, so the next one found is the service's
		// own re-arm.
		alarmAhead(30 * 60 * 1000);
	}

	@Test
	public void theNotificationListsTheCountsAndOpensHomeOrMain() throws Exception {
		TestSupport.login("greenfield", "9800000002", "1111");
		fireAlarm(alarmAhead(30000));
		Notification one = notification();
		assertEquals("New Content Uploaded...", one.extras.getString(Notification.EXTRA_TITLE));
		// The big text must match exactly, including its spacing and its trailing newline.
		assertEquals("New Circulars (1) Uploaded.\nNew Schedules (1) Uploaded.\nNew Reference Links(1) Uploaded.\nNew Student Fees(1) Uploaded.\n",
				one.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		Intent tap = shadowOf(one.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		// The tap intent carries the same circular count that the text reports.
		assertEquals(1, tap.getIntExtra("CircularCount", 0));
		alarmAhead(30 * 60 * 1000);

		MainActivity main = TestSupport.login("asis", "9800000001", "4321");
		TestSupport.pick(main, 1);
		// After row 1 of the student list is picked in this second login, the notification's tap
		// must open MainActivity instead of Home.
		fireAlarm(alarmAhead(30000));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theSyncWaitsOffTheMainThreadAndReArmsWhateverItsOutcome() throws Exception {
		TestSupport.login("asis", "9800000001", "4321");
		// A type of -1 leaves no active network, yet the sync must still re-arm.
		TestSupport.connect(-1);
		TestSupport.sync(null);
		alarmAhead(30 * 60 * 1000);

		// A campus service that takes 3 s to fail holds up neither the service's start nor its alarm.
		TestSupport.connect(ConnectivityManager.TYPE_WIFI);
		// This socket never accepts, so a request through it hangs until the thread closes it
		// after 3 s.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			Thread fail = new Thread(() -> {
				try {
					Thread.sleep(3000);
					silent.close();
				} catch (Exception ignored) {
				}
			});
			fail.start();
			long start = System.currentTimeMillis();
			Robolectric.buildService(MICMBackgroundService.class).create().startCommand(0, 1);
			// The start must return well before the 3 s request ends, which shows the request runs
			// off the calling thread.
			assertTrue(System.currentTimeMillis() - start < 2000);
			// Joining keeps the socket open until the thread has closed it, before the try block
			// closes it again.
			fail.join();
		}
		TestSupport.idle();
		alarmAhead(30 * 60 * 1000);
	}

	@Test
	public void afterBootTheSyncIsArmedThirtySecondsAhead() throws Exception {
		// With no login at all, boot completion alone must arm the alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idle();
		alarmAhead(30000);
	}
}
