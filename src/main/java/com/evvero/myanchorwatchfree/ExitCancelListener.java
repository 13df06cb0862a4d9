/*
 * Cancel handler for the exit dialog: it does nothing, and the dialog closes on the click.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
	ExitCancelListener(SwingViewActivity swingViewActivity) {}

	public void onClick(DialogInterface dialog, int which) {}
}
