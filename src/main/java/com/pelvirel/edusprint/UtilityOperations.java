package com.pelvirel.edusprint;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.Normalizer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class UtilityOperations {
	
	//Declare variable for logging the files
	public static FileHandler logger = null;
	static boolean isExternalStorageAvailable = false;
	static boolean isExternalStorageWriteable = false;
	
	//Get the current state of the external storage
	static String state = Environment.getExternalStorageState();
	
	/**
	 * Appends the message to EduSprint/EduSprint.log in external storage while that is writeable,
	 * errors at level SEVERE and events at INFO.
	 */
	public void WriteLog(StringBuilder pMessage,Boolean isError) {
		try {
			state = Environment.getExternalStorageState();
			isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
			isExternalStorageWriteable = Environment.MEDIA_MOUNTED.equals(state);
			if (isExternalStorageAvailable && isExternalStorageWriteable) {
				synchronized (UtilityOperations.class) {
					if (logger == null) {
						File logDir = new File(Environment.getExternalStorageDirectory(), "EduSprint");
						logDir.mkdirs();
						logger = new FileHandler(new File(logDir, "EduSprint.log").getPath(), true);
						logger.setFormatter(new SimpleFormatter());
					}
					logger.publish(new LogRecord(isError ? Level.SEVERE : Level.INFO, pMessage.toString()));
					logger.flush();
				}
			}
		}
		catch(Exception ex) {
			Log.e("WriteLog", String.valueOf(ex.getMessage()));
		}
	}

	public void displayMessage(Context context, String message){
		try{
			if(message!= null){
				Toast toast= Toast.makeText(context, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		catch(Exception ex){
			HandleError(ex, "UtilityOperations");
		}	
	}	

	public boolean CheckifFileExists(String cPath){
		boolean blOK = false;
		try{
			File f = new File(cPath);
			// empty files are treated as missing and removed
			if(f.exists() && f.length()==0){
				f.delete();
			}else{
				blOK = f.exists();
			}
		}
		catch(Exception oExc){
			oExc.printStackTrace();
		}
		return blOK;
	}
	
	void DeleteFileRecursive(File fileOrDirectory, String SchoolCode)  {
		try{
			if (fileOrDirectory.isDirectory())
		    {
			    for (File child : fileOrDirectory.listFiles())
				   DeleteFileRecursive(child, SchoolCode);
		    }
			if(!fileOrDirectory.getName().equals(SchoolCode)){
		     fileOrDirectory.delete();
			}
		}
		catch(Exception oExc){
			oExc.printStackTrace();
		}
	}
	
	public CharSequence highlight(String text, String originalText) {
	    // ignore case and accents
	    // the same thing should have been done for the search text
	    String normalizedText = null;
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
	    	 normalizedText = Normalizer
		                .normalize(originalText, Normalizer.Form.NFD)
		                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
	    	}
	    

		    int start = normalizedText.indexOf(text);
		    if (start < 0 || text.length() == 0) {
		        // not found, nothing to do
		        return originalText;
		    } else {
		        // highlight each appearance in the original text
		        // while searching in normalized text
		        Spannable highlighted = new SpannableString(originalText);
		        while (start >= 0) {
		            int spanStart = Math.min(start, originalText.length());
		            int spanEnd = Math.min(start + text.length(), originalText.length());

		            highlighted.setSpan(new BackgroundColorSpan(Color.YELLOW), spanStart,
		                    spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            start = normalizedText.indexOf(text, spanEnd);
		        }

		        return highlighted;
		    }
		}
	
	
	//Method for writing log for Exception
	public void HandleError(Exception pException,String pErrorLocation)	{
	/*	 
	 * 	We have access to following information by calling pException.getStackTrace()
		1) ClassName
		2) FileName
		3) Method Name
		4) Error Line Number  
	 */
		
		try
		{
			//Get Error Stack Trace
			StackTraceElement[] oStackTraceElement = pException.getStackTrace();
			 
			//Declare variable for preparing error message
			StringBuilder oErrorMessage = new StringBuilder();
			 
			//Append Content to error variable
			oErrorMessage.append("ErrorLocation : \n" + pErrorLocation);
			oErrorMessage.append("\n\nMessage : \n" + pException.getMessage());
			oErrorMessage.append("\n\nStackTrace : \n");
			 
			//Loop to get error stack trace
			for(int i=0; i<oStackTraceElement.length; i++) {
				oErrorMessage.append("\nObject : " + i);
				oErrorMessage.append("\nClassname : " + oStackTraceElement[i].getClassName());
				oErrorMessage.append("\nFileName : " + oStackTraceElement[i].getFileName());
				oErrorMessage.append("\nMethodName : " + oStackTraceElement[i].getMethodName());
				oErrorMessage.append("\nLineNumber : " + oStackTraceElement[i].getLineNumber());
				oErrorMessage.append("\n-----------------------------------------------------");
			 }
			 
			//Append Error
			 WriteLog(oErrorMessage,true);
			 
		}
		catch(Exception ex)
		{
			Log.e("Error :", ex.getMessage());
		}
	}
}
