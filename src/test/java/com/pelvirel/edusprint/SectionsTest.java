/*
 * Drives each section screen opened from HomeActivity: circulars, attendance, messages, schedule,
 * reference links and fees. The helpers log in one school's parent with no other student stored,
 * open a row's file, check that a row without a file does nothing, and type into the action bar's
 * SearchView to read a row back. Rows read as their texts joined by "|", with "New" on unread
 * rows. Other tests check that reading clears counts, that a download cut off midway opens
 * nothing, that downloads follow the preference, and that empty lists show "No Data Found".
 */
package com.pelvirel.edusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.attendance.Attendance_details;
import com.pelvirel.edusprint.circular.CircularDetails;
import com.pelvirel.edusprint.fees.FeesDetailsActivity;
import com.pelvirel.edusprint.messages.MessangerDetailsActivity;
import com.pelvirel.edusprint.referencelink.ReferenceLinkDetails;
import com.pelvirel.edusprint.schedule.ScheduleDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest extends CampusTestCase {

	/** Home of the first child of a parent of the school, with no other student stored. */
	private HomeActivity home(String school) throws InterruptedException {
		// Deleting first makes the next login's children the only stored students, so the test
		// sees only that school's data.
		new DBFactory().DeleteStudentData(new EduMobileDbHelper(RuntimeEnvironment.getApplication()));
		// Any code other than "asis" logs in to greenfield.
		return school.equals("asis") ? TestSupport.home("asis", "9800000001", "4321", 0)
				: TestSupport.home("greenfield", "9800000002", "1111", 0);
	}

	/** Taps a row, lets the download run, and returns the file that the app opened. */
	private static File open(Activity screen, int position, String type) throws InterruptedException {
		TestSupport.tap(screen, position);
		// Lets the download finish before the started intent is read.
		TestSupport.idle();
		Intent view = TestSupport.started(screen);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(type, view.getType());
		// The data URI is a file path; a length above 0 shows the body was written, not just an
		// empty file created.
		File file = new File(view.getData().getPath());
		assertTrue(file.length() > 0);
		return file;
	}

	/** Taps a row without a file: no download, no dialog, no message, nothing opened. */
	private static void assertTapDoesNothing(Activity screen, int position) throws InterruptedException {
		// Both are taken before the tap, so only a toast or dialog caused by this tap fails the
		// check. assertSame compares the dialog object itself, so a second dialog with the same
		// text still fails.
		int toasts = ShadowToast.shownToastCount();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestSupport.tap(screen, position);
		TestSupport.idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertNull(TestSupport.started(screen));
	}

	/** Types the query in the action bar's search box and returns row position's texts. */
	private static CharSequence search(Activity screen, String query, int position, int text) throws InterruptedException {
		// Idles first so the action bar and its SearchView exist before the tree is searched.
		TestSupport.idle();
		SearchView search = find(screen.getWindow().getDecorView());
		// With submit false, only the query text changes, and the list filters on that text.
		search.setQuery(query, false);
		TestSupport.idle();
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gridView1);
		// The row is built fresh through the adapter's getView rather than taken from the grid, so
		// the check does not depend on the grid's layout. text is the id of a TextView inside that
		// row.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(text)).getText();
	}

	/**
	 * Depth-first search that returns the first SearchView in the tree, or null if there is none;
	 * a null here makes the caller fail on setQuery.
	 */
	private static SearchView find(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void assertHighlighted(CharSequence text) {
		assertTrue(text instanceof Spanned);
		// Exactly one BackgroundColorSpan across the whole text, so the match is marked once and
		// nothing else is marked.
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class).length);
	}

	@Test
	public void circularsListDownloadOpenAndSearch() throws Exception {
		HomeActivity home = home("asis");
		CircularDetails circulars = TestSupport.section(home, R.id.circularButton, CircularDetails.class);
		// The trailing "New|" marks a row not yet read.
		assertEquals("2026-11-05|School closed on Monday|New|", TestSupport.row(circulars, 0));
		assertEquals("2026-11-02|Sports day on Friday|New|", TestSupport.row(circulars, 1));

		// Row 0 has no file.
		assertTapDoesNothing(circulars, 0);

		File file = open(circulars, 1, "application/pdf");
		// Downloads are kept in a folder named after the school code in upper case, ASIS here.
		assertTrue(file.getPath().endsWith("/ASIS/" + file.getName()));
		// The lower-case "sports" matches "Sports day on Friday", so the search ignores case.
		assertHighlighted(search(circulars, "sports", 1, R.id.textViewLink));

		// Read once, the rows lose their mark; a stored file opens with no download.
		campus.stop();
		// Reopened with the service stopped, the rows no longer carry "New".
		CircularDetails again = TestSupport.section(home, R.id.circularButton, CircularDetails.class);
		assertEquals("2026-11-02|Sports day on Friday|", TestSupport.row(again, 1));
		// The same stored file opens without a download, because nothing is running to serve it.
		assertEquals(file, open(again, 1, "application/pdf"));
		// Restarted for the @After step.
		campus = CampusServer.start();
	}

	@Test
	public void readingARowsListClearsItsCountWhateverTheCaseOfTheSchoolCode() throws Exception {
		home("asis");
		EduMobileDbHelper db = new EduMobileDbHelper(RuntimeEnvironment.getApplication());
		DBFactory factory = new DBFactory();
		// Reading the list under lower-case "asis" clears the count stored under "ASIS", so the
		// two codes are treated as the same school.
		assertEquals(2, factory.GetCircularsByStudentID(db, "A101", "asis").size());
		assertEquals(0, (int) factory.GetNewCount(db, "A101", "ASIS").get(0));
	}

	@Test
	public void aDownloadCutOffMidwayShowsAnErrorAndOpensNothing() throws Exception {
		CircularDetails circulars = TestSupport.section(home("asis"), R.id.circularButton, CircularDetails.class);
		// Port 0 lets the system pick a free port; a backlog of 1 is enough for the one request.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The campus service's file answer, cut off after the first bytes of its body.
			System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
			Thread service = new Thread(() -> {
				try (Socket socket = cut.accept()) {
					// Reads the request so it is taken off the socket before the reply is written.
					socket.getInputStream().read(new byte[4096]);
					// The chunk size 400 is hex for 1024 bytes, but only the four bytes of "%PDF"
					// follow before the socket closes, so the body ends early.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF".getBytes());
				} catch (IOException ignored) {
				}
			});
			service.start();
			TestSupport.tap(circulars, 1);
			// Waits at most 5 s, so a request that never arrives does not hang the test.
			service.join(5000);
			TestSupport.idle();
		}
		assertNull(TestSupport.started(circulars));
		// The broken body shows a toast starting "GENERAL ERROR", and no viewer is started.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GENERAL ERROR"));
	}

	@Test
	public void downloadsFollowTheDownloadPreference() throws Exception {
		HomeActivity home = home("asis");
		// Only mobile data is connected for the rest of this test.
		TestSupport.connect(ConnectivityManager.TYPE_MOBILE);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("wifisetting", "0").commit();
		CircularDetails circulars = TestSupport.section(home, R.id.circularButton, CircularDetails.class);
		TestSupport.tap(circulars, 1);
		TestSupport.idle();
		assertNull(TestSupport.started(circulars));
		assertEquals("WiFi Or Mobile Data is not connected.\nOR change the Download preferences from Settings",
				TestSupport.dialogText());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("wifisetting", "1").commit();
		// After switching to "1", the same tap on the same mobile connection downloads and opens
		// the file.
		open(circulars, 1, "application/pdf");
	}

	@Test
	public void attendanceRowsOrNoData() throws Exception {
		Attendance_details attendance = TestSupport.section(home("asis"), R.id.attButton, Attendance_details.class);
		// Date, status and remark are joined by two spaces each, so an empty remark leaves two
		// spaces at the end.
		assertEquals("2026-11-04  Present  ", TestSupport.row(attendance, 0));
		assertEquals("2026-11-03  Absent  Fever", TestSupport.row(attendance, 1));

		Attendance_details none = TestSupport.section(home("greenfield"), R.id.attButton, Attendance_details.class);
		// greenfield has no attendance, so the grid holds one "No Data Found" row instead of being
		// empty.
		assertEquals(1, ((AdapterView<?>) none.findViewById(R.id.gridView1)).getAdapter().getCount());
		assertEquals("No Data Found", TestSupport.row(none, 0));
	}

	@Test
	public void messagesListAttachmentAndSearch() throws Exception {
		MessangerDetailsActivity messages = TestSupport.section(home("asis"), R.id.MessangerButton, MessangerDetailsActivity.class);
		assertEquals("2026-11-07|Parents meeting|Saturday at 10|New|", TestSupport.row(messages, 0));
		// The first message has no attachment; the second one has a PDF.
		assertTapDoesNothing(messages, 0);
		open(messages, 1, "application/pdf");
		assertHighlighted(search(messages, "consent", 1, R.id.textViewMessage));
	}

	@Test
	public void scheduleListFileAndRowWithoutFile() throws Exception {
		ScheduleDetailsActivity schedule = TestSupport.section(home("asis"), R.id.ScheduleButton, ScheduleDetailsActivity.class);
		assertEquals("Exam|Term exams|New|", TestSupport.row(schedule, 0));
		open(schedule, 0, "application/pdf");
		assertHighlighted(search(schedule, "term", 0, R.id.textViewLink));

		// The greenfield schedule row has no file, so tapping it does nothing.
		ScheduleDetailsActivity other = TestSupport.section(home("greenfield"), R.id.ScheduleButton, ScheduleDetailsActivity.class);
		assertTapDoesNothing(other, 0);
		CharSequence title = search(other, "timetable", 0, R.id.textViewLink);
		// The title keeps its line break when the match is highlighted.
		assertEquals("New timetable\nfrom Monday", title.toString());
		assertHighlighted(title);
	}

	@Test
	public void searchingAListWithNoRowsKeepsNoDataFound() throws Exception {
		// greenfield's messages screen opens with no rows. The reference links screen is then
		// opened for the second asis child.
		MessangerDetailsActivity messages = TestSupport.section(home("greenfield"), R.id.MessangerButton, MessangerDetailsActivity.class);
		new DBFactory().DeleteStudentData(new EduMobileDbHelper(RuntimeEnvironment.getApplication()));
		HomeActivity second = TestSupport.home("asis", "9800000001", "4321", 1);
		ReferenceLinkDetails links = TestSupport.section(second, R.id.ReferenceLinksButton, ReferenceLinkDetails.class);
		// On each screen the search must leave the single "No Data Found" row, not filter it away.
		for (Activity screen : new Activity[] {messages, links}) {
			TestSupport.idle();
			find(screen.getWindow().getDecorView()).setQuery("trip", false);
			TestSupport.idle();
			assertEquals("No Data Found", TestSupport.row(screen, 0));
		}
	}

	@Test
	public void referenceLinkOpensItsHrefAndSearch() throws Exception {
		ReferenceLinkDetails links = TestSupport.section(home("asis"), R.id.ReferenceLinksButton, ReferenceLinkDetails.class);
		assertEquals("08/11/2026|Reading list|Books for the holidays|New|", TestSupport.row(links, 0));
		// A link row opens its address in a browser instead of downloading anything.
		TestSupport.tap(links, 0);
		Intent browser = TestSupport.started(links);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://library.campus.example/reading", browser.getDataString());
		assertHighlighted(search(links, "reading", 0, R.id.textViewSubject));
	}

	@Test
	public void feesListAttachmentAndFeesLink() throws Exception {
		FeesDetailsActivity fees = TestSupport.section(home("asis"), R.id.FeesButton, FeesDetailsActivity.class);
		assertEquals("2026-11-09|Term 2 fees|Due by 30 November|New|", TestSupport.row(fees, 0));
		open(fees, 0, "application/pdf");
		assertHighlighted(search(fees, "due", 0, R.id.textViewMessage));

		// The fees button opens the school's payment address.
		fees.findViewById(R.id.BtnFeesURL).performClick();
		assertEquals("http://asis.mobileapi.campus.example/fees/pay", TestSupport.started(fees).getDataString());

		FeesDetailsActivity none = TestSupport.section(home("greenfield"), R.id.FeesButton, FeesDetailsActivity.class);
		// greenfield has no fees link, so its button is GONE.
		assertEquals(View.GONE, none.findViewById(R.id.BtnFeesURL).getVisibility());
	}
}
