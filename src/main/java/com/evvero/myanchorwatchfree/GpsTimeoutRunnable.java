/*
 * Posted GPS timeout check. It acts only when the GPS status is 1 or 4, the timeout preference is
 * non-zero and no GPS alarm is up. It then sets status 12, raises the alarm, sets status type 1
 * and broadcasts attention.
 */
package com.evvero.myanchorwatchfree;

import android.content.Intent;

class GpsTimeoutRunnable implements Runnable {
	final MyAnchorWatchService service;

	GpsTimeoutRunnable(MyAnchorWatchService service) {
		this.service = service;
	}

	public void run() {
        if ((service.getGpsStatus() == 1 ||
        		service.getGpsStatus() == 4) &&
        		Prefs.getGpsTimeout(service.getApplicationContext()) != 0 &&
        		!service.isGpsAlarm()) {
        	service.setGpsStatus(12);
        	service.raiseGpsAlarm();
        	service.setStatusType(1);

            Intent intent = new Intent("mawffa_anchor_attention");
            service.sendBroadcast(intent);
        }

		// Runs on every pass, whether or not the alarm fired, so no further queued run of
		// gpsTimeoutTask stays on the handler.
		service.handler.removeCallbacks(service.gpsTimeoutTask);
    }
}
