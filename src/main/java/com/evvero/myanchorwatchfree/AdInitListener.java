package com.evvero.myanchorwatchfree;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdInitListener implements OnInitializationCompleteListener
{
	AdInitListener(SwingViewActivity activity) {
	}

	public void onInitializationComplete(InitializationStatus initializationStatus) {
	}
}
