/*
 * ShakeListener implementation that holds the service and declares no methods of its own.
 */
package com.evvero.myanchorwatchfree;

class ServiceCallbackAdapter implements ShakeListener {
	final MyAnchorWatchService service;

	ServiceCallbackAdapter(MyAnchorWatchService service) {
		this.service = service;
	}
}
