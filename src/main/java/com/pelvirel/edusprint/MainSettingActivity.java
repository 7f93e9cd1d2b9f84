/*
 * Shows a settings screen whose buttons act on the students stored in the local database: opening
 * more settings, promoting classes, clearing data or logging out, and running a manual sync. Each
 * handler first reads the stored students through DBFactory. The network actions then check the
 * current connection against the "wifisetting" preference, where "0" allows only Wi-Fi and "1"
 * allows Wi-Fi or mobile data. Results are reported by toast or by a dialog built from the
 * custom_message layout. studentData and islogout are fields shared between a click and the
 * confirm dialog it opens.
 */
package com.pelvirel.edusprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.receiver.MyStartServiceReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class MainSettingActivity extends ActionBarActivity {
	private static final int RESULT_SETTINGS = 1;
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Static, so every instance of this activity shares these flags. They are written only by
	 * updateConnectionFlags, which each network button calls just before its check.
	 */
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	private static boolean resultflag = false;
	/**
	 * Each handler refills this before use, and the dialog's Yes handler reads whatever list was
	 * stored last.
	 */
	List<LastSyncInseartRequest> studentData;
	/**
	 * Set when the confirm dialog opens and read when Yes is pressed, so the Yes handler knows
	 * whether to log out as well as delete.
	 */
	boolean islogout = false;

	/**
	 * Created during field initialization with the activity as its context, before onCreate runs.
	 */
	EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
	DBFactory factory = new DBFactory();
	private String Log_Tag = "MainSettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_setting);
		Button btnwhitelist = (Button) findViewById(R.id.btnwhitelist);
		btnwhitelist.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			btnwhitelist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}else{
			btnwhitelist.setVisibility(View.GONE);
		}

		// Button Settings
		Button btnothersetting = (Button) findViewById(R.id.btnothersetting);
		btnothersetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						SettingsActivity.class);
				startActivityForResult(i, RESULT_SETTINGS);

			}
		});

		// Button ClessPromotion
		Button btnclasspromotion = (Button) findViewById(R.id.btnclasspromotion);
		btnclasspromotion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int result = 0;
				try {

					// An empty list means no student is stored, and that case is treated as not
					// logged in.
					studentData = factory.GetStudentData(dbHelper);

					if (studentData.size() < 1) {
						Toast.makeText(getApplicationContext(),
								"You Are Not Login, Login First",
								Toast.LENGTH_SHORT).show();
					} else {
						// Read once before the loop and written back to Grade after it, even when
						// no class changed.
						String classname = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("Grade", "");
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

						final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						final String wifisetting = appSharedPrefs.getString("wifisetting", "NULL");
						updateConnectionFlags();

						// Example: with wifisetting "0" and only mobile data active, the check
						// fails, while "1" with mobile data passes. The default "NULL", used when
						// the preference was never set, fails both tests and shows the dialog.
						if ((wifisetting.equals("0") && wifiConnected) || (wifisetting.equals("1") && (wifiConnected || mobileConnected))) {

							SelectModelBuilder modelBuilder = new SelectModelBuilder();
							for (LastSyncInseartRequest student : studentData) {
								// Reset for each student, so a toast appears only for an update
								// made for this student.
								result = 0;
								// Looks up the student's current class by school code and student
								// ID. Null leaves that student's row unchanged.
								LastSyncInseartRequest data = modelBuilder.GetStudentClassNameFromStudentID(student.SchoolCode, student.StudentID);
								if (data != null) {
									 result = factory.UpdateClassByStudentID(dbHelper,
											 data.StudentID, student.SchoolCode, data.ClassName);
									// The StudentID stored in MyPrefsFile marks the student whose
									// class goes into the Grade preference.
									if (student.StudentID.equals(settings.getString("StudentID", "")))
										classname = data.ClassName;
								}

								// The toast shows for each student whose class was updated.
								if (result > 0) {
									Toast.makeText(getApplicationContext(),
											"Class Promotion Done", Toast.LENGTH_SHORT).show();
								}
							}

							// Grade gets the new class of the current student. If no data came
							// for that student, it keeps its stored value.
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("Grade", classname);
							editor.commit();
						}else {
							String message = "WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings";
							showDialogMessage(message);
						}
					}
				} catch (InterruptedException ex) {
					// Lookup errors are only logged, and Grade is not written in that case.
					new UtilityOperations().HandleError(ex, Log_Tag);
				} catch (ExecutionException ex) {
					new UtilityOperations().HandleError(ex, Log_Tag);
				}

			}
		});

		// Button ClearData
		Button btnclearButton = (Button) findViewById(R.id.btncleardata);

		btnclearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialogForDataDelete("Confirm",
						"Do You Want to DELETE All Data?", false);

			}
		});

		// Button LogOut
		Button btnlogout = (Button) findViewById(R.id.btnlogout);
		btnlogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					alertDialogForDataDelete("Confirm",
							"Do You Want to LogOut?", true);
				} catch (Exception ex) {
					new UtilityOperations().HandleError(ex, Log_Tag);
				}
			}
		});

		// Manually Sync
		Button btnmanuallysync = (Button) findViewById(R.id.btnmanualsync);
		btnmanuallysync.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Read before the connection check, so an empty table shows the login toast
					// whatever the network state.
					studentData = factory.GetStudentData(dbHelper);

					final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					final String wifisetting = appSharedPrefs.getString("wifisetting", "NULL");
					updateConnectionFlags();

					if (studentData.size() < 1) {
						Toast.makeText(getApplicationContext(),
								"You Are Not Login, Login First",
								Toast.LENGTH_SHORT).show();
					} else {

						if (studentData.size() > 0) {
							if ((wifisetting.equals("0") && wifiConnected) || (wifisetting.equals("1") && (wifiConnected || mobileConnected))) {

								SelectModelBuilder modelBuilder = new SelectModelBuilder();
								List<MCampusSchoolSync> listSchoolSync = null;
								List<SchoolSyncRequest> requestList = new ArrayList<SchoolSyncRequest>();
								try
								{
									for (LastSyncInseartRequest student : studentData) {

										SchoolSyncRequest request = new SchoolSyncRequest();
										request.StudentID = student.StudentID;
										request.SchoolCode = student.SchoolCode;
										request.SyncDateTime = student.LastSyncTime;

										requestList.add(request);
									}

									// A failure here is only logged. listSchoolSync stays null,
									// and the failure dialog is shown below.
									listSchoolSync = modelBuilder
											.GetCampusData(studentData);
								} catch (InterruptedException ex) {
									new UtilityOperations().HandleError(ex, Log_Tag);
								} catch (ExecutionException ex) {
									new UtilityOperations().HandleError(ex, Log_Tag);
								} catch (JSONException ex) {
									new UtilityOperations().HandleError(ex, Log_Tag);
								} catch (Exception ex){

									new UtilityOperations().HandleError(ex, Log_Tag);
								}
								// newDataFound is set again for each school, so only schools
								// with new entries are inserted.
								boolean newDataFound = false;
								// A non-null but empty list skips all inserts and still reports
								// success below.
								if (listSchoolSync != null && listSchoolSync.size() > 0) {
									for (MCampusSchoolSync school : listSchoolSync) {
										newDataFound = false;
										// Schools with no student list are skipped.
										if (school.SchoolStudentList != null) {
											// Stops at the first student with any non-empty list.
											// StudentFeesList is not among the lists checked, so
											// new fees alone do not trigger an insert.
											for (SchoolStudent student : school.SchoolStudentList)
											{
												if(student.StudentAttendanceList.size() > 0)
												{//New Data
													newDataFound = true;
													break;
												}
												if(student.StudentCircularsList.size() > 0)
												{
													newDataFound = true;
													break;
												}
												if(student.StudentMessengerList.size() > 0)
												{
													newDataFound = true;
													break;
												}
												if(student.StudentScheduleList.size() > 0)
												{
													newDataFound = true;
													break;
												}
												if(student.ReferenceLinksList.size() > 0)
												{
													newDataFound = true;
													break;
												}
											}
											if(newDataFound)
											{
												// Inserts the whole school's data with flag 1 and
												// then broadcasts. With several new schools, one
												// broadcast goes out per school.
												factory.InsertSyncData(dbHelper, school, 1);
												publishResults(listSchoolSync);
											}
										}
									}
								}
								// Shown when the fetch answered, whether or not anything new was
								// found; a failed fetch leaves listSchoolSync null.
								showDialogMessage(listSchoolSync == null ? "Data Sync Failed." : "Data Sync Successfully.");
							} else {
								String message = "WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings";
								showDialogMessage(message);
							}

						}

					}

				} catch (Exception ex) {
					new UtilityOperations().HandleError(ex, Log_Tag);
				}

			}

		});

	}

	/**
	 * Sends an explicit broadcast to MyStartServiceReceiver. The list argument is not put into the
	 * intent.
	 */
	private void publishResults(List<MCampusSchoolSync> listSchoolSync) {
		try {
			Intent intent = new Intent(this, MyStartServiceReceiver.class);
			sendBroadcast(intent);
		} catch (Exception ex) {
			new UtilityOperations().HandleError(ex, Log_Tag);
		}
	}

	/**
	 * Opens a Yes/No dialog and returns at once, before the user answers, so all the work happens
	 * in the Yes handler. With isLogout true, it also clears MyPrefsFile, deletes the student rows
	 * and opens MainActivity. With false, it deletes only sync data and cached files.
	 */
	private boolean alertDialogForDataDelete(String Title, String Messege,
			Boolean isLogout) {
		try {
			islogout = isLogout;
			studentData = factory.GetStudentData(dbHelper);

			new AlertDialog.Builder(this)
					.setTitle(Title)
					.setMessage(Messege)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {

										// Preferences are cleared before the empty check, so a
										// logout clears them even when no student is stored.
										if (islogout) {
											SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
											SharedPreferences.Editor editor = prefs.edit();

											editor.clear();
											editor.commit();
										}
										UtilityOperations operations = new UtilityOperations();

										if (studentData.size() < 1) {
											Toast.makeText(
													getApplicationContext(),
													"You Are Not Login, Login First",
													Toast.LENGTH_SHORT).show();

										} else {
											// The cache folder is named after the first student's
											// school code only.
											String schoolCode = studentData.get(0).SchoolCode;
											for (LastSyncInseartRequest student : studentData) {
												if (islogout)
													factory.DeleteStudentData(dbHelper);

												factory.DeleteSyncData(
														dbHelper,
														student.StudentID);
											}

											File cacheDir = null;
											// Uses external storage when it is mounted and the
											// app's internal files directory otherwise. For
											// example, school code S1 maps to a folder named S1
											// under whichever root is chosen.
											if (android.os.Environment
													.getExternalStorageState()
													.equals(android.os.Environment.MEDIA_MOUNTED))
												cacheDir = new File(android.os.Environment
														.getExternalStorageDirectory(),
														schoolCode);
											else
												cacheDir = new File(
														getFilesDir(),
														schoolCode);

											// DeleteFileRecursive runs only when the folder
											// exists.
											if (operations
													.CheckifFileExists(cacheDir
															.getPath())) {
												operations
														.DeleteFileRecursive(
																cacheDir,
																schoolCode);
											}

											if (islogout) {
												Toast.makeText(
														getApplicationContext(),
														"Loged Out",
														Toast.LENGTH_SHORT)
														.show();

												Intent intent = new Intent(
														getApplicationContext(),
														MainActivity.class);
												// Starts MainActivity on top of this one. This
												// activity is not finished here.
												startActivity(intent);
											} else
												Toast.makeText(
														getApplicationContext(),
														"All Data Deleted",
														Toast.LENGTH_SHORT)
														.show();
										}
									} catch (Exception ex) {
										new UtilityOperations().HandleError(ex,
												Log_Tag);
									}
								}
							})
					.setNegativeButton(android.R.string.no, null).show();

			return resultflag;
		} catch (Exception ex) {
			new UtilityOperations().HandleError(ex, Log_Tag);
			return false;
		}
	}


	/**
	 * Puts the message in the textViewDate view of custom_message and adds one OK button that
	 * closes the dialog. Errors while building the dialog are only logged.
	 */
	private void showDialogMessage(String message) {
		try {
			final View myView = View.inflate(this, R.layout.custom_message, null);
			TextView textViewMessage = (TextView) myView.findViewById(R.id.textViewDate);
			textViewMessage.setText(message);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setView(myView);
			dialog.setNeutralButton(R.string.OK_Text, new DialogInterface.OnClickListener() {
				@Override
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
	 * Looks only at the active network. With Wi-Fi active, wifiConnected is true and
	 * mobileConnected is false even if mobile data is also on. If an exception is thrown, both
	 * flags keep their previous values.
	 */
	public void updateConnectionFlags(){
		try
		{
			ConnectivityManager connMgr = (ConnectivityManager)
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			if (activeInfo != null && activeInfo.isConnected()) {
				wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
				mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			}else {
				wifiConnected = false;
				mobileConnected = false;
			}
		}catch (Exception ex)
		{
			new UtilityOperations().HandleError(ex, Log_Tag);
		}
	}

}
