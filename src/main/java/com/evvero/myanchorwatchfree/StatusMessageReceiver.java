/*
 * Runs the periodic status-message step. If regular status messages are turned off in preferences,
 * it stops the service's status timer; otherwise it sends a status message to the configured SMS
 * number.
 */
package com.evvero.myanchorwatchfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StatusMessageReceiver extends BroadcastReceiver {
    final MyAnchorWatchService service;

    StatusMessageReceiver(MyAnchorWatchService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        String phoneNumber;
        if (!Prefs.isSendRegularStatusMessage(context)) {
            service.stopStatusTimer();
        } else {
            service.showToast("Preparing to send a Status Position Message");
            phoneNumber = Prefs.getSmsTel(service.getApplicationContext());
            // The send is still attempted without telephony; this toast only warns that email is
            // the channel left.
            if (!service.hasTelephony) {
                service.showToast("As your device does not seem to have a SIM Card, only the Email may be sent.");
            }
            service.sendStatusMessage(phoneNumber, 2);
        }
    }
}
