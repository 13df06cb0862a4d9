/*
 * Shows a toast through the service saying an email could not be sent and asking the user to check
 * email settings.
 */
package com.evvero.myanchorwatchfree;

class EmailFailedRunnable implements Runnable {
	final MyAnchorWatchService service;

	EmailFailedRunnable(MyAnchorWatchService service) {
		this.service = service;
	}

	public void run() {
        service.showToast("Email could not be sent." +
                " Check your Email settings.");
	}
}
