package com.evvero.myanchorwatchfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HelpHtmlCloseReceiver extends BroadcastReceiver {
    final HelpHtml helpActivity;

    HelpHtmlCloseReceiver(HelpHtml activity) {
        helpActivity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        helpActivity.finish();
    }
}
