/*
 * Shows one student's reference links from the local database in a grid and opens a tapped link in
 * the browser. onCreate takes the student from preferences or the launching intent, loads the list
 * through DBFactory and installs either GridViewReferenceLinkCustomAdapter with a tap listener or
 * a one-row "No Data Found" list. The search box sends each keystroke to the adapter's filter,
 * which only highlights. activityHandler, exposed through getHandler, reacts to download messages
 * by updating or hiding progressDialog and opening a finished file, while a download-complete
 * receiver is registered in onResume and removed in onStop.
 */
package com.pelvirel.edusprint.referencelink;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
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
import android.widget.Toast;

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

public class ReferenceLinkDetails extends ActionBarActivity implements BaseActivity {

	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Static, so every instance shares them; updateConnectionFlags refreshes both before each
	 * check, and at most one is true because both come from the single active network's type.
	 */
	private static boolean wifiConnected = false;
	private static boolean mobileConnected = false;
	List<MA_GetReferenceLinkResult> listReferencelink;
	GridViewReferenceLinkCustomAdapter adapter;
	GridView listView;
	private ProgressDialog progressDialog;
	private DownloadAsyncTask task = null;
	private String url;
	private String completeURL;
	TextView textProgress;
	ProgressBar progress;
	EduMobileDbHelper dbHelper = new EduMobileDbHelper(this);
	DBFactory factory = new DBFactory();
	UtilityOperations utilityOperations = new UtilityOperations();
	ArrayList<LastSyncInseartRequest> studentData;
	private Thread downloaderThread;
	private String Log_Tag = "ReferenceLinkDetails";
	/**
	 * Registered in onResume and unregistered in onStop; its onReceive does nothing.
	 */
	BroadcastReceiver broadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Message codes come from AndroidFileDownloader; cases that read obj act only when it is a
	 * String.
	 */
	public Handler activityHandler = new Handler() {
		/*
		 * handleMessage() defines the operations to perform when the Handler
		 * receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the progress dialog; any exception goes to HandleError under Log_Tag.
			case AndroidFileDownloader.MESSAGE_DOWNLOAD_STARTED: {
				if (msg.obj != null && msg.obj instanceof String) {
					try {
					    dismissCurrentProgressDialog();
						Message newMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);
						Toast.makeText(getApplicationContext(), newMsg.toString(), Toast.LENGTH_SHORT);
					} catch (Exception ex) {
						// Also, report any run-time exception 
						UtilityOperations utilityOperations = new UtilityOperations();
						utilityOperations.HandleError(ex,Log_Tag);
					}
				}
				break;
			}
			// Payloads that are not Strings are ignored, so no error text is shown for them.
			case AndroidFileDownloader.MESSAGE_ENCOUNTERED_ERROR: {
				if ((msg.obj != null) && (msg.obj instanceof String)) {
					// Show the error text carried by the message
					String errorMessage = (String) msg.obj;
					dismissCurrentProgressDialog();
					utilityOperations.displayMessage(getApplicationContext(),errorMessage);
				}
				break;
			}
			// The progress dialog is hidden before the file is opened; fileName stays null when
			// obj carries no String.
			case AndroidFileDownloader.MESSAGE_DOWNLOAD_COMPLETE: {
				dismissCurrentProgressDialog();
				String fileName = null;
				if (msg.obj != null && msg.obj instanceof String) {
					fileName = (String) msg.obj;				
				}
				if (task.dialog.isShowing()) {
					task.dialog.dismiss();
				}
				showPdf(fileName);
				break;

			}
			case AndroidFileDownloader.MESSAGE_UPDATE_PROGRESS_BAR: {
				// If the progressDialog has been initialized, set
				// its progress value to the amount in the message's arg1.
				if (progressDialog != null) {
					int currentProgress = msg.arg1;
					progressDialog.setProgress(currentProgress);
				}
				break;

			}
			case AndroidFileDownloader.MESSAGE_CONNECTING_STARTED: {
				if ((msg.obj != null) && (msg.obj instanceof String)) {
					String url = (String) msg.obj;
					String tUrl = url;
					if (url.length() > 16) {
						tUrl = url.substring(0, 15);
						tUrl += "...";
					}
					dismissCurrentProgressDialog();
					Message newMsg = Message.obtain(this, AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED);
					Toast.makeText(getApplicationContext(), newMsg.toString(), Toast.LENGTH_SHORT);
				
				}
				break;
			}
			// Stops the downloader thread if one was stored, then hides the dialog and tells the
			// user.
			case AndroidFileDownloader.MESSAGE_DOWNLOAD_CANCELED: {
				if (downloaderThread != null) {
					downloaderThread.interrupt();
				}
				dismissCurrentProgressDialog();
				utilityOperations.displayMessage(getApplicationContext(),"Download Cancelled");
				break;

			}

			default:
				// When this is invoked, some other message was received.
				// Release the already-shown-progress dialog
				dismissCurrentProgressDialog();
			} // switch
		}
	};
	
	

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {			
			setContentView(R.layout.activity_reference_link_details);

		 
			// Adding the fragment only on first creation avoids a second copy on recreation, since
			// the fragment manager restores the first one.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, new PlaceholderFragment()).commit();
			}
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// Defaults apply when keys are absent: student "0" and empty school code, grade and
			// name.
			String studentId = settings.getString("StudentID", "0");
			String schoolCode = settings.getString("SchoolCode", "");
			String Grade = settings.getString("Grade", "");
			String studentName = settings.getString("StudentName", "");

			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setIcon(R.drawable.micmlogo3);

			TextView textViewStudent = (TextView) findViewById(R.id.TextViewStudent);
			textViewStudent.setText(studentName + " [" + Grade + "]");

			// Built once here; dismissCurrentProgressDialog later hides it rather than dismissing
			// it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("");
			progressDialog.setMessage("Downloading circular..");
			progressDialog.setIndeterminate(true);

			Bundle bundle = getIntent().getExtras();
			// A non-empty StudentID extra overrides the stored one; an empty extra keeps the
			// preference value.
			if (bundle != null) {
				if (bundle.containsKey("StudentID")) {
					String student = bundle.getString("StudentID");
					if (!"".equals(student)) {
						studentId = student;
					}
				}
			}
			listReferencelink = factory.GetReferenceLinksByStudentID(dbHelper,studentId,schoolCode);
			// With links, the custom adapter and tap handling are installed; with none, a plain
			// adapter shows one placeholder row and adapter stays null.
			if (listReferencelink.size() >0 ) {
				adapter = new GridViewReferenceLinkCustomAdapter(this,android.R.layout.simple_list_item_1,listReferencelink);
				listView = (GridView) (findViewById(R.id.gridView1));
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						
						try {
							// The link comes from the row's hidden textViewURL, which the adapter
							// fills with the raw URL or the href target pulled from an anchor.
							TextView txtView = ((TextView) view.findViewById(R.id.textViewURL));	
							
							completeURL = txtView.getText().toString();
							SharedPreferences sharedPref =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							// Preference gate: "0" allows Wi-Fi only, "1" allows Wi-Fi or mobile
							// data, and any other value, including the "NULL" default, leads to
							// the warning dialog.
							String wifisetting = sharedPref.getString("wifisetting", "NULL");
							// Check internet connection is available
													
							updateConnectionFlags();
							if ((wifisetting.equals("0") && wifiConnected) 			    
									|| (wifisetting.equals("1") && (wifiConnected || mobileConnected))) {
								
								
								  if (!completeURL.startsWith("https://") && !completeURL.startsWith("http://")){
								
									  completeURL = "http://" + completeURL;
								  }
								   			
								   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(completeURL));
								    startActivity(browserIntent);
									
								} 
							else {							
								showDialogMessage("WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings");
							}

						} catch (Exception ex) {
							UtilityOperations utilityOperations = new UtilityOperations();
							utilityOperations.HandleError(ex,Log_Tag);							
						}
					}
				}); 
				
			} else if (listReferencelink.size() == 0) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("No Data Found");
				listView = (GridView) (findViewById(R.id.gridView1));
				listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, list));
			}
		} catch (Exception ex) {
			UtilityOperations utilityOperations = new UtilityOperations();
			utilityOperations.HandleError(ex,Log_Tag);
		}
	}
	 @Override
	    protected void onStart() {
	        super.onStart();
	        // Analytics session opened here and closed in onStop.
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    }
		
	 @Override
	    protected void onStop() {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	        // Pairs with the registerReceiver call in onResume.
	        this.unregisterReceiver(broadcast);
	    }
 
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Listens for the system download-complete broadcast from each resume until the next
	        // stop.
	        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	        registerReceiver(broadcast, intentFilter); 
	 }	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		try {
			// The search view is set up only on API 12 and above; older devices still get true,
			// with no menu inflated.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			 {
			getMenuInflater().inflate(R.menu.circular_details, menu);
			MenuItem menuItem = menu.findItem(R.id.circular_search);
			SearchView searchView = (SearchView) menuItem.getActionView();

			searchView.setQueryHint("Type something...");

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// In here you can find the values of the letters written in
					// EditText field. adapter is set only when links exist.
					if (adapter != null)
						adapter.getFilter().filter(newText);
					// Returning false leaves the search view's default handling in place after the
					// filter runs.
					return false;
				}
			});

			}
			result = true;
		} catch (Exception ex) {
			UtilityOperations utilityOperations = new UtilityOperations();
			utilityOperations.HandleError(ex,Log_Tag);
			result = false;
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
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Handler getHandler() {
		// Exposes activityHandler through the BaseActivity interface.
		return activityHandler;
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
			View rootView = inflater.inflate(R.layout.fragment_circular_details, container, false);			
			return rootView;
		}
	}
	
		/**
		 * Opens the file only when CheckifFileExists accepts its path. The extension is taken from
		 * url, not fileName, as everything from the last dot: a url ending in report.pdf gives
		 * ".pdf", and dropping the dot leaves "pdf" for the MIME lookup. A url without a dot gives
		 * lastIndexOf -1, so substring throws and the catch passes it to HandleError.
		 */
		private void showPdf(String fileName){
			try {
				if(utilityOperations.CheckifFileExists(fileName)){
				File file = new File(fileName);	
				String ext=url.substring(url.lastIndexOf(".")); 
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);					
				MimeTypeMap mim = MimeTypeMap.getSingleton();
				String type= mim.getMimeTypeFromExtension(ext.substring(1));
				viewIntent.setDataAndType(uri, type);
				startActivity(viewIntent);
				}	
				
				}catch(Exception ex){
					UtilityOperations utilityOperations = new UtilityOperations();
					utilityOperations.HandleError(ex,Log_Tag);
				} 
			
		}

		/**
		 * No active network, or one not connected, clears both flags; otherwise each flag is true
		 * only for its own network type, so other types such as ethernet leave both false.
		 */
		private void updateConnectionFlags() {
			ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			if (activeInfo != null && activeInfo.isConnected()) {
				wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
				mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			} else {
				wifiConnected = false;
				mobileConnected = false;
			}
			
		}	
	
		/**
		 * Uses hide(), which keeps the single dialog built in onCreate for later use, instead of
		 * dismiss().
		 */
		private void dismissCurrentProgressDialog() {
			if (progressDialog != null) {
				progressDialog.hide();
			}
		}
		/**
		 * Places message in the textViewDate view of the custom_message layout; the OK button just
		 * cancels the dialog.
		 */
		private void showDialogMessage(String message){			 
		    View myView = View.inflate(this, R.layout.custom_message, null);
			TextView textViewMessage = (TextView)myView.findViewById(R.id.textViewDate);			
			textViewMessage.setText(message);			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(myView);
			builder.setNeutralButton(R.string.OK_Text,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});		
			builder.setTitle("");
			AlertDialog alert = builder.create();
			alert.show();
		}
}
