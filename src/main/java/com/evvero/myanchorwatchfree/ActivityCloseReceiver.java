/*
 * Broadcast receiver that finishes the activity it was built with on every broadcast it receives,
 * whatever the intent's action or extras.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityCloseReceiver extends BroadcastReceiver {
    final Activity activity;

    ActivityCloseReceiver(Activity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
