/*
 * Finishes SwingViewActivity whenever it receives a broadcast, no matter what action or extras the
 * intent carries.
 */
package com.evvero.myanchorwatchfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SwingViewCloseReceiver extends BroadcastReceiver {
	final SwingViewActivity activity;

	SwingViewCloseReceiver(SwingViewActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
