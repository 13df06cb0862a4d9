/*
 * Handles incoming SMS broadcasts for the service. It ignores them unless location permission is
 * granted, and reads the sender and text from the message PDUs. If the text contains the
 * configured SMS password and the preference allows it, it sends a status message back to the
 * sender. Every outcome is reported to the user as a toast.
 */
package com.evvero.myanchorwatchfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;

class SmsReceiver extends BroadcastReceiver {
    final MyAnchorWatchService service;

    SmsReceiver(MyAnchorWatchService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        String address = null;
        String body = "";
        if (intent == null) {
            return;
        } else if (!service.hasLocationPermission()) {
            // Without location permission the method returns before any message content is read.
            return;
        }

        // Retrieve the SMS Message from the notification
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        if (bundle != null) {
            // Retrieve the SMS Messages received
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];

            // Wrap them in smsMessage objects
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // Each pass overwrites address and body, so only the last PDU's values survive;
                // for PDUs "Hello " and "pw123", body ends up as "pw123".
                address = msgs[i].getOriginatingAddress();
                body = msgs[i].getMessageBody().toString();
            }

            // Sanity check for received SMS
            if (address == null || body == null) {
                service.showToast("A Strange SMS with NO Phone Number or No Text was Received!");
                return;
            }
            service.showToast("SMS received from " + address + ": " + body);
        }

        // If the intent carried no extras, body is still "" and address null, so a configured
        // password never matches and the incorrect-password toast appears.
        String password = Prefs.getSmsMessagePassword(context);
        if (password == null || password.isEmpty()) {
            service.showToast("No SMS Password Configured.\nPlease Set on Advanced Settings page.");
        } else if (body.contains(password)) {
            service.showToast("SMS Password verified.");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("allow_status_msg_to_be_requested", false)) {
                // The reply goes to the sender's originating address, and the argument 2 is passed
                // through as is.
                service.sendStatusMessage(address, 2);
            } else {
                service.showToast("Requesting Status Msg is NOT Allowed.\nAllow on Advanced Settings page?");
            }
        } else {
            service.showToast("Incorrect SMS Password.");
        }
    }
}
