/*
 * Handles a battery-low broadcast: if SMS or email alerts are enabled in Prefs, it calls the
 * service's sendAlarmMessage(1); otherwise it does nothing.
 */
package com.evvero.myanchorwatchfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryLowReceiver extends BroadcastReceiver {

	final MyAnchorWatchService service;
	
	BatteryLowReceiver(MyAnchorWatchService service) {
		this.service = service;
	}

	public void onReceive(Context context, Intent batteryLowIntent) 
	{
			if((Prefs.isSendSms(context))
					|| (Prefs.isSendEmail(context))) {
				service.sendAlarmMessage(1);         
			}
	}//onReceive()		
}
