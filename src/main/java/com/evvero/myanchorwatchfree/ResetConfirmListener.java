/*
 * Confirmation handler that restores the settings screen's defaults by calling resetToDefaults on
 * the activity it holds.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class ResetConfirmListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	ResetConfirmListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.resetToDefaults();
	}
}
