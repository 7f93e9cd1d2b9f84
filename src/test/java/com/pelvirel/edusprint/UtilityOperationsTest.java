/*
 * Checks that the app's log file on external storage receives both an error from a failed login
 * request and the boot receiver's info line. It mounts storage and reports Wi-Fi, sends the login
 * through a proxy nobody answers on, then broadcasts boot completion and reads the log back.
 */
package com.pelvirel.edusprint;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilityOperationsTest {

	@Test
	public void errorsAndEventsGoToTheLogFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.connect(ConnectivityManager.TYPE_WIFI);
		// The proxy points at a closed port of this machine: the login's request fails, and
		// HandleError gets the error.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// The socket was closed when the try block ended, so the port it held refuses connections
		// by the time the login sends its request.
		TestSupport.login("asis", "9800000001", "4321");
		// System properties last for the whole JVM, so they are cleared here to keep them from
		// reaching requests made later.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idle();

		String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"EduSprint/EduSprint.log").toPath()), StandardCharsets.UTF_8);
		// The error's location and the class name are separated by a newline in the log, so the
		// expected text includes "\n".
		assertTrue(log, log.contains("SEVERE: ErrorLocation : \nReadJsonUtility"));
		assertTrue(log, log.contains("INFO: My Schedule Receiver Called."));
	}
}
