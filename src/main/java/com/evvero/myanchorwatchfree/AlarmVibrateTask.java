/*
 * Runnable that, when run, shows a service toast saying an email failed because there was no
 * internet access.
 */
package com.evvero.myanchorwatchfree;

class AlarmVibrateTask implements Runnable {
	
	final MyAnchorWatchService service;
	
	AlarmVibrateTask(MyAnchorWatchService service) {
		this.service = service;
	}
	public void run() 
	  {
		this.service.showToast("Email Failure: No Internet Access!.");
	  }
}
