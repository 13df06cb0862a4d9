/*
 * Positive-button handler for showOkCancelDialog: it sets the service's start mode to 3 and then
 * calls setAnchor, in that order, through the activity's bound service.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class SwingViewConfirmOkListener implements DialogInterface.OnClickListener {
	
	final SwingViewActivity activity;
	
	SwingViewConfirmOkListener(SwingViewActivity activity) {
		this.activity = activity; 
	}
	
	public void onClick(DialogInterface dialog, int which) {					
		
		this.activity.anchorService.setStartMode(3);
		this.activity.anchorService.setAnchor();
	}
}
