/*
 * Runnable that, when run, shows a service toast reporting a failure to send email or log in.
 */
package com.evvero.myanchorwatchfree;

class EmailLoginFailedRunnable implements Runnable {
	
	final MyAnchorWatchService service;
	
	EmailLoginFailedRunnable(MyAnchorWatchService service) {
		this.service = service;
	}
	public void run() 
	  {
		this.service.showToast("There was a problem sending the Email, or logging into the Email Account.");
	  }
}
