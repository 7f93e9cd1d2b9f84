/*
 * Each start command runs one sync pass on a worker thread. updateConnectionFlags refreshes the
 * static network flags, then the stored students are read and GetCampusData fetches campus items.
 * Each item holding any new attendance, circulars, messages, schedules, reference links or fees is
 * saved and announced by a broadcast to MyStartServiceReceiver. The static flags and the
 * studentData field are written during the pass and read later in it, so updateConnectionFlags
 * must run before the flags are checked. Whatever happens in the pass, the finally block schedules
 * the next start of this service.
 */
package com.pelvirel.edusprint.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.MCampusSchoolSync;
import com.pelvirel.edusprint.SchoolStudent;
import com.pelvirel.edusprint.SchoolSyncRequest;
import com.pelvirel.edusprint.SelectModelBuilder;
import com.pelvirel.edusprint.UtilityOperations;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Runs a sync when started. If online, it fetches campus data for every stored student. If anything
 * new arrived, it saves it and broadcasts to MyStartServiceReceiver. Each run re-arms its own
 * 30-minute alarm.
 */
public class MICMBackgroundService extends Service {

	public static final String NOTIFICATION = "com.example.testapp.service.receiver";
	/**
	 * Same preferences file name as MyStartServiceReceiver.PREFS_NAME, which reads SchoolCode and
	 * StudentID from it.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Static, so shared by all instances and written only by updateConnectionFlags; at most one of
	 * the two is true, since an active network has a single type.
	 */
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	/**
	 * Replaced on each pass with the students read from the database.
	 */
	List<LastSyncInseartRequest> studentData;
	EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
	DBFactory factory = new DBFactory();
	
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes; this fits in an int, so the (int) cast in the
	 * finally block keeps the value.
	 */
	private static final long REPEAT_TIME = 1000 * 60 * 30;
	private String Log_Tag = "MICMBackgroundService";
	
	/**
	 * Returning null means clients cannot bind, so the service runs only through start commands.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The sync waits on the network, so it runs on its own thread, not on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SaveSyncDataOffline();
			}
		}).start();
		
		// START_STICKY asks the system to restart the service after it is killed; the restart
		// intent may be null, which does no harm since onStartCommand never reads it.
		return Service.START_STICKY;  
	}
	
	@SuppressLint("NewApi")
	private void SaveSyncDataOffline()
	{
		try
		{
			new UtilityOperations().WriteLog(new StringBuilder("MICM Background service Called.") ,false);
			// Must run before the check below so the flags reflect the current network rather than
			// the last pass.
			updateConnectionFlags();
			// Any other connected network type, such as ethernet, sets both flags false, so no
			// sync runs on it.
			if (wifiConnected || mobileConnected) {
				// Return All Student List
				studentData = factory.GetStudentData(dbHelper);
				// Check Student List Greater Then 0
				if (studentData.size() > 0) {
					// Build Request Student List
					List<SchoolSyncRequest> requestList = new ArrayList<SchoolSyncRequest>();
					
					SelectModelBuilder modelBuilder = new SelectModelBuilder();
					// Stays null if GetCampusData throws. The catches below log the error, and
					// the null check then skips all further work.
					List<MCampusSchoolSync> listSchoolSync = null;
					
					try {
						// Copies each student's id, school code and last sync time into
						// requestList; GetCampusData is then called with studentData itself.
						for (LastSyncInseartRequest student : studentData) {
							SchoolSyncRequest request = new SchoolSyncRequest();
							request.StudentID = student.StudentID;
							request.SchoolCode = student.SchoolCode;
							request.SyncDateTime = student.LastSyncTime;
							requestList.add(request);
						}
						listSchoolSync =  modelBuilder.GetCampusData(studentData);
						
					} catch (InterruptedException e) {
						new UtilityOperations().HandleError(e, this.Log_Tag);
					} catch (ExecutionException e) {
						new UtilityOperations().HandleError(e, this.Log_Tag);
					} catch (JSONException e) {
						new UtilityOperations().HandleError(e, this.Log_Tag);
					} catch (Exception ex) {
						new UtilityOperations().HandleError(ex, this.Log_Tag);
					}
					boolean newDataFound = false;
					if (listSchoolSync != null && listSchoolSync.size() > 0)
					{
						for (MCampusSchoolSync item : listSchoolSync)
						{
							// Reset for each item, so one item's new data does not cause the next
							// item to be saved.
							newDataFound = false;
							if(item.SchoolStudentList !=null)
							{
								for (SchoolStudent Student : item.SchoolStudentList)
								{
									// The first non-empty list, checked in the order attendance,
									// circulars, messenger, schedule, reference links, fees, marks
									// the item, and the break skips the remaining students. For
									// student A with all lists empty and student B with two
									// circulars, the loop ends at B with newDataFound true. A null
									// list here throws and ends the pass in the outer catch.
									if( Student.StudentAttendanceList.size() > 0)
									{
										newDataFound =true;
										break;
									}
									else if( Student.StudentCircularsList.size() > 0)
									{
										newDataFound =true;
										break;
									}
									else if( Student.StudentMessengerList.size() > 0)
									{
										newDataFound =true;
										break;
									}
									else if( Student.StudentScheduleList.size() > 0)
									{
										newDataFound =true;
										break;
									}
									else if( Student.ReferenceLinksList.size() > 0)
									{
										newDataFound =true;
										break;
									}
									else if( Student.StudentFeesList.size() > 0)
									{
										newDataFound =true;
										break;
									}	
								}
								if (newDataFound)
								{
									// Saves only items with new data; items whose lists are all
									// empty are not stored.
									factory.InsertSyncData(dbHelper, item,1);
									// Called once per saved item, so two items with new data send
									// two broadcasts in one pass.
									publishResults(listSchoolSync);	
								}
							}
						}
						
					}
				}
			} 
		}
		catch (Exception ex)
		{
			// Catches failures outside the fetch, such as the student read; the finally block
			// still runs afterwards.
			new UtilityOperations().HandleError(ex, this.Log_Tag);
		}
		finally
		{
			// Re-armed after every run, offline, with no students, or when the fetch fails, so the
			// sync goes on. The intent and request code 0 are the same each time, so each set
			// replaces the pending alarm rather than adding another.
			Calendar cal = Calendar.getInstance();
			Intent intent = new Intent(this, MICMBackgroundService.class);
			PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
			AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// The alarm time is now plus 30 minutes of wall-clock time.
			cal.add(Calendar.MILLISECOND, (int)REPEAT_TIME);
			// API 23+ uses setExactAndAllowWhileIdle so the alarm also fires in Doze, API 19-22
			// uses setExact, and older releases use set, which is exact there.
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
	}
	
	/**
	 * If getting the network info throws, the error is logged and both flags keep their values
	 * from the previous call.
	 */
	public void updateConnectionFlags() {
		try	{
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			if (activeInfo != null && activeInfo.isConnected()) {
				wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
				mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			} else {
				wifiConnected = false;
				mobileConnected = false;
			}
		}
		catch(Exception ex)
		{
			new UtilityOperations().HandleError(ex, this.Log_Tag);		
		}
	}
	
	private void publishResults(List<MCampusSchoolSync> listSchoolSync) {
		try
		{
			// Explicit intent with no action, so MyStartServiceReceiver sees a null action and
			// runs its alarm and notification path.
			Intent intent = new Intent(this, MyStartServiceReceiver.class);
			sendBroadcast(intent);
		}
		catch (Exception ex) {
			new UtilityOperations().HandleError(ex, this.Log_Tag);
		}
	}
}
