/*
 * Connects SwingViewActivity to the anchor watch service. On connect it stores the service from
 * the binder, marks the activity bound, and applies settings. It then runs any deferred status
 * update and styles the buttons. The anchor button reads Reset Alarm in red while an alarm is
 * active and Set Anchor otherwise. Other text colours follow the black-button-text preference.
 */
package com.evvero.myanchorwatchfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;

class SwingViewServiceConnection implements ServiceConnection {
    final SwingViewActivity activity;

    SwingViewServiceConnection(SwingViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast succeeds only for a MyAnchorWatchBinder, so the bound service must return one
        // from onBind.
        MyAnchorWatchBinder myBinder = (MyAnchorWatchBinder) binder;
        activity.anchorService = myBinder.service;
        activity.isBound = true;

        SwingViewActivity.applySettings(activity);

        // The deferred status update runs here, and the flag is cleared so it runs only once per
        // request.
        if (activity.pendingResume) {
            activity.updateStatusMessaging();
            activity.pendingResume = false;
        }

        if (activity.anchorService.isAlarmActive()) {
            activity.anchorButton.setText("Reset Alarm");
            activity.anchorButton.setTextColor(Color.RED);
        } else {
            activity.anchorButton.setText("Set Anchor");
            if (!Prefs.isButtonTextColorBlack(activity.getApplicationContext())) {
                activity.anchorButton.setTextColor(Color.WHITE);
            } else {
                activity.anchorButton.setTextColor(Color.BLACK);
            }
        }

        if (!Prefs.isButtonTextColorBlack(activity.getApplicationContext())) {
            activity.swingViewButton.setTextColor(Color.WHITE);
            activity.rightButton.setTextColor(Color.WHITE);
        } else {
            activity.swingViewButton.setTextColor(Color.BLACK);
            activity.rightButton.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // anchorService keeps its reference, but with isBound false the update receiver stops
        // reading from it.
        activity.isBound = false;
    }
}
