package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HelpHtmlCloseReceiver extends BroadcastReceiver {
    final Activity helpActivity;

    HelpHtmlCloseReceiver(Activity activity) {
        helpActivity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        helpActivity.finish();
    }
}
