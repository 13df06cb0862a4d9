/*
 * Dialog button handler that stops the anchor watch service and then closes the main activity.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;
import android.content.Intent;

class StopServiceClickListener implements DialogInterface.OnClickListener {
    final MyAnchorWatchActivity activity;

    StopServiceClickListener(MyAnchorWatchActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // When bound, the service shuts itself down through its own shutdown method; otherwise a
        // stopService intent is sent. finish runs in both cases.
        if (activity.bound) {
            activity.service.shutdown();
        } else {
            Intent intent = new Intent(activity.getApplicationContext(), MyAnchorWatchService.class);
            activity.stopService(intent);
        }
        activity.finish();
    }
}
