/*
 * Binder that gives clients in the same process a direct reference to the running service.
 */
package com.evvero.myanchorwatchfree;

import android.os.Binder;

public class MyAnchorWatchBinder extends Binder {
    final MyAnchorWatchService service;

	public MyAnchorWatchBinder(MyAnchorWatchService service) {
		this.service = service;
	}
}
