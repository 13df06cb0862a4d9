/*
 * Dialog button handler that asks the system to grant fine location permission to the main
 * activity.
 */
package com.evvero.myanchorwatchfree;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class LocationPermissionClickListener implements DialogInterface.OnClickListener {
    final MyAnchorWatchActivity activity;

    LocationPermissionClickListener(MyAnchorWatchActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The user's answer is delivered to the activity's permission result callback, tagged with
        // REQUEST_PERMISSIONS_FINE_LOCATION_REFRESH.
        ActivityCompat.requestPermissions(activity,
            new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
            MyAnchorWatchActivity.REQUEST_PERMISSIONS_FINE_LOCATION_REFRESH);
    }
}
