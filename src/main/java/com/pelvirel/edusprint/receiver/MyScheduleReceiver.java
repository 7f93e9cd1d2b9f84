/*
 * Schedules MICMBackgroundService to start 30 seconds after any broadcast arrives, using an exact
 * wake-up alarm. The PendingIntent is built from the same service intent and request code 0 as the
 * service's own re-scheduling, so this alarm replaces any pending sync alarm instead of adding a
 * second one.
 */
package com.pelvirel.edusprint.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvirel.edusprint.UtilityOperations;

import java.util.Calendar;

public class MyScheduleReceiver extends BroadcastReceiver {

	/**
	 * 1000 * 30 = 30,000 ms, or 30 seconds.
	 */
	private static final long REPEAT_TIME = 1000 * 30;

	private String Log_Tag = "MyScheduleReceiver";
	
	/**
	 * The action is not checked, so every broadcast delivered to this receiver schedules a sync.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			StartSyncService(context);			
		}
		catch (Exception ex)
		{
			new UtilityOperations().HandleError(ex, this.Log_Tag);
		}
	}

	private void StartSyncService(Context context) {
		try
		{
			new UtilityOperations().WriteLog(new StringBuilder("My Schedule Receiver Called.") ,false);
			Calendar cal = Calendar.getInstance();
			Intent intent = new Intent(context, MICMBackgroundService.class);
			PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			cal.add(Calendar.MILLISECOND, (int) REPEAT_TIME);
			// Same version ladder as the service: exact while idle from API 23, exact from API 19,
			// plain set before that.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
			} else {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);	
				} else {
					alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
				}
			}
		}
		catch (Exception ex)
		{
			new UtilityOperations().HandleError(ex, this.Log_Tag);
		}
	}

}
