/*
 * Swing-view projection confirmation. On click it predicts a position from the stored distance and
 * bearing and sets the anchor with prediction use switched on. It then switches prediction off
 * again and shows the volume-key hint.
 */
package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class ProjectionYesListener implements DialogInterface.OnClickListener
{
	final SwingViewActivity activity;
	final int distance;
	final int bearing;

	ProjectionYesListener(SwingViewActivity activity, int distance, int bearing) {
		this.activity = activity;
		this.distance = distance;
		this.bearing = bearing;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.anchorService.predictPosition(distance, bearing);
		activity.anchorService.setUsePrediction(true);
		activity.anchorService.setAnchor();
		activity.anchorService.setUsePrediction(false);

		SwingViewActivity.showToast("\nUse volume keys to set alarm level.\n",
				activity.getApplicationContext());
	}
}
