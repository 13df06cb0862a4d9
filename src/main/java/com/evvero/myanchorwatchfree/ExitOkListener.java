/*
 * Swing-view exit confirmation. It broadcasts the terminate action for any receiver registered for
 * it, then shuts down the anchor service and finishes this activity.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;
import android.content.Intent;

class ExitOkListener implements DialogInterface.OnClickListener {
	final SwingViewActivity activity;

	ExitOkListener(SwingViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("mawffa_anchor_attention_terminate");
		activity.sendBroadcast(intent);

		activity.anchorService.shutdown();
		activity.finish();
	}
}
