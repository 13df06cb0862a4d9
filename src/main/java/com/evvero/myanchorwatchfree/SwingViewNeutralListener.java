/*
 * Dialog button handler for SwingViewActivity that does nothing; its activity argument is not
 * stored.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class SwingViewNeutralListener implements DialogInterface.OnClickListener
{
	SwingViewNeutralListener(SwingViewActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		// DO NOTHING
	}
}
