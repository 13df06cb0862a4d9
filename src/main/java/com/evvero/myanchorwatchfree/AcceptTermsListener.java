package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class AcceptTermsListener implements DialogInterface.OnClickListener {
	AcceptTermsListener(MyAnchorWatchActivity activity) {}

	public void onClick(DialogInterface dialog, int which) {
		// Accepted for this start; the terms are shown again at the next one.
	}
}
