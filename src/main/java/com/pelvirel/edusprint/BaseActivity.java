/*
 * Lets download code reach a Handler for posting progress and result messages.
 */
package com.pelvirel.edusprint;

import android.os.Handler;

public interface BaseActivity {
		public Handler getHandler();
}
