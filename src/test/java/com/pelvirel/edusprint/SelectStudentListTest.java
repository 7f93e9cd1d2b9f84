/*
 * Logs in to store two students, opens selectStudentList and checks that it lists them both and
 * that tapping one shows the dialog fragment added under the tag "test".
 */
package com.pelvirel.edusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectStudentListTest extends CampusTestCase {

	@Test
	public void tappingAStoredStudentShowsTheDialog() throws Exception {
		TestSupport.login("asis", "9800000001", "4321");
		selectStudentList screen = Robolectric.buildActivity(selectStudentList.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ravi Rao [2-A]", list.getAdapter().getItem(1).toString());

		// Passing a null view is enough, because the item listener acts on position 1 and id 1.
		list.performItemClick(null, 1, 1);
		TestSupport.idle();
		DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("test");
		// The fragment is found by its tag, and its dialog must be showing.
		assertTrue(dialog.getDialog().isShowing());
	}
}
