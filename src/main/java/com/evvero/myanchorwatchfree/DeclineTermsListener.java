package com.evvero.myanchorwatchfree;

/**
 * "Do NOT Accept" leaves the app the way Exit's OK does.
 */
class DeclineTermsListener extends MainExitOkListener {
	DeclineTermsListener(MyAnchorWatchActivity activity) {
		super(activity);
	}
}
