/*
 * Handles attention broadcasts on the main screen. It does nothing until the service is bound,
 * then redraws the display from the service's status type. While there is no GPS fix, it may offer
 * the saved anchor position.
 */
package com.evvero.myanchorwatchfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AttentionReceiver extends BroadcastReceiver {
    final MyAnchorWatchActivity activity;

    AttentionReceiver(MyAnchorWatchActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if (!activity.bound) {
            return;
        }
        activity.refreshDisplay(activity.service.getStatusType());
        if (!activity.service.isGpsFix() &&
                Prefs.isStartUsingPreviousAnchorPosition(activity.getApplicationContext())) {
            // A saved latitude or longitude of exactly 0.0 counts as no saved position. Setting
            // pending restart right after the dialog stops later broadcasts from opening it again.
            if (!activity.service.isPendingRestart() &&
                    Prefs.getAnchorLat(activity.getApplicationContext()) != 0.0 &&
                    Prefs.getAnchorLong(activity.getApplicationContext()) != 0.0) {
                activity.showOkCancelDialog("USE SAVED ANCHOR POSITION?",
                        "Do you want to use the Saved Anchor Position?\nIn any case you can (re)Set the Anchor later.");
                activity.service.setPendingRestart(true);
            }
        }
    }
}
