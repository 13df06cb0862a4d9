/*
 * Dialog button handler for SwingViewActivity that does nothing; its activity argument is ignored.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class SwingViewDismissListener implements DialogInterface.OnClickListener
{
	SwingViewDismissListener(SwingViewActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		// DO NOTHING
	}
}
