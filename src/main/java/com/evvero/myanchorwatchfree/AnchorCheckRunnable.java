/*
 * Raises the service alarm when the drift, GPS or sector alarm condition holds, but only if no
 * alarm is already active, so a running alarm is not retriggered.
 */
package com.evvero.myanchorwatchfree;

class AnchorCheckRunnable implements Runnable {
	final MyAnchorWatchService service;

	AnchorCheckRunnable(MyAnchorWatchService service) {
		this.service = service;
	}

	public void run() {
		if ((service.isDriftAlarm() || service.isGpsAlarm() || service.isSectorAlarm()) &&
				!service.isAlarmActive()) {
				service.triggerAlarm();
		}
    }
}
