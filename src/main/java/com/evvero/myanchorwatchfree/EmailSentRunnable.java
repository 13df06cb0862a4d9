/*
 * Shows a toast through the service reporting that an email was sent successfully.
 */
package com.evvero.myanchorwatchfree;

class EmailSentRunnable implements Runnable {
	final MyAnchorWatchService service;

	EmailSentRunnable(MyAnchorWatchService service) {
		this.service = service;
	}

	public void run() {
        service.showToast("Email was sent successfully.");
	}
}
