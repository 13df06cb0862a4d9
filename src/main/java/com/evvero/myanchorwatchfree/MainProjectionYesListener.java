/*
 * Main-screen projection confirmation. It keeps the distance and bearing given at construction. On
 * click it predicts a position from them, sets the anchor with prediction use on, and shows the
 * volume-key hint.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class MainProjectionYesListener implements DialogInterface.OnClickListener
{
	final MyAnchorWatchActivity activity;
	final int distance;
	final int bearing;

	MainProjectionYesListener(MyAnchorWatchActivity activity, int distance, int bearing) {
		this.activity = activity;
		this.distance = distance;
		this.bearing = bearing;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.service.predictPosition(distance, bearing);
		// Prediction use is on only around this setAnchor call and is switched off right after, so
		// it stays off for any later call.
		activity.service.setUsePrediction(true);
		activity.service.setAnchor();
		activity.service.setUsePrediction(false);

		MyAnchorWatchActivity.showToast("\nUse volume keys to set alarm level.\n",
				activity.getApplicationContext());
	}
}
