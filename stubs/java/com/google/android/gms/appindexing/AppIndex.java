// Stand-in for Google Play services (see README): it connects to nothing.
package com.google.android.gms.appindexing;

/**
 * Stand-in for Google Play services' app indexing (not served): API names it for
 * GoogleApiClient.Builder.addApi.
 */
public final class AppIndex {
	public static final Object API = "AppIndex.API";

	private AppIndex() {
	}
}
