/*
 * Preference click handler that opens the system ringtone picker over all tone types. The chosen
 * tone comes back to the Prefs activity's onActivityResult under request code RINGTONE_PICKER.
 */
package com.evvero.myanchorwatchfree;

import android.content.Intent;
import android.media.RingtoneManager;
import android.preference.Preference;

class RingToneClickListener implements Preference.OnPreferenceClickListener {
	final Prefs activity;

	RingToneClickListener(Prefs activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
		activity.startActivityForResult(intent, Prefs.RINGTONE_PICKER);
		// Returning true marks the click as handled.
		return true;
	}
}
