/*
 * Dialog button handler that closes the activity only when the stored check counter is above 10; a
 * counter of 10 leaves it open, and 11 finishes it.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.content.DialogInterface;

class SwingViewExitClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    SwingViewExitClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (Prefs.getCheckCounter(activity.getApplicationContext()) > 10) {
            activity.finish();
        }
    }
}
