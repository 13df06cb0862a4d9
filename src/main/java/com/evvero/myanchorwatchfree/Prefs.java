/*
 * Serves two roles: a settings screen, and a static gateway to the app's default
 * SharedPreferences. The screen inflates the preference list under an ad banner and counts how
 * often it is opened. On every fifth opening it offers a rating dialog, unless the skip flag is
 * set. It saves a ringtone chosen through the picker, and it listens for the same terminate
 * broadcast as the other screens. The static accessors share one pattern: booleans come with fixed
 * defaults, while numbers are stored as strings, parsed, and range-checked, falling back to a
 * default or returning -1 as a "not set or invalid" sentinel. The setters commit synchronously, so
 * values are on disk before they return.
 */
package com.evvero.myanchorwatchfree;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class Prefs extends PreferenceActivity {

    /**
     * Holds the dialog only after a rating request has been shown, so it stays null otherwise.
     */
    private AlertDialog ratingDialog;
    public BroadcastReceiver terminateReceiver = new ActivityCloseReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.settings_with_ad);
        addPreferencesFromResource(R.layout.settings);
		// ringTonePreference must be assigned here, because onActivityResult later writes through
		// its editor.
		ringTonePreference = findPreference(Prefs.RING_TONE);
        ringTonePreference.setOnPreferenceClickListener(ringToneClickListener);
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        IntentFilter filter = new IntentFilter();
        filter.addAction("mawffa_anchor_attention_terminate");
        registerReceiver(terminateReceiver, filter);

        // Check if RATING REQUEST should be made, use a secondary preferences counter.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read, increment and commit happen on every creation, including recreation after
        // rotation, so the count is of creations rather than of distinct visits.
        int counter = prefs.getInt("settings_cntr", 0);
        counter += 1;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putInt("settings_cntr", counter);
        editor.commit();
        // The dialog appears on the 5th, 10th, 15th creation and so on, and only while the skip
        // flag is false.
        if(counter%5==0) {   //modulus. Only for multiple of 5.
            // This literal is the same key as SKIP_RATING_REQUEST, which setSkipRatingRequest
            // writes.
            if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                    getBoolean("skip_rating_request", false)) 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("If you like this App, PLEASE give it a Rating." +
                        " A Good Review will encourage us to continue improving this free product." +
                        "\n\nBest wishes from \"Acme Apps.\"");
                builder.setTitle("PLEASE RATE");
                builder.setCancelable(true);
                builder.setPositiveButton("Rate", new RateClickListener(this));
                builder.setNegativeButton("Not Now", new ExitCancelListener(this));
                // The neutral button sets the preference that skips this request from now on.
                builder.setNeutralButton("DNSTA", new SkipRatingClickListener(this));
                builder.create();
                // show returns the dialog instance that is kept here, so onPause can cancel it.
                ratingDialog = builder.show();
            }
        }

    }

    //-------------------------------------------------------
    // Preference Keys
    //-------------------------------------------------------
    public static final String ALARM_FILTER_ENABLED = "alarm_filter_enabled";
    /**
     * Each constant is the storage key for one setting. Renaming a value leaves any data already
     * saved under the old key unread.
     */
    public static final String ALARM_FILTER_ACCURACY_LIMIT = "alarm_filter_accuracy_limit";
    public static final String ALARM_SECTOR_LEFT = "alarm_sector_left";
    public static final String ALARM_SECTOR_RIGHT = "alarm_sector_right";
	public static final String ANCHOR_PROJECT_BEARING = "anchor_project_bearing";
	public static final String ANCHOR_PROJECT_DISTANCE = "anchor_project_distance";
    public static final String AUTO_RESET = "auto_reset";
    public static final String COMPASS_DAMPING_FACTOR = "compass_damping_factor";
    public static final String DRIFT_LIMIT = "drift_limit";
    public static final String EMAIL_USER_PASSWORD = "email_user_password";
    public static final String FORCE_SPEAKER = "force_speaker";
	public static final String GPS_ALARM = "gps_alarm";
    public static final String GPS_TIMEOUT = "gps_timeout";
	public static final String LIST_SHAKING = "list_shaking";
	public static final String LIST_UNITS = "list_units";
	public static final String LIST_POSITION_FORMAT = "position_format";
	public static final String MAGNETIC_VARIATION = "magnetic_variation";
	public static final String MAKE_A_PHONE_CALL_TEST = "make_a_phone_call_test";
	public static final String PHONE_CALL_TELEPHONE_NUMBER = "phone_call_telephone_number";
	public static final String USE_LOW_PASS_FILTER = "use_low_pass_filter";
    public static final String LPF_PARAMETER = "lpf_parameter";
    public static final String UPDATE_PERIOD = "update_period";
    public static final String SEND_REGULAR_STATUS_MESSAGE = "send_regular_status_message";
    public static final String INTERVAL_IN_MINUTES = "interval_in_minutes";
    public static final String SEND_EMAIL_AT_ALARM_RESET = "send_email_at_alarm_reset";
    public static final String SEND_SMS_AT_ALARM_RESET = "send_sms_at_alarm_reset";
    public static final String SEND_EMAIL = "send_email";
    public static final String SEND_SMS = "send_sms";
    public static final String START_USING_PREVIOUS_ANCHOR_POSITION = "start_using_previous_anchor_position";
    public static final String ABC_MODE = "abc_mode";
	public static final String ANCHOR_LAT = "anchor_lat";
	public static final String ANCHOR_LONG = "anchor_long";
    public static final String BUTTON_TEXT_COLOR_BLACK = "button_text_color_black";
    public static final String SMS_MESSAGE_PASSWORD = "sms_message_password";
    public static final String SMS_TELEPHONE_NUMBER = "sms_telephone_number";
    public static final String SEND_SMS_AND_EMAIL_TEST_MSG = "send_sms_and_email_test_msg";
    public static final String SHOW_SMS_DEBUG_MESSAGES = "show_sms_debug_messages";
    public static final String SHOW_TRACK_HISTORY = "show_track_history";
    public static final String RING_TONE = "ring_tone";
    public static final String SKIP_RATING_REQUEST = "skip_rating_request";
    
    // Secondary preferences
    public static final String SETTINGS_COUNTER = "settings_cntr";
    /**
     * Both counters are written with putInt, unlike most keys here, which hold strings. They must
     * be read with getInt, because getString on an int entry throws ClassCastException.
     */
    public static final String CHECK_COUNTER = "check_counter";
    
    //-------------------------------------------------------
    // Access Functions
    //-------------------------------------------------------
    public static boolean isSendEmailAtAlarmReset(Context context) {
        // Defaults to false when the key was never set.
        return PreferenceManager
        	.getDefaultSharedPreferences(context).getBoolean(Prefs.SEND_EMAIL_AT_ALARM_RESET, false);
    }

    public static boolean isSendRegularStatusMessage(Context context) {
        return PreferenceManager
            .getDefaultSharedPreferences(context).getBoolean(Prefs.SEND_REGULAR_STATUS_MESSAGE, false);
    }

    public static boolean isSendSms(Context context) {
        return PreferenceManager
            .getDefaultSharedPreferences(context).getBoolean(Prefs.SEND_SMS, false);
    }

    public static boolean isSendSmsAndEmailTestMsg(Context context) {
        return PreferenceManager
            .getDefaultSharedPreferences(context).getBoolean(Prefs.SEND_SMS_AND_EMAIL_TEST_MSG, false);
    }
    
    public static boolean isSendSmsAtAlarmReset(Context context) {
        return PreferenceManager
            .getDefaultSharedPreferences(context).getBoolean(Prefs.SEND_SMS_AT_ALARM_RESET, false);
    }

    public static int getListShaking(Context context) {
        // The list value is stored as a string and parsed here. Anything outside 1..2 becomes 1,
        // so callers only ever see 1 or 2.
        int listShaking = Integer.valueOf(PreferenceManager
        		.getDefaultSharedPreferences(context).getString(Prefs.LIST_SHAKING, "1"));
        // The single bar is the non-short-circuit boolean OR, so both comparisons are evaluated.
        // The result is the same as with ||.
        if(listShaking<1 | listShaking>2) {
        	listShaking = 1;
        }
		return listShaking;
	}

    /**
     * Unlike most flags here, this one and the track-history flag default to true.
     */
    public static boolean isShowSmsDebugMessages(Context context) {
        return PreferenceManager
            .getDefaultSharedPreferences(context).getBoolean(Prefs.SHOW_SMS_DEBUG_MESSAGES, true);
    }

    public static boolean isShowTrackHistory(Context context) {
        return PreferenceManager
            .getDefaultSharedPreferences(context).getBoolean(Prefs.SHOW_TRACK_HISTORY, true);
    }
    
    public static String getSmsMessagePassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.SMS_MESSAGE_PASSWORD, "MAW12345");
    }

    public static String getSmsTel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.SMS_TELEPHONE_NUMBER, "12345678");
    }

    public static boolean isStartUsingPreviousAnchorPosition(Context context) {
        return PreferenceManager
        	   .getDefaultSharedPreferences(context).getBoolean(Prefs.START_USING_PREVIOUS_ANCHOR_POSITION, false);
    }

    public static int getListUnits(Context context) {
    	// Follows the same parsing and 1..2 clamping as getListShaking.
    	int listUnits = Integer.valueOf(
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.LIST_UNITS, "1"));
    	if(listUnits<1 | listUnits>2)
    		listUnits = 1;
		return listUnits;
	}

    public static boolean isUseLowPassFilter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Prefs.USE_LOW_PASS_FILTER, false);
    }

    public static boolean isBeepOnBadGps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Prefs.GPS_ALARM, true);
    }

    public static Intent buildMarketIntent(Context context, String marketLink) {
        // To open Android Market from outside.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
        PackageManager packageManager = context.getPackageManager();
        // Lists every activity able to handle the view intent. The flags value 0 applies no extra
        // filtering.
        List<ResolveInfo> linkList = packageManager.queryIntentActivities(marketIntent, 0);
        for (int i=0; i<linkList.size(); i++) {
        	ResolveInfo info = linkList.get(i);
        	// Pins the intent to the first handler whose class name contains this fragment. If
        	// none matches, the intent stays implicit and the system picks the handler.
        	if( info.activityInfo.name.contains("google.android.finsky") ) {
        		marketIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        		break;
        	}
        }
        return marketIntent;
    }    

    // Secondary preferences
    public static void setCheckCounter(Context context, int checkCounter) {
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
   		SharedPreferences.Editor editor = prefs.edit();
	    // Stored as an int, matching the getInt read in getCheckCounter.
	    editor.putInt(Prefs.CHECK_COUNTER, checkCounter);
	    editor.commit();
    }

    public static void setMakeAPhoneCallTest(Context context, boolean p) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// putBoolean returns the same editor, which is why it can be chained here.
    	SharedPreferences.Editor editor = prefs.edit().putBoolean(Prefs.MAKE_A_PHONE_CALL_TEST, p);
    	editor.commit();
    }

    public static boolean isForceSpeaker(Context context) {
        return PreferenceManager
        	   .getDefaultSharedPreferences(context).getBoolean(Prefs.FORCE_SPEAKER, true);
    }
    public static int getAlarmFilterAccuracyLimit(Context context) {
    	// An unparsable string leaves this initial 0, which is in range and is therefore returned
    	// as 0.
    	int alarmAccuracyLimit = 0;
    	String alarmAccuracyLimitStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.ALARM_FILTER_ACCURACY_LIMIT, "30");
    	try {
    		alarmAccuracyLimit = Integer.valueOf(alarmAccuracyLimitStr);
    	} catch (Exception e) {
    	}
        // Valid limits are 0..99. For example, "150" yields -1, while "abc" yields 0 as explained
        // above.
        if(alarmAccuracyLimit<0 | alarmAccuracyLimit>=100) {
        	alarmAccuracyLimit = -1;
        }
        return alarmAccuracyLimit;
    }

    public static void setAlarmSectorLeft(Context context, String alarmSectorLeft) {
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
   		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(Prefs.ALARM_SECTOR_LEFT, alarmSectorLeft);
	    editor.commit();
    }

    public static void setSkipRatingRequest(Context context, boolean skipRatingRequest) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The rating request in onCreate checks this flag before building its dialog.
        editor.putBoolean(Prefs.SKIP_RATING_REQUEST, skipRatingRequest);
        editor.commit();
    }

    public static void setAlarmSectorRight(Context context, String alarmSectorRight) {
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
   		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(Prefs.ALARM_SECTOR_RIGHT, alarmSectorRight);
	    editor.commit();
    }

    public static boolean isAlarmFilterEnabled(Context context) {
        return PreferenceManager
        	.getDefaultSharedPreferences(context).getBoolean(Prefs.ALARM_FILTER_ENABLED, false);
    }

    public static int getAlarmSectorLeft(Context context) {
    	String alarmSectorLeftStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.ALARM_SECTOR_LEFT, "0");
    	// Unparsable text leaves 0. Values outside 0..359 become -1, so "360" gives -1.
    	int alarmSectorLeft = 0;
    	try {
    		alarmSectorLeft = Integer.valueOf(alarmSectorLeftStr);
    	} catch (Exception e) {
    	}
        if(alarmSectorLeft<0 | alarmSectorLeft>=360) {
        	alarmSectorLeft = -1;
        }
        return alarmSectorLeft;
    }

   	public static void setAnchorProjectBearing(Context context, String anchorProjectBearing) {
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
   		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(Prefs.ANCHOR_PROJECT_BEARING, anchorProjectBearing);
	    editor.commit();
   	}

    public static int getAlarmSectorRight(Context context) {
    	String alarmSectorRightStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.ALARM_SECTOR_RIGHT, "0");
    	// Uses the same rules as the left sector: 0..359 is kept, other numbers give -1, and
    	// unparsable text gives 0.
    	int alarmSectorRight = 0;
    	try {
    		alarmSectorRight = Integer.valueOf(alarmSectorRightStr);
    	} catch (Exception e) {
    	}
        if(alarmSectorRight<0 | alarmSectorRight>=360) {
        	alarmSectorRight = -1;
        }
        return alarmSectorRight;
    }

	public static void setAnchorProjectDistance(Context context, String anchorProjectDistance) {
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
   		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(Prefs.ANCHOR_PROJECT_DISTANCE, anchorProjectDistance);
	    editor.commit();
	}

	public static double getAnchorLat(Context context) {
    	String anchorLatStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.ANCHOR_LAT, "0");
    	// Unparsable text gives 0.0. No range check is applied to the latitude.
    	double anchorLat = 0;
    	try {
    		anchorLat = Double.valueOf(anchorLatStr);
    	} catch (Exception e) {
    	}
        return anchorLat;
	}

   	public static void setDriftLimit(Context context, String drift_limit) {
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
   		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(Prefs.DRIFT_LIMIT, drift_limit);
	    editor.commit();
	}

   	public static double getAnchorLong(Context context) {
    	String anchorLonStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.ANCHOR_LONG, "0");
    	// Like the latitude, unparsable text gives 0.0 and there is no range check.
    	double anchorLon = 0;
    	try {
    		anchorLon = Double.valueOf(anchorLonStr);
    	} catch (Exception e) {
    	}
        return anchorLon;
   	}

	public static int getAnchorProjectBearing(Context context) {
    	String anchorProjectBearingStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.ANCHOR_PROJECT_BEARING, "0");
    	int anchorProjectBearing = 0;
    	try {
    		anchorProjectBearing = Integer.valueOf(anchorProjectBearingStr);
    	} catch (Exception e) {
    	}
        // Valid bearings are 0..359; any other number becomes -1. CompassActivity always stores a
        // value in that range.
        if(anchorProjectBearing<0 | anchorProjectBearing>=360) {
        	anchorProjectBearing = -1;
        }
        return anchorProjectBearing;
	}

    public static int getAnchorProjectDistance(Context context) {
    	String anchorProjectDistanceStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.ANCHOR_PROJECT_DISTANCE, "0");
    	int anchorProjectDistance = 0;
    	try {
    		anchorProjectDistance = Integer.valueOf(anchorProjectDistanceStr);
    	} catch (Exception e) {
    	}
        // Valid distances are 0..999; 1000 or more, or a negative value, becomes -1. Unparsable
        // text stays 0.
        if(anchorProjectDistance<0 | anchorProjectDistance>=1000) {
        	anchorProjectDistance = -1;
        }
        return anchorProjectDistance;
	}

    public static boolean isAutoReset(Context context) {
        return PreferenceManager
        		.getDefaultSharedPreferences(context).getBoolean(Prefs.AUTO_RESET, false);
    }

    public static boolean isButtonTextColorBlack(Context context) {
        return PreferenceManager
        	.getDefaultSharedPreferences(context).getBoolean(Prefs.BUTTON_TEXT_COLOR_BLACK, false);
    }

    public static int getCheckCounter(Context context) {
        return PreferenceManager
        		.getDefaultSharedPreferences(context).getInt(Prefs.CHECK_COUNTER, 0);
    }

    public static float getCompassDampingFactor(Context context) {
		String compassDampingFactorStr 
			= PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.COMPASS_DAMPING_FACTOR, "0.5");
		// A float between 0 and 1, used as the low-pass coefficient in
		// CompassActivity.lowPassFilter.
		float compassDampingFactor = 0.5f;
		try {
			compassDampingFactor = Float.valueOf(compassDampingFactorStr);
		} catch (Exception e) {
		}
        // Values below 0 or above 1 fall back to 0.5, as does unparsable text via the initial
        // value.
        if(compassDampingFactor<0 | compassDampingFactor>1) {
            compassDampingFactor = 0.5f;
        }
		return compassDampingFactor;
	}

    public static String getEmailUserPassword(Context context) {
        return PreferenceManager
        		.getDefaultSharedPreferences(context).getString(Prefs.EMAIL_USER_PASSWORD, "Abc123");
    }

    public static int getGpsTimeout(Context context) {
        // Values outside 0..60 become 0.
        int gpsTimeout = Integer.valueOf(PreferenceManager
        		.getDefaultSharedPreferences(context).getString(Prefs.GPS_TIMEOUT, "0"));
        if(gpsTimeout<0 | gpsTimeout>60) {
        	gpsTimeout = 0;
        }
		return gpsTimeout;
	}

    public static int getUpdatePeriod(Context context) {
        int updatePeriodNormal = Integer.valueOf(PreferenceManager
        		.getDefaultSharedPreferences(context).getString(Prefs.UPDATE_PERIOD, "60"));
        // Values outside 0..3600 fall back to 60.
        if(updatePeriodNormal<0 | updatePeriodNormal>60*60) {
        	updatePeriodNormal = 60;
        }
		return updatePeriodNormal;
	}

    public static boolean isAbcMode(Context context) {
        return PreferenceManager
        		.getDefaultSharedPreferences(context).getBoolean(Prefs.ABC_MODE, false);
    }
    
    /**
     * Shares the key and default of isAbcMode, so with nothing stored this returns true.
     */
    public static boolean isNotAbcMode(Context context) {
    	return !PreferenceManager
        		.getDefaultSharedPreferences(context).getBoolean(Prefs.ABC_MODE, false);
    }

    public static int getIntervalInMinutes(Context context) {
    	String intervalInMinutesStr 
			= PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.INTERVAL_IN_MINUTES, "10");
    	int intervalInMinutes = 10;
    	try {
    		intervalInMinutes = Integer.valueOf(intervalInMinutesStr);
    	} catch (Exception e) {
    	}
        // Values outside 0..1440 fall back to 10, as does unparsable text.
        if(intervalInMinutes < 0 | intervalInMinutes > 60*24) 
        	intervalInMinutes = 10;
		return intervalInMinutes;
	}

    public static float getLpfParameter(Context context) {
    	String lpfParameterStr = PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.LPF_PARAMETER, "0.5");
    	float lpfParameter = 0.5f;
    	try {
    		lpfParameter = Float.valueOf(lpfParameterStr);
    	} catch (Exception e) {
    	}
    	// Uses the same 0..1 range and 0.5 fallback as the compass damping factor.
    	if (lpfParameter < 0 | lpfParameter > 1) 
    		lpfParameter = 0.5f;
		return lpfParameter;
	}

    public static float getMagneticVariation(Context context) {
    	String magneticVariationStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.MAGNETIC_VARIATION, "0");
    	float magneticVariation = 0;
    	try {
    		magneticVariation = Float.valueOf(magneticVariationStr);
    	} catch (Exception e) {
    	}
        // Values beyond ±180 become 0. CompassActivity rounds this value to whole degrees before
        // applying it.
        if(magneticVariation<-180 | magneticVariation>180) {
        	magneticVariation = 0;
        }
        return magneticVariation;
	}

    public static boolean isMakeAPhoneCallTest(Context context) {
        return PreferenceManager
        		.getDefaultSharedPreferences(context).getBoolean(Prefs.MAKE_A_PHONE_CALL_TEST, false);
    }

    public static int getDriftLimit(Context context) {
    	String driftLimitStr = 
    			PreferenceManager.getDefaultSharedPreferences(context).getString(Prefs.DRIFT_LIMIT, "90");
    	// Unlike the other parsers, unparsable text returns -1 straight from the catch block.
    	int driftLimit = 0;
    	try {
    		driftLimit = Integer.valueOf(driftLimitStr);
    	} catch (Exception e) {
    		return -1;
    	}
        // Negative values or values above one million fall back to 90, the same as the stored
        // default.
        if(driftLimit<0 | driftLimit>1000000) {
        	driftLimit = 90;
        }
        return driftLimit;
	}

    public static String getPhoneCallTelephoneNumber(Context context) {
        return PreferenceManager
        		.getDefaultSharedPreferences(context).getString(Prefs.PHONE_CALL_TELEPHONE_NUMBER, "12345678");
    }

    public static int getPositionFormat(Context context) {
        int positionFormat = Integer.valueOf(PreferenceManager
        		.getDefaultSharedPreferences(context).getString(Prefs.LIST_POSITION_FORMAT, "0"));
        // Only 0, 1 and 2 are accepted; any other value gives 0.
        if(positionFormat<0 | positionFormat>2) {
        	positionFormat = 0;
        }
		return positionFormat;
	}

    public static boolean isSendEmail(Context context) {
        return PreferenceManager
        		.getDefaultSharedPreferences(context).getBoolean(Prefs.SEND_EMAIL, false);
    }

    //-------------------------------------------------------
    // Ringtone code


    private Uri ringToneUri;
	/**
	 * Field initialisers run before onCreate, so this listener exists by the time onCreate
	 * attaches it to the ringtone preference.
	 */
	private Preference.OnPreferenceClickListener ringToneClickListener = new RingToneClickListener(this);

    /**
     * A picker result is only saved when it comes back with this request code.
     */
    public static final int RINGTONE_PICKER = 1;
	private Preference ringTonePreference;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored. A missing intent or a missing picked URI also
        // leaves the stored ringtone unchanged.
        if (resultCode == RESULT_OK) {
            ringToneUri = data != null ?
                    (Uri)data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : null;
            // Writes through the preference's own editor under RING_TONE, storing the URI in
            // string form.
            SharedPreferences.Editor editor = ringTonePreference.getEditor();
            switch (requestCode) {
            case RINGTONE_PICKER:
                if(ringToneUri!=null) {
                    editor.putString(Prefs.RING_TONE, ringToneUri.toString());
                    editor.commit();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //-------------------------------------------------------
    @Override
    public void onDestroy() {
        // Unregistering fails if the receiver is not registered, so the exception is ignored and
        // ad cleanup still runs.
        try {
            unregisterReceiver(terminateReceiver);
        } catch (Exception e) {
        }
        try {
            AdView adView = (AdView)this.findViewById(R.id.adView);
            adView.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Before any rating dialog has been shown, ratingDialog is null. The resulting exception
        // is swallowed, so the ad pause below still runs.
        try {
            ratingDialog.cancel();        
        } catch (Exception e) {
        }
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.resume();
    }


}//class
