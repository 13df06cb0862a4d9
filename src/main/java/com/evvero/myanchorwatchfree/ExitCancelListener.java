/*
 * Cancel handler for a dialog: it does nothing, and the dialog closes on the click.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
	ExitCancelListener(Activity activity) {}

	public void onClick(DialogInterface dialog, int which) {}
}
