package com.pelvirel.edusprint;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsLoginForm() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textSchoolCode).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textMobileNumber).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textValidateCode).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLogin).getVisibility());
	}
}
