/*
 * Dialog button handler for the main activity that does nothing; the activity argument is not
 * kept.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener
{
	MainDismissListener(MyAnchorWatchActivity activity) {}

	public void onClick(DialogInterface dialog, int which) {
		// DO NOTHING
	}
}
