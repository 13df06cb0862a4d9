/*
 * Runnable that, when run, shows a service toast saying an email failed because there was no
 * internet access.
 */
package com.evvero.myanchorwatchfree;

class NoInternetRunnable implements Runnable {
	
	final MyAnchorWatchService service;
	
	NoInternetRunnable(MyAnchorWatchService service) {
		this.service = service;
	}
	public void run() 
	  {
		this.service.showToast("Email Failure: No Internet Access!.");
	  }
}
