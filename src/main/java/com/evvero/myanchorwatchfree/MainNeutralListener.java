/*
 * Dialog button handler for the main activity that does nothing; its activity argument is ignored.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class MainNeutralListener implements DialogInterface.OnClickListener {

	MainNeutralListener(MyAnchorWatchActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
