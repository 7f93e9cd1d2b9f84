package com.pelvirel.edusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class SelectStudentListTest {
	private CampusServer campus;

	@Before
	public void setUp() throws Exception {
		campus = CampusServer.start();
		TestSupport.connect(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		campus.stop();
	}

	@Test
	public void tappingAStoredStudentShowsTheDialog() throws Exception {
		TestSupport.login("asis", "9800000001", "4321");
		selectStudentList screen = Robolectric.buildActivity(selectStudentList.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ravi Rao [2-A]", list.getAdapter().getItem(1).toString());

		list.performItemClick(null, 1, 1);
		TestSupport.idle();
		DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("test");
		assertTrue(dialog.getDialog().isShowing());
	}
}
