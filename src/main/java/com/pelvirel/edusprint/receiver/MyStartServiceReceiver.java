/*
 * For any broadcast except boot completed, a worker thread re-arms the 30-minute sync alarm and
 * reads counts of new items for the student and school code kept in the shared preferences. It
 * then posts one notification listing each non-zero count. Tapping it opens MainActivity when more
 * than one student is stored, or HomeActivity when exactly one is, and the counts go into that
 * intent as extras. With no stored students or no new items, only the alarm is set.
 */
package com.pelvirel.edusprint.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.HomeActivity;
import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.MainActivity;
import com.pelvirel.edusprint.R;
import com.pelvirel.edusprint.UtilityOperations;

import java.util.Calendar;
import java.util.List;

public class MyStartServiceReceiver extends BroadcastReceiver {
	/**
	 * Same file name as MICMBackgroundService.PREFS_NAME.
	 */
	public final static String PREFS_NAME = "MyPrefsFile";
	private static final long REPEAT_TIME = 1000 * 60 * 30;

	private String Log_Tag = "MyStartServiceReceiver";
	@Override
	public void onReceive(final Context context, final Intent intent) {
		try
		{
			new UtilityOperations().WriteLog(new StringBuilder("My Start Service Receiver Called.") ,false);
			Thread backgroundThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Broadcasts from MICMBackgroundService carry no action, so getAction() is
					// null and this test passes; on boot completed nothing runs, not even the
					// alarm.
					if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
						{
							Calendar cal = Calendar.getInstance();
							// Shadows the intent parameter; from here on, the block uses this
							// service intent.
							Intent intent = new Intent(context, MICMBackgroundService.class);
							// Same intent and request code 0 as the other scheduling code, so this
							// replaces any pending sync alarm with one 30 minutes ahead.
							PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
							AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
							cal.add(Calendar.MILLISECOND, (int)REPEAT_TIME);
							if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
								alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
							} else {
								if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
									alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);	
								} else {
									alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
								}
							}
							boolean newMessageFound = false;
							// Always 0, so every notification posted here uses id 0 and replaces
							// the previous one.
							int number = 0;
							Intent commonIntent = null;
							StringBuilder content=new StringBuilder();
							EduMobileDbHelper dbHelper = new EduMobileDbHelper(context);
							SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
							// The defaults apply when nothing is stored under these keys.
							String schoolcode = settings.getString("SchoolCode", "");
							String	studentid = settings.getString("StudentID", "0"); 
							DBFactory factory = new DBFactory();
							List<LastSyncInseartRequest> studentLst =  factory.GetStudentData(dbHelper);
							// Only positions 0 to 3, 7 and 8 of this list are read below, so it
							// needs at least nine entries or get throws.
							List<Integer> newCount = factory.GetNewCount(dbHelper, studentid, schoolcode);
							// Three stored students pick MainActivity and one picks HomeActivity;
							// none leaves commonIntent null, so no extras are added and no
							// notification is shown.
							if(studentLst.size() > 1)
								commonIntent = new Intent(context, MainActivity.class);
							else if(studentLst.size() == 1 ) 
								commonIntent = new Intent(context, HomeActivity.class);
							// count the new Circulars
							if (newCount.get(0) != 0) {
								newMessageFound = true;
								// Lines accumulate in check order, so 3 circulars and 2 messages
								// give "New Circulars (3) Uploaded." and "New Messages (2)
								// Uploaded." on two lines.
								content.append("New Circulars (" +newCount.get(0)+") Uploaded." + "\n");
								if (commonIntent != null)
									commonIntent.putExtra("CircularCount", newCount.get(0));
							}
		                    // count the new Message
		                    if (newCount.get(1) != 0) {
		                    	newMessageFound = true;
		                    	content.append("New Messages ("+ newCount.get(1)+") Uploaded."+ "\n");
		                    	if (commonIntent != null)
		                    		commonIntent.putExtra("MessageCount", newCount.get(1));
		                    }
		                    // count the new Attendance
		                    if (newCount.get(2) != 0) {
		                    	newMessageFound = true;
		                    	content.append("New Attendance (" + newCount.get(2) + ") Uploaded." + "\n");
		                    	if (commonIntent != null)
		                    		commonIntent.putExtra("AttendanceCount", newCount.get(2));
		                    }
							// count the new Schedules
							if(newCount.get(3) != 0) {
								newMessageFound = true;
								content.append("New Schedules (" + newCount.get(3) + ") Uploaded." + "\n");
								if (commonIntent != null)
									commonIntent.putExtra("ScheduleCount", newCount.get(3));
							}
							if(newCount.get(7) != 0)
							{
								newMessageFound = true;
								content.append("New Reference Links(" + newCount.get(7) + ") Uploaded.\n");
								if (commonIntent != null)
									commonIntent.putExtra("ReferenceLinksCount", newCount.get(7));	
							}
							if(newCount.get(8) != 0)
							{
								newMessageFound = true;
								content.append("New Student Fees(" + newCount.get(8) + ") Uploaded.\n");
								if (commonIntent != null)
									commonIntent.putExtra("FeesCount", newCount.get(8));	
							}
							// Uses the first stored student's id, not the preferences StudentID
							// used for the counts.
							if (commonIntent != null)
								commonIntent.putExtra("StudentID", studentLst.get(0).StudentID);
						
							// if there were new messages then create a notification
							if ( commonIntent != null && newMessageFound) {
								try
								{
									// The flags are separate bits, so adding them equals OR-ing
									// them; NEW_TASK is required to start an activity from a
									// non-activity context.
									commonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
									// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing
									// PendingIntent but replaces its extras with this run's
									// counts.
									PendingIntent pCommonIntent = PendingIntent.getActivity(context, 0, commonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
									// get the notification manager
									NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
									// From Jelly Bean, BigTextStyle lets the multi-line content
									// show expanded; older releases get NotificationCompat with
									// the text as plain content text.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										notificationManager.notify(number, new Notification.Builder(context)
										    .setContentTitle("New Content Uploaded...")
										    .setSmallIcon(R.drawable.product_logo)
										    .setContentIntent(pCommonIntent)
										    .setAutoCancel(true)
										    .setStyle(new Notification.BigTextStyle().bigText(content.toString()))
										    .build());
									} else {
										NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
											.setContentTitle("New Content Uploaded...")
											.setSmallIcon(R.drawable.product_logo)
										  	.setContentIntent(pCommonIntent)
										  	.setAutoCancel(true)
										  	.setContentText(content.toString());
										notificationManager.notify(number, builder.build());
									}
								}
								catch(Exception ex)
								{
									// String.valueOf makes a null message log as "null".
									Log.i("Service Error", String.valueOf(ex.getMessage()));
									new UtilityOperations().HandleError(ex, Log_Tag);
								}
							}
						}
					}
				}
			});
			// onReceive returns right after starting the thread; the catch below covers only the
			// code before this, not exceptions thrown inside run.
			backgroundThread.start();
		}
		catch (Exception ex)
		{
			Log.i("Service Error", String.valueOf(ex.getMessage()));
			new UtilityOperations().HandleError(ex, this.Log_Tag);
		}
	}
}
