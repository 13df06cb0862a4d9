/*
 * On click, starts the intent built by Prefs.buildMarketIntent for the store page of the running
 * package name.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class RateClickListener implements DialogInterface.OnClickListener {
	final Prefs activity;

	RateClickListener(Prefs activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(Prefs.buildMarketIntent(activity,
				"https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
	}
}
