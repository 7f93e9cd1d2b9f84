/*
 * Shows a progress dialog on the given Context, then starts a FileDownloaderThread from the
 * background method. The download runs on that thread, so the task finishes right after starting
 * it.
 */
package com.pelvirel.edusprint;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class DownloadAsyncTask extends AsyncTask<String, Void, Boolean> {

	private String Log_Tag= "DownloadAsyncTask";
	public ProgressDialog dialog;
	private Context thisActivity;
	
	public DownloadAsyncTask(Context inActivity)
	{
		thisActivity= inActivity;
	}
	
	@Override
	protected void onPreExecute() 
	{
		dialog = new ProgressDialog(this.thisActivity);
        dialog.setMessage("Downloading...");
        dialog.show();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
	}

	@Override
	protected Boolean doInBackground(String... params) 
	{
		
		try
		{
			// params must be the URL, folder name and file path, in that order. If the Context
			// does not implement BaseActivity, the cast fails and is caught.
			FileDownloaderThread downloader = new FileDownloaderThread((BaseActivity)thisActivity,params[0],params[1],params[2]);
			downloader.start();
		}
		catch(Exception e)
		{
			UtilityOperations utilityObject = new UtilityOperations();
			utilityObject.HandleError(e,Log_Tag);
		}
		
		return null;
	}
}
