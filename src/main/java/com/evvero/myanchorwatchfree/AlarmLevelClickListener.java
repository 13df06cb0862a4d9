package com.evvero.myanchorwatchfree;

import android.content.DialogInterface;

class AlarmLevelClickListener implements DialogInterface.OnClickListener
{
	final MyAnchorWatchActivity activity;
	final int streamType;
	final int level;

	AlarmLevelClickListener(MyAnchorWatchActivity activity, int streamType, int level) {
		this.activity = activity;
		this.streamType = streamType;
		this.level = level;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.service.predictPosition(streamType, level);
		activity.service.setUsePrediction(true);
		activity.service.setAnchor2();
		activity.service.setUsePrediction(false);

		MyAnchorWatchActivity.showToast("\nUse volume keys to set alarm level.\n",
				activity.getApplicationContext());
	}
}
