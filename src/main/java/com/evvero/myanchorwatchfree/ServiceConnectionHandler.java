/*
 * Links the main activity to its service. On connect it stores the binder's service, marks the
 * activity bound, applies settings and runs any deferred status sync. On disconnect it only clears
 * bound.
 */
package com.evvero.myanchorwatchfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionHandler implements ServiceConnection {
    final MyAnchorWatchActivity activity;

    ServiceConnectionHandler(MyAnchorWatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.service = ((MyAnchorWatchBinder) binder).service;
        activity.bound = true;

        MyAnchorWatchActivity.applySettings(activity);

        // A status sync requested before the connection existed runs here once. The flag is then
        // cleared so it does not repeat.
        if (activity.resumePending) {
            activity.syncStatusMessages();
            activity.resumePending = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }
}
