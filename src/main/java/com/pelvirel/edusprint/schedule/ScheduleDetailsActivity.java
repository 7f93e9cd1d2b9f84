/*
 * Shows the current student's schedule in a grid, lets the user search the titles, and opens or
 * downloads a row's attached file. onCreate picks the student from preferences or from the
 * launching intent, loads the rows through DBFactory, and sets up GridViewScheduleCustomAdapter
 * along with a click listener that turns the row's "id_path" text into a local file path. A file
 * that is already on disk opens at once through showPdf; otherwise DownloadAsyncTask starts when
 * the network matches the download preference. Progress, cancel, error and completion reach
 * activityHandler as AndroidFileDownloader message codes, which share the single progressDialog
 * field and finish by calling showPdf.
 */
package com.pelvirel.edusprint.schedule;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelvirel.edusprint.AndroidFileDownloader;
import com.pelvirel.edusprint.BaseActivity;
import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.DownloadAsyncTask;
import com.pelvirel.edusprint.LastSyncInseartRequest;
import com.pelvirel.edusprint.R;
import com.pelvirel.edusprint.UtilityOperations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailsActivity extends AppCompatActivity implements BaseActivity {

	/**
	 * These flags are static, so all instances share them; updateConnectionFlags refreshes them
	 * just before each download decision.
	 */
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	private String selectedFileName;
	/**
	 * At most one progress dialog is kept; dismissCurrentProgressDialog closes it and clears this
	 * field before a new one is made.
	 */
	private ProgressDialog progressDialog;
	TextView textProgress;
	ProgressBar progress;
	/**
	 * Holds the encoded URL of the last clicked row; showPdf takes the file extension from it.
	 */
	private String url;
	private DownloadAsyncTask task = null;
	EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
	DBFactory factory = new DBFactory();
	private Thread downloaderThread;
	UtilityOperations utilityOperations = new UtilityOperations();
	public static final String PREFS_NAME = "MyPrefsFile";
	GridViewScheduleCustomAdapter adapter;
	private String Log_Tag = "ScheduleDetails";
	ArrayList<LastSyncInseartRequest> studentData;
	List<MA_GetStudentScheduleResult> listSchedule;
	GridView listView;
	private ScheduleDetailsActivity thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_details);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		thisActivity = this;
		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		// The student id defaults to "0" when no preference is stored.
		String studentId = settings.getString("StudentID", "0");
		String schoolCode = settings.getString("SchoolCode", "");
		String Grade = settings.getString("Grade", "");
		String studentName = settings.getString("StudentName", "");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.micmlogo3);
		TextView textViewStudent = (TextView) findViewById(R.id.TextViewStudent);
		textViewStudent.setText(studentName + " [" + Grade + "]");
		Bundle bundle = getIntent().getExtras();
		// A non-empty StudentID extra in the launching intent takes the place of the stored one.
		if(bundle != null && bundle.containsKey("StudentID"))
		{
			String studentID = bundle.getString("StudentID");
			if(!"".equals(studentID))studentId = studentID;
		}
		// Get schedule data
		listSchedule = factory.GetScheduleByStudentID(dbHelper, studentId,
				schoolCode);

		// When there are rows, the custom adapter and click handling are set up; otherwise adapter
		// stays null, which the search listener checks.
		if (listSchedule.size() > 0) {

			adapter = new GridViewScheduleCustomAdapter(this,
					android.R.layout.simple_list_item_1, listSchedule);
			listView = (GridView) findViewById(R.id.gridView1);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					final File localFile;
					task = new DownloadAsyncTask(thisActivity);
					TextView urlText = (TextView) view
							.findViewById(R.id.textViewURL);

					String completeURL = (String) urlText.getText();
					String scheduleID = completeURL.substring(0,
							completeURL.indexOf("_"));

					url = completeURL.substring(completeURL.indexOf("_") + 1);
					// A row without a file does nothing, as in the other sections.
					if (url.equals("null") || url.isEmpty()) return;

					// Spaces become %20, so the example url ends in "My%20File.pdf", and that
					// encoded name is also used as the stored file name.
					url = url.replaceAll(" ", "%20");
					url = url.replaceAll("'", "'");
					selectedFileName = url.substring(url
							.lastIndexOf('/') + 1);

					String schoolCode = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
							.getString("SchoolCode", "");
					// With school code "ABC" the example gives "/ABC/42_S_My%20File.pdf": files
					// sit in a folder for each school, and the schedule id keeps files with the
					// same name apart.
					String fileName = "/" + schoolCode + "/" + scheduleID
							+ "_S_" + selectedFileName;

					// External storage is used only when it is mounted; otherwise the file goes
					// under the app's private files directory, where mkdir creates just the school
					// folder.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File schoolFolder = new File(
								Environment.getExternalStorageDirectory(),
								schoolCode);
						if (!schoolFolder.exists())
							schoolFolder.mkdirs();
						localFile = new File(
								Environment.getExternalStorageDirectory(),
								fileName);
					} else {
						File schoolFolder = new File(getFilesDir(), schoolCode);
						if (!schoolFolder.exists()) {
							schoolFolder.mkdir();
						}

						localFile = new File(getFilesDir(), fileName);

					}

					// A file already on disk opens without a second download.
					if (utilityOperations.CheckifFileExists(localFile
							.getPath()) == false) {

						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						String wifisetting = prefs.getString("wifisetting",
								"NULL");

						updateConnectionFlags();
						// Preference "0" allows downloads only on Wi-Fi, and "1" allows Wi-Fi or
						// mobile data; any other value, including the "NULL" default when unset,
						// leads to the message dialog.
						if ((wifisetting.equals("0") && wifiConnected)
								|| (wifisetting.equals("1") && (wifiConnected || mobileConnected))) {

							// Passes the encoded url, the school code and the target path to the
							// download task, which is created anew with this activity on each
							// click.
							task.execute(url, schoolCode, localFile.getPath());

						} else {
							String message="WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings";
							showDialogMessage(message);

						}
					} else {

						showPdf(localFile.getPath());

					}
				}

			});

		} else if (listSchedule.size() == 0) {

			// An empty schedule shows a single "No Data Found" row through a plain adapter, with
			// no click handling.
			ArrayList<String> list = new ArrayList<String>();
			list.add("No Data Found");

			listView = (GridView) findViewById(R.id.gridView1);
			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, list));
		}

		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session for this screen; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Pairs with the registration made in onResume.
		unregisterReceiver(broadcast);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final IntentFilter intentFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Listens for DownloadManager completion broadcasts while the screen is in front; the
		// receiver below has an empty onReceive.
		registerReceiver(broadcast, intentFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		try {
			// The search view is set up only from API level HONEYCOMB_MR1 upward; older devices
			// still get true returned but no search handling.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) 
			{
				getMenuInflater().inflate(R.menu.schedule_details, menu);
				
				final MenuItem item = menu.findItem(R.id.scheduledetail_search);
				SearchView searchView = (SearchView) item.getActionView();
				searchView.setQueryHint("Type something...");
				searchView
						.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
							@Override
							public boolean onQueryTextChange(String newText) {
								// no adapter when the schedule list is empty
								if (adapter != null) {
									// Each keystroke filters again; the adapter keeps every row
									// and only highlights matches in the titles.
									adapter.getFilter().filter(newText);
								}
								
								return false;
							}

							@Override
							public boolean onQueryTextSubmit(String query) {
								return false;
							}

						});

			}
			// If an exception is thrown before this line, false is returned and the menu is not
			// shown.
			result = true;
		} catch (Exception ex) {
			new UtilityOperations().HandleError(ex, Log_Tag);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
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
			View rootView = inflater.inflate(
					R.layout.fragment_schedule_details, container, false);
			return rootView;
		}

	}
	BroadcastReceiver broadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};
	/**
	 * Returns activityHandler, whose cases below react to the AndroidFileDownloader message codes.
	 */
	@Override
	public Handler getHandler() {
		return activityHandler;
	}
	
	// handles messages from download task
	public Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AndroidFileDownloader.MESSAGE_DOWNLOAD_STARTED: {
				// msg.obj is the name of the file being downloaded
				if (msg.obj != null && msg.obj instanceof String) {
					try {
						String fileName = (String) msg.obj;
						String pdMsg = "Download Started";
						// arg1 becomes the bar's maximum, and later MESSAGE_UPDATE_PROGRESS_BAR
						// messages set the position within it.
						int max = msg.arg1;

						pdMsg = pdMsg + " " + fileName;
						String title = "Download Started";
						// Show progress bar for download

						dismissCurrentProgressDialog();

						progressDialog = new ProgressDialog(ScheduleDetailsActivity.this);
						progressDialog.setTitle(title);
						progressDialog.setMessage(pdMsg);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setProgress(0);
						progressDialog.setMax(max);
						// add cancel to progress bar
						Message newMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);

						progressDialog.setCancelMessage(newMsg);
						progressDialog.setCancelable(true);

						progressDialog.show();
					} catch (Exception ex) {
						new UtilityOperations().HandleError(ex, Log_Tag);
					}

				}// END if msg.obj != null
			}
				break;

			case AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED: {

				// interrupt the downloader thread.
				if (downloaderThread != null) {
					downloaderThread.interrupt();
				}
				dismissCurrentProgressDialog();
				utilityOperations.displayMessage(getApplicationContext(),
						"Download Cancelled");

			}
				break;
			case AndroidFileDownloader.MESSAGE_UPDATE_PROGRESS_BAR: {
				// get progress value from arg1
				if (progressDialog != null) {
					int progress = msg.arg1;
					progressDialog.setProgress(progress);
				}
			}
				break;
			case AndroidFileDownloader.MESSAGE_CONNECTING_STARTED: {
				// get url to download from the msg.obj
				if (msg.obj != null && msg.obj instanceof String) {
					String url = (String) msg.obj;
					String text = "";
					if (url.length() > 16) {
						text = url.substring(0, 15);
						text = text + "...";
					}
					// Show progress bar for download

					dismissCurrentProgressDialog();

					// Connecting shows an indeterminate spinner, which is replaced by the
					// horizontal bar when MESSAGE_DOWNLOAD_STARTED arrives.
					progressDialog = new ProgressDialog(ScheduleDetailsActivity.this);
					progressDialog.setTitle("Connectiong");
					progressDialog.setMessage("Connectiong");
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setIndeterminate(true);
					// add cancel to progress bar
					Message newMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);

					progressDialog.setCancelMessage(newMsg);

					progressDialog.show();

				}
			}
				break;
			case AndroidFileDownloader.MESSAGE_DOWNLOAD_COMPLETE: {
				// Show Download Complete
				dismissCurrentProgressDialog();
				utilityOperations.displayMessage(getApplicationContext(),
						"Download Complete");

				String filePath=null;
				// get the downloaded file path
				if (msg.obj != null && msg.obj instanceof String) {
					filePath = (String) msg.obj;
				}
				// The download task's own dialog is also closed before the file is opened.
				if (task.dialog.isShowing()) {
					task.dialog.dismiss();
				}
				showPdf(filePath);
			}
				break;
			case AndroidFileDownloader.MESSAGE_ENCOUNTERED_ERROR: {
				// get message to display
				if (msg.obj != null && msg.obj instanceof String) {
					// The error text comes in obj and is shown after the progress dialog closes.
					String message = (String) msg.obj;
					dismissCurrentProgressDialog();
					utilityOperations.displayMessage(getApplicationContext(),
							message);
				}
			}
				break;	
			}
		}
	};// END activityHandler define
	private void dismissCurrentProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.hide();
				progressDialog.dismiss();
				// Clearing the field lets the update case ignore later progress messages and lets
				// the next dialog start fresh.
				progressDialog = null;
			}
		} catch (Exception ex) {
			new UtilityOperations().HandleError(ex, Log_Tag);
		}
	}
	private void showDialogMessage(String message) {
		try {
			// The message goes into the custom_message layout's textViewDate view, and the OK
			// button only closes the dialog.
			View myView = View.inflate(this, R.layout.custom_message, null);

			TextView textViewMessage = (TextView) myView
					.findViewById(R.id.textViewDate);
			textViewMessage.setText(message);

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setNeutralButton(R.string.OK_Text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dialog.setView(myView);
			dialog.setTitle("");
			AlertDialog alert = dialog.create();
			alert.show();

		} catch (Exception ex) {
			new UtilityOperations().HandleError(ex, Log_Tag);
		}
	}
	private void showPdf(String filePath) {
		try {
			if (utilityOperations.CheckifFileExists(filePath)) {
				
				File pdfFile = new File(filePath);
				// The MIME type comes from the extension of the url field, not from filePath:
				// ".../a.pdf" gives ".pdf", then "pdf" is looked up, so any file with a known
				// extension opens in a matching viewer.
				String ext = url.substring(url.lastIndexOf('.'));
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(pdfFile);
				
				MimeTypeMap mim = MimeTypeMap.getSingleton();
                String type = mim.getMimeTypeFromExtension(ext.substring(1));
                viewIntent.setDataAndType(uri, type);
				
				// Any exception here, such as no app for the type, goes to HandleError; a missing
				// file opens nothing.
				startActivity(viewIntent);
			}
		
		} catch (Exception ex) {
			new UtilityOperations().HandleError(ex, Log_Tag);
		}
	}
	private void updateConnectionFlags() {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			// Only the active network counts: with none, or with one that is not connected, both
			// flags are false, and any type other than Wi-Fi or mobile also leaves both false.
			if (activeInfo != null && activeInfo.isConnected()) {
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
