/*
 * Dialog button handler for SwingViewActivity that does nothing; the activity argument is not
 * kept.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class SwingViewCancelListener implements DialogInterface.OnClickListener
{
	SwingViewCancelListener(SwingViewActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		// DO NOTHING, PASS
	}
}
