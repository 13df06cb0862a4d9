/*
 * Dialog button handler that opens the system Location settings screen from the given activity, so
 * the user can turn location sources on.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    LocationSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Show Location Settings
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started with startActivity, so no result comes back to this activity when the user
        // returns.
        activity.startActivity(intent);
    }
}
