/*
 * Dialog click handler that, on any button, commits TERMS_REMOVED as true in the default shared
 * preferences. commit writes synchronously and returns only once the value is stored, unlike
 * apply.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

class AcceptAndRemoveTermsListener implements DialogInterface.OnClickListener {
	// Preference that keeps the terms from being shown again.
	static final String TERMS_REMOVED = "terms_accepted_and_removed";

	final MyAnchorWatchActivity activity;

	AcceptAndRemoveTermsListener(MyAnchorWatchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
				.putBoolean(TERMS_REMOVED, true).commit();
	}
}
