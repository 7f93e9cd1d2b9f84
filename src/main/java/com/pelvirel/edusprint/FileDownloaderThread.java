/*
 * Downloads one URL with an HTTP GET into a file and reports the outcome to the parent
 * BaseActivity's Handler. On success it sends MESSAGE_DOWNLOAD_COMPLETE with the file path as the
 * message object. On failure it sends MESSAGE_ENCOUNTERED_ERROR with arg1 0 and a text message,
 * and removes any partly written file.
 */
package com.pelvirel.edusprint;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloaderThread extends Thread {

	public BaseActivity parentActivity = null;
	private String Log_Tag= "FileDownloaderThread";
	public String downloadUrl = "";
	public String fileNamePrefix = "";
	public String folderName = "";
	private Handler activityHandler;
	
	
	/**
	 * The Handler is read once here, so inParentActivity must not be null.
	 */
	public FileDownloaderThread(BaseActivity inParentActivity, String inUrl, String folderName, String fileNamePrefix)
	{
		
		// A null URL keeps the empty default, which makes new URL throw and ends in the general
		// error message.
		if(inUrl!=null){
			downloadUrl = inUrl;
		
		}
		this.folderName = folderName;
		this.fileNamePrefix = fileNamePrefix;
		this.parentActivity = inParentActivity;
		activityHandler = parentActivity.getHandler();
	}
	
	public void run()
	{
		InputStream input = null;
		FileOutputStream output = null;
		// fileNamePrefix serves as the whole output path.
		File fout = new File(fileNamePrefix);
		try 
		{
		   URL url = new URL(downloadUrl);
		   HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		   connection.setRequestMethod("GET");
		   // Any status other than 200 is reported without creating the file, and the finally
		   // block then has nothing to close.
		   if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
		   {
			   //ENCOUNTERED ERROR WHILE DOWNLOADING FILE
			   Message msg = Message.obtain(activityHandler,AndroidFileDownloader.MESSAGE_ENCOUNTERED_ERROR,0,0,"Resource Not Found");
		       activityHandler.sendMessage(msg);
		       return;
		   }				

		   input = new BufferedInputStream(connection.getInputStream());
		   output = new FileOutputStream(fout);

		   // Copies the data in 4096-byte chunks, and read returns -1 only at end of stream.
		   byte data[] = new byte[4096];
		   int count;
		   try
		   {
			    while ((count = input.read(data)) != -1) 
				{
			    	output.write(data, 0, count);
				}
				
		   }
		   catch(IOException e)
		   {
			   // A read or write failure removes the partially written file, and the catch below
			   // sends the error message instead of the download-complete one.
			   fout.delete();
			   UtilityOperations utilityObject = new UtilityOperations();
			   utilityObject.HandleError(e,Log_Tag);
			   throw e;
		   }
			
		   // The streams are closed before the success message, so the file is complete when the
		   // receiver opens it.
		   input.close();   	
		   output.close();
		  
		   //FILE DOWNLOAD COMPLETE..SENDING APPROPRIATE MESSAGE WITH FILE PATH TO THE MAIN ACTIVITY.
		   Message msg = Message.obtain(activityHandler, AndroidFileDownloader.MESSAGE_DOWNLOAD_COMPLETE, fout.getPath());
		   activityHandler.sendMessage(msg);
		}
		catch(Exception exx)
		{
			UtilityOperations utilityObject = new UtilityOperations();
			utilityObject.HandleError(exx,Log_Tag);			
			if(fout.exists())
	    		fout.delete();
			Message msg = Message.obtain(activityHandler,AndroidFileDownloader.MESSAGE_ENCOUNTERED_ERROR,0,0,"GENERAL ERROR - " + exx.getMessage());
		       activityHandler.sendMessage(msg);	
		}
		finally {
			// Closing again after the explicit closes above has no effect, so this step only
			// matters on failure paths.
			try {
				if(input!=null){
					input.close();
				}
				if(output!=null){
					output.close();
				}
			}
			catch (Exception ex) {	
				UtilityOperations utilityObject = new UtilityOperations();
				utilityObject.HandleError(ex,Log_Tag);
			}
		}
		
		
	}
	
}
