/*
 * Dialog button handler that turns the service's sector check back on and sets the activity's
 * alarmCleared flag to false.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class ClearAlarmClickListener implements DialogInterface.OnClickListener
{
	final MyAnchorWatchActivity activity;

	ClearAlarmClickListener(MyAnchorWatchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.service.setSectorEnabled(true);
		activity.alarmCleared = false;
	}
}
