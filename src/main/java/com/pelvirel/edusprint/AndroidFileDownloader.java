package com.pelvirel.edusprint;

/**
 * Handler message codes. FileDownloaderThread sends only ENCOUNTERED_ERROR and DOWNLOAD_COMPLETE,
 * with the error text or file path in obj.
 */
public class AndroidFileDownloader {
	
	public static final int MESSAGE_DOWNLOAD_STARTED = 0;
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 2;
	public static final int MESSAGE_UPDATE_PROGRESS_BAR = 3;
	public static final int MESSAGE_CONNECTING_STARTED = 4;
	public static final int MESSAGE_DOWNLOAD_CANCELED = 5;
	//ERROR WHILE DOWNLOADING ... RETURNS O AS ARG1 AND THE DETAIL ERROR MESSAGE IN THE MESSAGE
	public static final int MESSAGE_ENCOUNTERED_ERROR = 1;
	
	
}
