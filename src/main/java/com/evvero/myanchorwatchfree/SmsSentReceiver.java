/*
 * Reacts to the sent-result broadcast of an outgoing SMS. On success it clears the service's
 * smsRetriesExhausted flag. Each of the four listed SmsManager errors shows a toast and asks the
 * service to resend, and any other code only shows a toast. A toast with the service's
 * maxSmsRetries value follows in every case.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

class SmsSentReceiver extends BroadcastReceiver {
    final MyAnchorWatchService service;

    SmsSentReceiver(MyAnchorWatchService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        // getResultCode reads the result code the SMS send set on this broadcast.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                service.showToast("SMS Successfully sent");
                // Only the success branch changes smsRetriesExhausted in this receiver.
                service.smsRetriesExhausted = false;
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                service.showToast("SMS Sending Failed. Generic failure. Trying to resend.");
                service.resendSms();
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                service.showToast("SMS Sending Failed. No service. Trying to resend.");
                service.resendSms();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                service.showToast("SMS Sending Failed. Null PDU. Trying to resend.");
                service.resendSms();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                service.showToast("SMS Sending Failed. Radio off. Trying to resend.");
                service.resendSms();
                break;
            // An unrecognized result code neither resends nor changes the retry flag.
            default:
                service.showToast("SMS Sending UNKOWN!");
        }
        service.showToast("Max SMS Resend Counter: " + Integer.toString(service.maxSmsRetries));
    }
}
