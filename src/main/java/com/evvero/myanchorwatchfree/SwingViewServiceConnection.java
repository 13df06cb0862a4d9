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
        MyAnchorWatchBinder myBinder = (MyAnchorWatchBinder) binder;
        activity.service = myBinder.service;
        activity.serviceBound = true;

        activity.setIsAltitudeAllowed();

        if (activity.refreshPending) {
            activity.refreshDisplay();
            activity.refreshPending = false;
        }

        if (activity.service.isAlarmActive()) {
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
            activity.leftLabel.setTextColor(Color.WHITE);
            activity.rightLabel.setTextColor(Color.WHITE);
        } else {
            activity.leftLabel.setTextColor(Color.BLACK);
            activity.rightLabel.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
