/*
 * Starts the real app inside Robolectric and records what the user would see. start looks up the
 * launcher activity from the manifest, builds it with the launcher's intent and hands it to show,
 * which renders the window to a PNG and then calls print to write its texts to stdout. When the
 * school property is set, the same activity is filled in, logged in and shown again. The campus
 * service is stopped in finally, so it also stops when any step throws.
 */
package com.pelvirel.edusprint;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import campus.CampusServer;

/**
 * The README's start command (mvn -Pstart test): the campus web service stand-in on 127.0.0.1, a
 * connected Wi-Fi network, and the app's launcher activity started as a launcher starts it. Its
 * screen goes to target/screens/start.png and its texts are printed. With -Dschool, -Dmobile and
 * -Dcode it also logs in and saves target/screens/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		CampusServer campus = CampusServer.start();
		try {
			// Wi-Fi must count as connected before the activity is created, since the login checks
			// the network.
			TestSupport.connect(android.net.ConnectivityManager.TYPE_WIFI);
			// The launcher activity is resolved rather than named, so the run follows whichever
			// activity the manifest marks as MAIN and LAUNCHER; setPackage limits the lookup to
			// this app.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
			// Setting the class name makes the intent explicit, so the activity is started with
			// the same action and category a launcher would send.
			launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			// setup takes the activity through create, start, resume and visible, so its views
			// exist before they are drawn.
			Activity activity = Robolectric.buildActivity(
					Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
			show(activity, "start");
			// Login runs only when -Dschool is given. If -Dmobile or -Dcode is left out,
			// setText(null) leaves that field empty.
			if (System.getProperty("school") != null) {
				((EditText) activity.findViewById(R.id.textSchoolCode)).setText(System.getProperty("school"));
				((EditText) activity.findViewById(R.id.textMobileNumber)).setText(System.getProperty("mobile"));
				((EditText) activity.findViewById(R.id.textValidateCode)).setText(System.getProperty("code"));
				activity.findViewById(R.id.buttonLogin).performClick();
				// Lets the login's queued work finish before the second screen is captured.
				TestSupport.idle();
				show(activity, "login");
			}
		} finally {
			campus.stop();
		}
	}

	/**
	 * Renders the window at a fixed 480 by 800 pixels. The decor view is measured with EXACTLY
	 * specs and then laid out by hand, so the PNG has that size whatever display is emulated.
	 */
	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// mkdirs creates target/screens on first use, and FileOutputStream overwrites a PNG that
		// is already there.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + name + " (" + file.getPath() + "):");
		print(root);
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE stops the walk for its whole subtree,
	 * because its children are never visited.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView prints its hint in brackets. With no hint either, the
			// concatenation gives "[null]", which is skipped, so bare labels print nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (!"[null]".equals(shown)) {
				System.out.println("  " + shown);
			}
		} else if (view instanceof ListView) {
			// This branch has to stay ahead of the ViewGroup one because ListView is a ViewGroup.
			// Rows are read from the adapter's items, so rows that were never laid out still
			// print.
			ListView list = (ListView) view;
			// The adapter is checked on each pass, so a ListView that has no adapter yet prints no
			// rows.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println("  - " + list.getAdapter().getItem(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
