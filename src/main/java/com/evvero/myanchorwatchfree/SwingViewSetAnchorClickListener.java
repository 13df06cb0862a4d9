/*
 * Swing-view set-anchor confirmation. It sets the anchor through the anchor service, empties the
 * shared static history, and shows the volume-key hint.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class SwingViewSetAnchorClickListener implements DialogInterface.OnClickListener
{
	final SwingViewActivity activity;

	SwingViewSetAnchorClickListener(SwingViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.anchorService.setAnchor();
		SwingViewActivity.history.clear();
		SwingViewActivity.showToast("\nUse volume keys to set alarm level.\n",
				activity.getApplicationContext());
	}
}
