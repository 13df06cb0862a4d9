/*
 * Main-screen exit confirmation, also inherited by DeclineTermsListener. It broadcasts the
 * terminate action, shuts the bound service down, then finishes the activity.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;
import android.content.Intent;

class MainExitOkListener implements DialogInterface.OnClickListener {
	final MyAnchorWatchActivity activity;

    MainExitOkListener(MyAnchorWatchActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("mawffa_anchor_attention_terminate");
		activity.sendBroadcast(intent);

		activity.service.shutdown();
		activity.finish();
	}
}
