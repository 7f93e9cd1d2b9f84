package com.pelvirel.edusprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvirel.edusprint.receiver.MICMBackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests and the start share: the network, the login form, and the app's own threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Makes a connected network of the given type (TYPE_WIFI, TYPE_MOBILE) the active one, or none for -1. */
	public static void connect(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs what the main looper holds, again until the app's background threads have posted all. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts MainActivity and logs in through its form and its login button. */
	public static MainActivity login(String school, String mobile, String code) throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.textSchoolCode)).setText(school);
		((EditText) activity.findViewById(R.id.textMobileNumber)).setText(mobile);
		((EditText) activity.findViewById(R.id.textValidateCode)).setText(code);
		activity.findViewById(R.id.buttonLogin).performClick();
		idle();
		return activity;
	}

	/** Logs in, syncs as the background service does, and opens Home for student position as MainActivity does. */
	public static HomeActivity home(String school, String mobile, String code, int position) throws InterruptedException {
		MainActivity main = login(school, mobile, code);
		sync(null);
		pick(main, position);
		return Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Starts MICMBackgroundService as its alarm does, and waits for its run to end by re-arming that alarm. */
	public static void sync(Intent start) throws InterruptedException {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm before = shadowOf(alarms).peekNextScheduledAlarm();
		Robolectric.buildService(MICMBackgroundService.class, start).create().startCommand(0, 1);
		for (int i = 0; i < 200; i++) {
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
			if (alarm != null && alarm != before && alarm.getTriggerAtMs() > System.currentTimeMillis() + 60000) {
				break;
			}
			Thread.sleep(50);
		}
		idle();
	}

	/** Taps a section button of Home and starts the screen it asks for. */
	public static <T extends Activity> T section(HomeActivity home, int button, Class<T> screen) {
		home.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Taps row position of a section's grid, handing on the row view its adapter makes. */
	public static void tap(Activity activity, int position) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** The texts of row position of a section's grid. */
	public static String row(Activity activity, int position) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridView1);
		View row = grid.getAdapter().getView(position, null, grid);
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View child = ((ViewGroup) row).getChildAt(i);
			if (child instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
					View text = ((ViewGroup) child).getChildAt(j);
					if (text.getVisibility() == View.VISIBLE) {
						texts.append(((TextView) text).getText()).append('|');
					}
				}
			} else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
				texts.append(((TextView) child).getText()).append('|');
			}
		}
		return texts.toString();
	}

	/** The activity that the app started last, with the activities it started before dropped. */
	public static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		while (intent != null && intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return intent;
	}

	/** Taps row position of MainActivity's student list. */
	public static void pick(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView2);
		list.performItemClick(null, position, position);
	}

	/** The text of the app's custom_message dialog shown last, or null. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.textViewDate);
		return text == null ? null : text.getText().toString();
	}
}
