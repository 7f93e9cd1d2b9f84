package com.pelvirel.edusprint;

import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;

import campus.CampusServer;

/** Each test runs with the campus web service stand-in and a connected Wi-Fi network. */
public abstract class CampusTestCase {
	protected CampusServer campus;

	@Before
	public void startCampus() throws Exception {
		campus = CampusServer.start();
		TestSupport.connect(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopCampus() {
		campus.stop();
	}
}
