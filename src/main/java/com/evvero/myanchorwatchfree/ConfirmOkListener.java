/*
 * Positive-button handler that sets the bound service's start mode to 3 and then calls setAnchor,
 * in that order.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class ConfirmOkListener implements DialogInterface.OnClickListener {
	final MyAnchorWatchActivity activity;

	ConfirmOkListener(MyAnchorWatchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.service.setStartMode(3);
		activity.service.setAnchor();
	}
}
