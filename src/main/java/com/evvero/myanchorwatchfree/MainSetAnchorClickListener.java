/*
 * Main-screen set-anchor confirmation. It sets the anchor through the bound service, then shows a
 * toast telling the user to set the alarm level with the volume keys.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class MainSetAnchorClickListener implements DialogInterface.OnClickListener
{
	final MyAnchorWatchActivity activity;

	MainSetAnchorClickListener(MyAnchorWatchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.service.setAnchor();
		MyAnchorWatchActivity.showToast("\nUse volume keys to set alarm level.\n",
				activity.getApplicationContext());
	}
}
