/*
 * Checks HomeActivity for a logged-in student: the name line, the school logo and the six section
 * badges, the section buttons, and the contact and web sign-on buttons, which depend on the
 * school. Each test gets its screen from TestSupport.home with a school code, mobile number and
 * code, plus an index that selects the child. In the sign-on test, index 1 gives student A102. The
 * campus service from CampusTestCase serves the data. Any test that stops it starts it again, so
 * the @After step has a running service to stop.
 */
package com.pelvirel.edusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.edusprint.DAL.DBFactory;
import com.pelvirel.edusprint.DAL.EduMobileDbHelper;
import com.pelvirel.edusprint.DAL.EdusprintEncryption;
import com.pelvirel.edusprint.attendance.Attendance_details;
import com.pelvirel.edusprint.circular.CircularDetails;
import com.pelvirel.edusprint.fees.FeesDetailsActivity;
import com.pelvirel.edusprint.messages.MessangerDetailsActivity;
import com.pelvirel.edusprint.referencelink.ReferenceLinkDetails;
import com.pelvirel.edusprint.schedule.ScheduleDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends CampusTestCase {

	@Test
	public void homeShowsStudentLogoAndBadges() throws Exception {
		// The first child of the asis parent is shown as "Name [Class]".
		HomeActivity home = TestSupport.home("asis", "9800000001", "4321", 0);
		assertEquals("Asha Rao [5-B]", ((TextView) home.findViewById(R.id.TextViewStudent)).getText().toString());
		// Lets the logo download finish before the drawable is read; the bitmap served for this
		// school is 120 pixels wide.
		TestSupport.idle();
		BitmapDrawable logo = (BitmapDrawable) ((ImageView) home.findViewById(R.id.imageView1)).getDrawable();
		assertEquals(120, logo.getBitmap().getWidth());

		// Each pair is a badge view and the count expected for this child. Every badge must be
		// VISIBLE and show exactly that number.
		int[][] badges = {{R.id.textCountCircular, 2}, {R.id.textCountMessage, 2}, {R.id.textCountAtt, 2},
				{R.id.textCountSchedule, 1}, {R.id.textCountReferenceLinks, 1}, {R.id.textCountFees, 1}};
		for (int[] badge : badges) {
			TextView count = (TextView) home.findViewById(badge[0]);
			assertEquals(View.VISIBLE, count.getVisibility());
			assertEquals(String.valueOf(badge[1]), count.getText().toString());
		}

		// A later opening shows the stored logo at once, with no campus service to download from.
		campus.stop();
		// Built without intent extras, so no counts reach the screen and the badge stays GONE.
		// Because the service is stopped, the logo can only come from storage.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNotNull(((ImageView) again.findViewById(R.id.imageView1)).getDrawable());
		assertEquals(View.GONE, again.findViewById(R.id.textCountCircular).getVisibility());
		// Restarted so that CampusTestCase's stopCampus has a running service to stop.
		campus = CampusServer.start();
	}

	@Test
	public void sectionButtonsOpenTheirScreensAndHideTheirBadge() throws Exception {
		HomeActivity home = TestSupport.home("asis", "9800000001", "4321", 0);
		Object[][] sections = {{R.id.circularButton, R.id.textCountCircular, CircularDetails.class},
				{R.id.attButton, R.id.textCountAtt, Attendance_details.class},
				{R.id.MessangerButton, R.id.textCountMessage, MessangerDetailsActivity.class},
				{R.id.ScheduleButton, R.id.textCountSchedule, ScheduleDetailsActivity.class},
				{R.id.ReferenceLinksButton, R.id.textCountReferenceLinks, ReferenceLinkDetails.class},
				{R.id.FeesButton, R.id.textCountFees, FeesDetailsActivity.class}};
		// One click per section. getNextStartedActivity consumes each started intent, so every
		// pass reads only the intent its own click started.
		for (Object[] section : sections) {
			home.findViewById((Integer) section[0]).performClick();
			assertEquals(View.GONE, home.findViewById((Integer) section[1]).getVisibility());
			assertEquals(((Class<?>) section[2]).getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void contactUsOpensTheSchoolsLinkOrSaysThereIsNone() throws Exception {
		HomeActivity home = TestSupport.home("asis", "9800000001", "4321", 0);
		home.findViewById(R.id.BtnContactUS).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://asis.mobileapi.campus.example/contact", browser.getDataString());

		// Removing the stored students makes the greenfield child the only one after the next
		// login.
		new DBFactory().DeleteStudentData(new EduMobileDbHelper(home));
		HomeActivity other = TestSupport.home("greenfield", "9800000002", "1111", 0);
		other.findViewById(R.id.BtnContactUS).performClick();
		Intent next = shadowOf(other).getNextStartedActivity();
		// Either nothing is started or what is started is not a browser view; the toast is what
		// tells the user there is no link.
		assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
		assertEquals("No Link Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webSignOnOpensTheSchoolsSignOnPageOnlyForAsis() throws Exception {
		HomeActivity home = TestSupport.home("asis", "9800000001", "4321", 1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.WebLinkButton).getVisibility());
		home.findViewById(R.id.WebLinkButton).performClick();
		// The expected address encrypts the student ID A102 with the same key and replaces each +
		// with %2b, because an unescaped + in a query string reads as a space.
		String expected = "http://asis.mobileapi.campus.example/Portal/asis/HOME/MobileSignOn/?pParam="
				+ new EdusprintEncryption("YOUR_SSO_KEY_16B").encrypt("A102".getBytes()).replace("+", "%2b");
		assertEquals(expected, shadowOf(home).getNextStartedActivity().getDataString());

		new DBFactory().DeleteStudentData(new EduMobileDbHelper(home));
		HomeActivity other = TestSupport.home("greenfield", "9800000002", "1111", 0);
		// greenfield gets no sign-on button at all, not one that fails when tapped.
		assertEquals(View.GONE, other.findViewById(R.id.WebLinkButton).getVisibility());
	}
}
