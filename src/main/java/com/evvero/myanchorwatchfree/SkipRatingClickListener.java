/*
 * On any button, records through Prefs.setSkipRatingRequest that the rating request should be
 * skipped.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class SkipRatingClickListener implements DialogInterface.OnClickListener {
	final Prefs activity;

	SkipRatingClickListener(Prefs activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Prefs.setSkipRatingRequest(activity.getApplicationContext(), true);
	}
}
