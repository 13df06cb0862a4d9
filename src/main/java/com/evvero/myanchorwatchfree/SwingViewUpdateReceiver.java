/*
 * On each update broadcast, refreshes SwingViewActivity's display from the bound service's status
 * type. When the service has no GPS fix and the start-from-previous-anchor preference is on, it
 * may also ask whether to use the saved anchor position.
 */
package com.evvero.myanchorwatchfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SwingViewUpdateReceiver extends BroadcastReceiver {
    final SwingViewActivity activity;

    SwingViewUpdateReceiver(SwingViewActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Updates that arrive before the service connects are dropped, because anchorService may
        // not be set yet.
        if (activity.isBound != true) {
            return;
        }
        int statusType = activity.anchorService.getStatusType();

        activity.updateDisplay(statusType);
        if (!activity.anchorService.isGpsFix() &&
                Prefs.isStartUsingPreviousAnchorPosition(activity.getApplicationContext())) {
            // A saved latitude or longitude of exactly 0.0 counts as no saved position, and the
            // pendingRestart check keeps later broadcasts from reopening the dialog.
            if (!activity.anchorService.isPendingRestart() &&
                    Prefs.getAnchorLat(activity.getApplicationContext()) != 0.0 &&
                    Prefs.getAnchorLong(activity.getApplicationContext()) != 0.0) {
                activity.showOkCancelDialog("USE SAVED ANCHOR POSITION?",
                        "Do you want to use the Saved Anchor Position?\nIn any case you can (re)Set the Anchor later.");
                // Set right after showing the dialog, so the next broadcasts skip this branch.
                activity.anchorService.setPendingRestart(true);
            }
        }
    }
}
