package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class DnstaClickListener implements DialogInterface.OnClickListener {
	final Prefs activity;

	DnstaClickListener(Prefs activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Prefs.setSkipRatingRequest(activity.getApplicationContext(), true);
	}
}
