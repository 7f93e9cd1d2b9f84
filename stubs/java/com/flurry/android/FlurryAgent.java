// Stand-in for the Flurry analytics SDK (see README): it sends nothing.
package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent, which no served version of fits
 * (onStartSession(Context, String)). Sessions are only counted here; nothing is sent.
 */
public final class FlurryAgent {
	private static int openSessions;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}
}
