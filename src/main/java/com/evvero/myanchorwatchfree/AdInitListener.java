/*
 * Receives the Google Mobile Ads initialization-complete callback but does nothing with it, and
 * the constructor ignores its activity argument.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdInitListener implements OnInitializationCompleteListener
{
	AdInitListener(Activity activity) {
	}

	public void onInitializationComplete(InitializationStatus initializationStatus) {
	}
}
