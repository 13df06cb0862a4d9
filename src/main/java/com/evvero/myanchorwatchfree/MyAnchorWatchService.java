/*
 * Watches a boat's GPS position against a stored anchor point and raises alarms when the boat
 * drifts too far, enters a forbidden bearing sector or loses GPS. The service starts in onCreate:
 * it requests fast GPS fixes, shows a foreground notification and registers battery, SMS and
 * status-timer receivers. After that, the location manager calls onLocationChanged for each fix,
 * which updates the current position, records the track, re-tunes the update rate, re-arms the GPS
 * timeout and calls checkPosition. checkPosition decides between the false-alarm filter, the
 * warning beep and the drift or sector alarms. triggerAlarm and stopAlarm turn sound, vibration,
 * wake lock, notification and outgoing SMS or email on and off. State is shared through the alarm
 * flags, static audio and vibration handles, and the "mawffa_anchor_attention" broadcast, which
 * carries no data; listeners read getStatusType afterwards.
 */
package com.evvero.myanchorwatchfree;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The class implements LocationListener, so the GPS provider calls onLocationChanged,
 * onStatusChanged and the provider enable and disable methods directly on this service instance.
 */
@SuppressWarnings({ "deprecation", "unused", "boxing", "javadoc" })
public class MyAnchorWatchService extends Service implements LocationListener {

	// These audio, vibration and wake-lock handles are static, so they are shared through the
	// class rather than owned by one instance; onCreate reassigns them each time the service is
	// created.
	static NotificationManager notificationManager;
	static MediaPlayer alertPlayer;
	static AudioManager audioManager;
	static Vibrator vibrator;
	public static PowerManager.WakeLock wakeLock;
	// Vibrator pattern: start at once, then 1300 ms on and 3800 ms off, three times; triggerAlarm
	// passes repeat index 0, so it loops until cancel.
	static long[] vibratePattern = {0, 1300, 3800, 1300, 3800, 1300, 3800};
	// Set to 1 while the music stream has been raised for an alarm or beep; saveAlarmVolume
	// records the user's volume only while this is 0, so a second boost never overwrites the
	// original level.
	static int volumeBoosted = 0;
	// Set to 1 while the looping vibration pattern runs; shutdown and stopAlarm read it before
	// cancelling.
	public static int vibrating = 0;

	PowerManager powerManager;
	// Raw list of Doubles holding alternating latitude and longitude entries, so point n sits at
	// indexes 2n and 2n+1; getTrackPoint reads it by index.
	private List positionHistory;
	public Handler handler;
	private AlarmManager alarmManager;
	private PendingIntent statusPendingIntent;
	LocationManager locationManager;

	// Period in seconds that the service should use for GPS updates. 0 is requested as 1800 s
	// wherever updates are registered.
	private int updatePeriod;
	// Period last handed to the location manager; onLocationChanged compares it with updatePeriod
	// and re-registers when they differ.
	private int currentUpdatePeriod;
	String serviceName = Context.NOTIFICATION_SERVICE;
	// Returned by onBind so bound clients reach this instance.
	private final IBinder binder = new MyAnchorWatchBinder(this);

	// Only setAnchor sets this to true. Drift checks, the track history, the GPS alarm and period
	// changes all wait for it.
	private boolean gpsFix = false;
	// True from triggerAlarm until stopAlarm; raise methods skip triggerAlarm while it is set, so
	// one alarm session covers several causes.
	private boolean alarmActive = false;
	// Tracks the softer warning beep, which is separate from the full alarm.
	private boolean alarmBeeping = false;
	// The three alarm causes. Each clear method stops the alarm only when the other two are also
	// clear and auto-reset is enabled.
	private boolean gpsAlarm = false;
	private boolean driftAlarm = false;
	private boolean sectorAlarm = false;
	// When true, the next fix removes and re-registers location updates at the rate that suits the
	// current anchor state.
	private boolean locationRequestPending = false;
	// Value that listeners read after the "mawffa_anchor_attention" broadcast: 1 for status or
	// reset, 2 for a position update, 3 for an alarm.
	private int statusType = 0;

	private double anchorLat = 0.0;
	private double anchorLon = 0.0;
	private double currentLat = 0.0;
	private double currentLon = 0.0;
	// Filled by predictPosition and used as the anchor instead of the current position when
	// usePrediction is set.
	private double predictedLat = 0.0;
	private double predictedLon = 0.0;
	// Last point appended to positionHistory; a new point is added only when the boat is at least
	// 2 m from it.
	private double lastRecordedLat = 0.0;
	private double lastRecordedLon = 0.0;

	// Timestamp in milliseconds of the latest fix; the false-alarm filter adds up the differences
	// between successive values.
	private long fixTime = 0L;
	private long lastFilterTime = 0L;
	// 0 = waiting, 1 = working, 4 = standby, 6 = no service, 10 = disabled, 12 = timed out
	private int gpsStatus = 0;
	// Accuracy radius in metres of the latest fix; a value below 1 is shown as "??" in reports.
	private float accuracy = 0.0f;
	// 2 = started from the swing view, 3 = restore the anchor saved in the preferences
	private int startMode = 1;

	// sendSms remembers the last number and text so that resendSms can repeat them. smsRetries
	// counts resends, and maxSmsRetries keeps the highest count reached.
	String smsNumber = " ";
	String smsText = " ";
	int smsRetries = 0;
	int maxSmsRetries = 0;
	// Set by resendSms after more than five attempts; while it is set, every later fix calls
	// resendSms again.
	boolean smsRetriesExhausted = false;

	private boolean sectorEnabled = false;
	private int lowBearing = 0;
	private int highBearing = 0;
	// True only when the boat is more than 10 m (or 30 ft) from the anchor, so the bearing of a
	// boat lying over its anchor cannot trip the sector alarm.
	private boolean awayFromAnchor = false;

	// Email text written just before a MessageSendTask thread is started with this service.
	String pendingMessage = null;
	boolean hasTelephony = true;
	private boolean usePrediction = false;
	// filterState is 1 while the false-alarm filter is holding back a drift alarm and 0 otherwise.
	// filterTotalTime holds the milliseconds spent in that state. filterActive marks that the
	// enabled filter has run, so that disabling it restores the GPS period.
	private int filterState = 0;
	private int filterTotalTime = 0;
	private boolean filterActive = false;
	private int savedVolume = 0;
	private boolean statusTimerRunning = false;
	// Elapsed-time alarm type with wakeup, so the status message timer fires even while the device
	// sleeps.
	private int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
	private long statusIntervalMillis = 1000L;
	private int statusPeriodMinutes = 60;
	private boolean pendingRestart = false;
	// Set while the full alarm tone plays, so startBeepAlarm does not replace the alarm player
	// with the beep clip.
	private boolean soundPlaying = false;
	private boolean quickStart = false;

	// The three broadcast receivers are registered in onCreate, and the status-timer receiver is
	// registered in startStatusTimer. shutdown and stopStatusTimer unregister them. shakeListener
	// is handed to ShakeSensor while an alarm sounds.
	public BroadcastReceiver batteryLowReceiver = new BatteryLowReceiver(this);
	public BroadcastReceiver smsReceiver = new SmsReceiver(this);
	public BroadcastReceiver smsSentReceiver = new SmsSentReceiver(this);
	public BroadcastReceiver statusTimerReceiver = new StatusMessageReceiver(this);
	public ShakeListener shakeListener = new ServiceCallbackAdapter(this);

	// repeatAlarmTask is posted by stopAlarm when a repeat period is set. gpsTimeoutTask is
	// removed and reposted on each fix and on some status changes, so it runs only after the
	// configured number of minutes passes with no such event.
	Runnable repeatAlarmTask = new AnchorCheckRunnable(this);
	Runnable gpsTimeoutTask = new GpsTimeoutRunnable(this);
	Runnable emailSentTask = new EmailSentRunnable(this);
	Runnable emailFailedTask = new EmailFailedRunnable(this);
	Runnable emailLoginFailedTask = new EmailLoginFailedRunnable(this);
	Runnable noInternetTask = new NoInternetRunnable(this);

	// Sets the music stream to the same fraction of its range that the ring stream is at. For
	// example, ring 5 of 7 with a music maximum of 15 gives 15*5/7 = 10 after integer division.
	private void setAlarmVolumeScaled()
	{
		saveAlarmVolume();
		int currentRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		int musicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * currentRingVolume / maxRingVolume;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
		volumeBoosted = 1;
	}

	// Builds the long status text used in emails. It has the same fields as the SMS status message
	// but no 160-character limit, and it adds the installer package name.
	private String buildStatusReport()
	{
		String report = "MAW: ";
		// The label reflects one cause only, in the order drift, then GPS, then sector.
		if(isDriftAlarm()) {report += "Alm-Drift, ";}
		else if(isGpsAlarm()) {report += "Alm-GPS, ";}
		else if(isSectorAlarm()) {report += "Alm-Sector, ";}
		else if(!isAlarmActive()) {report += "Alm-Off, ";}
		else {report += "Alm-???, ";}

		report += "Drift:";
		int units = Prefs.getListUnits(getApplicationContext());
		float results[] = new float[] {0, 0, 0};
		// results[0] is the distance in metres and results[1] the initial bearing from anchor to
		// boat in degrees (-180 to 180); the array needs three slots because the final bearing is
		// also written.
		Location.distanceBetween(getAnchorLat(), getAnchorLon(), getCurrentLat(), getCurrentLon(), results);
		if (!isGpsFix()) {report += "??, ";}
		else if (units == 1)
		{
			results[0] = metersToFeet(results[0]);
			// Rounds half up, so 12.6 m is reported as 13.
			int resInt = (int)(results[0] + 0.5f);
			if (resInt == 0) {report += "0";}
			else {report += resInt;}
			report += "ft, ";
		}
		else
		{
			int resInt = (int)(results[0] + 0.5f);
			if (resInt == 0) {report += "0";}
			else {report += resInt;}
			report += "m, ";
		}

		report += "Bear:";
		// Shifts negative bearings into 0-360, for example -90 becomes 270.
		if (results[1] < 0) {results[1] += 360;}
		int bearing = (int)results[1];
		if (bearing == 0) {report += "0";}
		else {report += bearing;}
		report += "deg, ";

		report += "GPS:";
		switch (getGpsStatus())
		{
		case 0:
			report += "Wait, ";
			break;
		case 1:
			report += "Work, ";
			break;
		case 4:
			report += "Stdb, ";
			break;
		case 6:
			report += "Nosrv, ";
			break;
		case 10:
			report += "Disab, ";
			break;
		case 12:
			report += "TmOut,";
			break;
		default:
			report += "??, ";
		}

		report += "Acc:";
		report += "+/-";
		float localAccuracy = accuracy;
		// Truncation means any accuracy under 1 m is reported as unknown; in feet, 4 m is shown as
		// 13 ft.
		int accInt = (int)localAccuracy;
		if (accInt == 0) {report += "??, ";}
		else if (units == 1) {report += (int)metersToFeet(localAccuracy); report += "ft, ";}
		else {report += accInt; report += "m, ";}

		report += "Scope:";
		int maxDrift = Prefs.getDriftLimit(getApplicationContext());
		// A drift limit of -1 from Prefs is reported as 90 in the user's units, the same default
		// checkPosition uses.
		if (maxDrift == -1) {maxDrift = 90;}
		report += maxDrift;
		if (units == 1) {report += "ft, ";}
		else {report += "m, ";}

		int localUpdatePeriod = updatePeriod;
		if (localUpdatePeriod == 0) {report += "UpdPer:Chk, ";}
		else if (localUpdatePeriod == 2) {report += "UpdPer:2s, ";}
		else if (localUpdatePeriod == 10) {report += "UpdPer:10s, ";}
		else if (localUpdatePeriod == 60) {report += "UpdPer:1m, ";}
		else if (localUpdatePeriod == 600) {report += "UpdPer:10m, ";}
		else if (localUpdatePeriod == 1800) {report += "UpdPer:30m, ";}
		else {report += "UpdPer:??, ";}

		report += "Sms/Email:AtAlm:";
		if(Prefs.isSendSms(getApplicationContext())) {report += "Y/";}
		else {report += "N/";}
		if(Prefs.isSendEmail(getApplicationContext())) {report += "Y, ";}
		else {report += "N, ";}
		report += "AtAlmOff:";
		if(Prefs.isSendSmsAtAlarmReset(getApplicationContext())) {report += "Y/";}
		else {report += "N/";}
		if(Prefs.isSendEmailAtAlarmReset(getApplicationContext())) {report += "Y, ";}
		else {report += "N, ";}

		report += "Batt:";
		int battLevel = getBatteryLevel();
		if (battLevel < 0) {report += "??";}
		else {report += battLevel; report += "%";}

		report += " http://maps.google.com/maps?q=";
		// Location.convert can produce a decimal comma in some locales; replacing it with a point
		// keeps the map query parseable.
		report += Location.convert(getCurrentLat(), Location.FORMAT_DEGREES).replace(',','.');
		report += ",";
		report += Location.convert(getCurrentLon(), Location.FORMAT_DEGREES).replace(',','.');

		String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
		if (installerPackageName == null) {report += "\n\nInstaller Package Name: Unknown\n";}
		else {report += "\n\nInstaller Package Name: " + installerPackageName + "\n";}
		return report;
	}

	// Returns false when there is no active network, and true only when that network is both
	// available and connected.
	static boolean isNetworkAvailable(MyAnchorWatchService service)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	// The SMS part goes through sendStatusMessage, which checks the number again itself; the email
	// part is always attempted.
	public void testSmsAndEmail()
	{
		showToast("Attempting to Send an SMS and an Email Test Message....");
		String telephoneNumberTxt = Prefs.getSmsTel(getApplicationContext());
		boolean telephoneNumberOk = true;
		if (hasTelephony)
		{
			if (telephoneNumberTxt == null || telephoneNumberTxt.isEmpty()) {showToast("SMS Telephone Number is missing"); telephoneNumberOk = false;}
			else if (telephoneNumberTxt.contains(" ")) {showToast("SMS Number cannot contain spaces"); telephoneNumberOk = false;}
			else if (telephoneNumberTxt.contains("\n")) {showToast("SMS Number cannot contain newline"); telephoneNumberOk = false;}
			else if (telephoneNumberTxt.equals("12345678")) {showToast("Dare not send to 12345678"); telephoneNumberOk = false;}
		}
		else
		{
			showToast("As your device does not seem to have a SIM Card, only the Email may be sent.");
		}
		if (telephoneNumberOk)
		{
			sendStatusMessage(telephoneNumberTxt, 2);
		}
		else
		{
			showToast("Before the Test Message can be sent, you must enter a valid telephone number to Send SMS Message to.");
		}
		// The Email part of the test goes out as the alarm Emails do.
		pendingMessage = "My Anchor Watch: Test Message.\n\nPosition Status Report:\n\n" + buildStatusReport();
		new Thread(new MessageSendTask(this)).start();
		// Clearing this preference makes the test a one-shot request.
		SharedPreferences.Editor edEdit = (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())).edit();
		edEdit.putBoolean("send_sms_and_email_test_msg", false);
		edEdit.commit();
	}

	// Arms the watch: after this, gpsFix is true and drift, sector and track logic take effect.
	public void setAnchor()
	{
		gpsFix = true;
		// In restore mode the anchor comes from preferences instead of the current fix, and
		// startMode returns to 1 so later calls take the live position.
		if (startMode == 3)
		{
			anchorLat = Prefs.getAnchorLat(getApplicationContext());
			anchorLon = Prefs.getAnchorLong(getApplicationContext());
			startMode = 1;
		}
		else
		{
			if(usePrediction)
			{
				anchorLat = predictedLat;
				anchorLon = predictedLon;
			}
			else
			{
				anchorLat = currentLat;
				anchorLon = currentLon;
			}
		}
		// If the clear method has already stopped the alarm through auto-reset, isAlarmActive is
		// false and stopAlarm is not called twice; an active GPS alarm keeps the alarm sounding.
		if(isDriftAlarm())
		{
			clearDriftAlarm();
			if(!isGpsAlarm() && isAlarmActive())
			{
				stopAlarm();
			}
		}
		if(isSectorAlarm())
		{
			clearSectorAlarm();
			if(!isGpsAlarm() && isAlarmActive())
			{
				stopAlarm();
			}
		}

		setStatusType(2);
		sendBroadcast(new Intent("mawffa_anchor_attention"));

		// Moves from the 2 s, 1 m startup rate to the configured period, with a 2 m minimum
		// distance; a period of 0 becomes 1800 s.
		locationManager.removeUpdates(this);
		int localUpdatePeriod = getUpdatePeriod();
		if (localUpdatePeriod == 0) {localUpdatePeriod = 1800;}
		locationManager.requestLocationUpdates("gps", (localUpdatePeriod * 1000), 2, this);
		currentUpdatePeriod = localUpdatePeriod;
		float results[] = new float[] {0, 0, 0};
		// Measures how far the new anchor is from the one saved earlier; this must run before the
		// new anchor is written to preferences below.
		Location.distanceBetween(anchorLat, anchorLon, Prefs.getAnchorLat(getApplicationContext()), Prefs.getAnchorLong(getApplicationContext()), results);

		boolean keep_track = (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())).getBoolean("keep_track_history", false);
		// The old track is kept only if history keeping is on, the new anchor is within 200 m of
		// the saved one and a saved latitude exists.
		if (!keep_track || results[0] >= 200 || Prefs.getAnchorLat(getApplicationContext()) == 0.0)
		{
			positionHistory.clear();
		}
		else
		{
			// Drops the last stored pair before the current position is appended. With fewer than
			// two entries, the second remove throws, and the list is cleared instead.
			try {
				positionHistory.remove(positionHistory.size() - 1);
				positionHistory.remove(positionHistory.size() - 1);
			}
			catch (Exception e)
			{
				positionHistory.clear();
			}
		}

		positionHistory.add(currentLat);
		positionHistory.add(currentLon);

		SharedPreferences.Editor edEdit = (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())).edit();
		// The anchor is stored as strings, which Prefs reads back for restore mode and for the 200
		// m comparison above.
		edEdit.putString("anchor_lat", String.valueOf(anchorLat));
		edEdit.commit();
		edEdit.putString("anchor_long", String.valueOf(anchorLon));
		edEdit.commit();
	}

	// Starts the full alarm session; alarmActive is set first so raise calls made while it runs do
	// not start a second session.
	public void triggerAlarm()
	{
		Integer MEDIA_FORCE_SPEAKER = 1;
		alarmActive = true;
		// The wake lock was created with the screen-bright and acquire-causes-wakeup flags, so
		// acquiring it lights the screen.
		if (!wakeLock.isHeld()) {wakeLock.acquire();}

		if (Prefs.isForceSpeaker(getApplicationContext()))
		{
			// Calls the hidden AudioSystem.setForceUse through reflection with the value named
			// MEDIA_FORCE_SPEAKER for both arguments. Any failure is ignored and the sound plays
			// on the normal route. resetAudioRouting later undoes this.
			try {
				// get the AudioSystem's class
				Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");

				// prepare the method signature
				Class[] setForceUseSignature = new Class[2];
				setForceUseSignature[0] = Integer.TYPE;
				setForceUseSignature[1] = Integer.TYPE;

				// get the respective method
				Method setForceUse = audioSystemClass.getMethod("setForceUse", setForceUseSignature);

				// invoke the method with the argument for using the speaker
				Object[] setForceUseArgs = new Object[2];
				setForceUseArgs[0] = MEDIA_FORCE_SPEAKER;
				setForceUseArgs[1] = MEDIA_FORCE_SPEAKER;
				setForceUse.invoke(null, setForceUseArgs);
			} catch (Exception e) {
			}
		}
		Intent intent;
		// A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity. The swing view is
		// reopened when the service was started from it, and the main activity otherwise.
		if (startMode == 2)
		{
			intent = new Intent(this, SwingViewActivity.class);
		}
		else
		{
			intent = new Intent(this, MyAnchorWatchActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// Puts the player back in its idle state so setDataSource can be called on it.
		alertPlayer.reset();
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("audible", true))
		{
			if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_max_alarm_volume", true))
			{
				saveAlarmVolume();
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
				volumeBoosted = 1;
			} else
			{
				setAlarmVolumeScaled();
			}

			boolean usingDefaultAlarm = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("default_alarm", true);
			String ringTone = null;
			// A failure in setDataSource or prepare sets ringTone to null, which selects the
			// bundled tone below.
			if(!usingDefaultAlarm)
			{
				ringTone = PreferenceManager.getDefaultSharedPreferences(this).getString("ring_tone", "xxx");
				if (ringTone != null)
				{
					alertPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try
					{
						alertPlayer.setDataSource(this, Uri.parse(ringTone));
					}
					catch(Exception e)
					{ringTone = null;}
					if (ringTone != null)
					{
						try
						{
							alertPlayer.setLooping(true);
							alertPlayer.prepare();
						}
						catch(Exception e)
						{ringTone = null;}
					}
				}
			}

			// If a custom tone could not be set or prepared, the code falls back to the bundled
			// ring tone. The old player is then released and replaced by a newly created, looping
			// instance.
			if (usingDefaultAlarm || ringTone == null)
			{
				alertPlayer.release();
				alertPlayer = MediaPlayer.create(this, R.raw.ring_classic_02);
				alertPlayer.setLooping(true);
			}
			alertPlayer.start();
			soundPlaying = true;
		}
		if (vibrator != null)
		{
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("vibrator", true))
			{
				// Repeat index 0 makes the pattern loop until vibrator.cancel is called.
				vibrator.vibrate(vibratePattern, 0);
				vibrating = 1;
			}
		}
		if((PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shaking", false)) && ShakeSensor.hasAccelerometer())
		{
			// Shake force outside 10-2000 is replaced by 100 before ShakeSensor starts listening
			// at the fastest sensor rate.
			int userEnteredValue = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("list_shaking_force", "100"));
			if(userEnteredValue < 10 || userEnteredValue > 2000)
			{
				userEnteredValue = 100;
			}
			ShakeSensor.startListening(shakeListener, userEnteredValue, SensorManager.SENSOR_DELAY_FASTEST);
		}

		setStatusType(3);
		sendBroadcast(new Intent("mawffa_anchor_attention"));

		// Level 0 marks an alarm or reset message, not a low-battery one.
		if (Prefs.isSendSms(this) || Prefs.isSendEmail(this)) sendAlarmMessage(0);

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("make_phone_call", false))
		{
			makePhoneCall();
		}

		int icon;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {icon = R.drawable.icon_status_bw_24;}
		else {icon = R.drawable.icon_status;}

		Context context = getApplicationContext();
		CharSequence contentTitle = "My Anchor Watch ALARM";

		// The notification text names one cause, in the same priority order as the reports.
		CharSequence contentText;
		if (isDriftAlarm()) {contentText = "Max Drift Exceeded";}
		else if (isGpsAlarm()) {contentText = "GPS Alarm";}
		else if (isSectorAlarm()) {contentText = "Sector Alarm";}
		else {contentText = "Other Alarm";}

		Intent notificationIntent = new Intent(context, MyAnchorWatchActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "MyAnchorWatch_Channel_1");
		mBuilder.setSmallIcon(icon);
		mBuilder.setContentTitle(contentTitle);
		mBuilder.setContentText(contentText);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		Notification notification = mBuilder.build();

		// Uses id 11, which differs from the foreground notification's id 1, so stopAlarm can
		// remove just this one with cancel(11).
		notificationManager.notify(11, notification);
	}

	// Called by checkPosition when drift first exceeds the limit. It either holds the drift alarm
	// back while GPS accuracy is poor, or sets driftAlarm and triggers the alarm.
	public void checkFalseAlarmFilter()
	{
		Context context = getApplicationContext();
		boolean alarmIsFalse = false;
		String message;
		if(Prefs.isAlarmFilterEnabled(context))
		{
			filterActive = true;
			int curAcc = (int)getAccuracy();
			// Accuracy is compared in the same units as the user's accuracy limit.
			if(Prefs.getListUnits(context) == 1) {curAcc = (int)metersToFeet(getAccuracy());}

			if (filterState == 1)
			{
				// While filtering, the time between fixes is added up. For example, with 30 s
				// fixes and a 60 s maximum, the alarm is held back at 0 and 30000 ms, then let
				// through at 60000 ms.
				filterTotalTime += (int)(fixTime - lastFilterTime);
				lastFilterTime = fixTime;

				if(curAcc >= Prefs.getAlarmFilterAccuracyLimit(context))
				{
					int filterMaxTime = 60;
					String filterTimeTxt = (PreferenceManager.getDefaultSharedPreferences(context)).getString("alarm_filter_max_time", "60");
					try{filterMaxTime = Integer.valueOf(filterTimeTxt);}catch(Exception e){}
					// A maximum outside 2-1799 becomes -1, so the elapsed time is never below
					// -1000 and the alarm is let through at the next check.
					if (filterMaxTime < 2 || filterMaxTime >= 1800) {filterMaxTime = -1;}

					// 600 s is a hard ceiling no matter what the preference says.
					if((filterTotalTime < (filterMaxTime * 1000)) && filterTotalTime < (600 * 1000))
					{alarmIsFalse = true;}
					else
					{
						restartGpsUpdates(Prefs.getUpdatePeriod(context));
						filterTotalTime = 0;
						filterState = 0;
						String fMessage = "\nMAW FalseAlarmFilter:\nTurned OFF - due to TimeOut.";
						fMessage += "\n";
						showShortToast(fMessage);
					}
				}
				else
				{
					restartGpsUpdates(Prefs.getUpdatePeriod(context));
					filterTotalTime = 0;
					filterState = 0;
					String fMessage = "\nMAW FalseAlarmFilter:\nTurned OFF - due to good GPS Accuracy";
					fMessage += "\n";
					showShortToast(fMessage);
				}
			}
			else
			{
				// Filter entry: the first poor-accuracy drift reading starts the filter and is
				// held back.
				if(curAcc >= Prefs.getAlarmFilterAccuracyLimit(context))
				{
					int localUpdatePeriod = 30;
					String filterUpdPerTxt = (PreferenceManager.getDefaultSharedPreferences(context)).getString("alarm_filter_upd_per", "30");
					try{localUpdatePeriod = Integer.valueOf(filterUpdPerTxt);}catch(Exception e){}
					// A period of 600 s or less speeds up fixes during filtering. Values of
					// 601-1799, and the -1 set for out-of-range input, leave the GPS period
					// unchanged.
					if (localUpdatePeriod < 2 || localUpdatePeriod >= 1800) {localUpdatePeriod = -1;}
					if((localUpdatePeriod >= 2) && (localUpdatePeriod <= 600))
					{restartGpsUpdates(localUpdatePeriod);}

					filterTotalTime = 0;
					lastFilterTime = fixTime;
					filterState = 1;
					String fMessage = "\nMAW FalseAlarmFilter:\nTurned ON - due to bad GPS accuracy.";
					fMessage += "\n";
					showShortToast(fMessage);
					alarmIsFalse = true;
				}
			}
			if(alarmIsFalse)
			{
				message = "\nMAW FalseAlarmFilter:\nDrift Alarm WAS filtered out.";
				message += "\n";
				showShortToast(message);
			}
			else
			{
				message = "\nMAW FalseAlarmFilter:\nDrift Alarm was NOT filtered.";
				message += "\n";
				showShortToast(message);
			}
		}
		else
		{
			// The user has turned the filter off. If it had been running, the normal GPS period is
			// restored.
			filterTotalTime = 0;
			filterState = 0;
			if(filterActive)
			{
				filterActive = false;
				int localUpdatePeriod = Prefs.getUpdatePeriod(context);
				if(getUpdatePeriod() != localUpdatePeriod) {restartGpsUpdates(localUpdatePeriod);}// Only restart updates if the update period is different from the pre-filter period.
				message = "\nMAW FalseAlarmFilter:\nTurned OFF - Disabled by user";
				message += "\n";
				showShortToast(message);
			}
		}
		if(alarmIsFalse) {}
		else
		{
			driftAlarm = true;
			if (!isAlarmActive()) {triggerAlarm();}
		}
	}

	// The receiver must be registered before the repeating alarm can deliver the broadcast. The
	// first firing comes one full interval after now; for example, 60 minutes gives 3,600,000 ms.
	public void startStatusTimer()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("MAWFFA_REGULAR_STATUS_MESSAGE_TIMER");
		registerReceiver(statusTimerReceiver, filter);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent broadcastIntent = new Intent("MAWFFA_REGULAR_STATUS_MESSAGE_TIMER");
		statusPendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, 0);

		statusPeriodMinutes = Prefs.getIntervalInMinutes(getApplicationContext());
		statusIntervalMillis = statusPeriodMinutes * 60000;        // minutes to milliseconds
		alarmManager.setRepeating(alarmType, SystemClock.elapsedRealtime() + statusIntervalMillis, statusIntervalMillis, statusPendingIntent);
		statusTimerRunning = true;
	}

	// Both steps swallow exceptions, so shutdown can call this whether or not the timer was ever
	// started.
	public void stopStatusTimer()
	{
		try{
			this.unregisterReceiver(statusTimerReceiver);
		}
		catch(Exception e) {}

		try{
			alarmManager.cancel(statusPendingIntent);
		}
		catch(Exception e) {}

		statusPeriodMinutes = 0;
		statusTimerRunning = false;
	}

	// Runs on every fix and at service start. It compares drift with the limit, updates the
	// warning beep and evaluates the bearing sector.
	public void checkPosition()
	{
		int units = Prefs.getListUnits(this);
		float localAccuracy = accuracy;
		int maxDrift = Prefs.getDriftLimit(getApplicationContext());
		if (maxDrift == -1) {maxDrift = 90;}
		float results[] = new float[] {0, 0, 0};
		Location.distanceBetween(getAnchorLat(), getAnchorLon(), getCurrentLat(), getCurrentLon(), results);
		// After this, results[0] is in the user's units, matching maxDrift.
		if (units == 1) {results[0] = metersToFeet(results[0]);}

		if (results[0] > maxDrift)
		{
			// Only the first over-limit reading after the anchor is set goes to the filter; later
			// readings are skipped while driftAlarm holds.
			if(!isDriftAlarm() && isGpsFix())
			{
				checkFalseAlarmFilter();
			}
		}
		else
		{
			// Back inside the limit: the drift alarm is cleared and a running filter is ended,
			// with the normal period restored.
			if(isDriftAlarm()) {clearDriftAlarm();}
			Context context = getApplicationContext();
			if(isFilterActive())
			{
				filterTotalTime = 0;
				filterState = 0;
				filterActive = false;
				int localUpdatePeriod = Prefs.getUpdatePeriod(context);
				if(getUpdatePeriod() != localUpdatePeriod) {restartGpsUpdates(localUpdatePeriod);}// Only restart updates if the update period is different from the pre-filter period.
				String fMessage = "\nMAW FalseAlarmFilter:\nTurned OFF - due to no Drift Alarm" + "\n";
				showShortToast(fMessage);
			}
		}

		// The beep warns when the accuracy circle could reach past the limit. For example, with a
		// 50 m limit, 40 m of drift and 15 m accuracy give 55 > 50, so it beeps although no drift
		// alarm is raised.
		if (units == 1)
		{
			float localAccFeet = metersToFeet(localAccuracy);
			if( (results[0] + localAccFeet) > maxDrift || (localAccFeet) > maxDrift)
			{
				if(!isAlarmBeeping()) startBeepAlarm();
			}
			else
			{
				if(isAlarmBeeping()) stopBeepAlarm();
			}
		}
		else
		{
			if( (results[0] + localAccuracy) > maxDrift || (localAccuracy) > maxDrift)
			{
				if(!isAlarmBeeping()) startBeepAlarm();
			}
			else
			{
				if (isAlarmBeeping()) stopBeepAlarm();
			}
		}

		if (units == 1)
		{
			if(results[0] > 30) {awayFromAnchor = true;}
			else {awayFromAnchor = false;}
		}
		else
		{
			if(results[0] > 10) {awayFromAnchor = true;}
			else {awayFromAnchor = false;}
		}

		// A sector with both bearings at 0 turns the sector check off; negative preference values
		// count as 0.
		lowBearing = Prefs.getAlarmSectorLeft(getApplicationContext());
		highBearing = Prefs.getAlarmSectorRight(getApplicationContext());
		if (lowBearing < 0) {lowBearing = 0;}
		if (highBearing < 0) {highBearing = 0;}
		if(lowBearing != 0 || highBearing != 0) {
			if (results[1] < 0) {results[1] += 360;}
			int resInt = (int)results[1];

			// Without wraparound, the alarm sector is low to high inclusive of the anchor-to-boat
			// bearing.
			if (highBearing >= lowBearing)
			{
				if (resInt >= lowBearing && resInt <= highBearing)
				{
					if(!isSectorAlarm() && isGpsFix() && awayFromAnchor)
					{
						raiseSectorAlarm();
					}
					return;
				}
				else
				{
					if (isSectorAlarm()) {clearSectorAlarm();}
					return;
				}
			}
			else
			{
				if (resInt > highBearing && resInt < lowBearing)
				{
					if(isSectorAlarm()) {clearSectorAlarm();}
					return;
				}
				else
				{
					if(!isSectorAlarm() && isGpsFix() && awayFromAnchor)
					{
						raiseSectorAlarm();
					}
				}
				return;
			}
		} else {clearSectorAlarm();}
	}

	// Builds a compact status SMS and sends it only for level 2. If the text with a map link would
	// exceed the 160 characters of a single SMS, a plain coordinate form is tried instead.
	public void sendStatusMessage(String number, int level)
	{
		// Without location permission once the anchor is set, this call shuts the service down and
		// returns false.
		if (!hasLocationPermission()) {return;}
		if (level != 2) {return;}

		showToast("Preparing Status Message");
		String body = "MAW:";
		if(isDriftAlarm()) {body += "Alm-Drift,";}
		else if(isGpsAlarm()) {body += "Alm-GPS,";}
		else if(isSectorAlarm()) {body += "Alm-Sector,";}
		else if(!isAlarmActive()) {body += "Alm-Off,";}
		else {body += "Alm-???,";}

		body += "Drift:";
		int units = Prefs.getListUnits(getApplicationContext());
		float results[] = new float[] {0, 0, 0};

		Location.distanceBetween(getAnchorLat(), getAnchorLon(), getCurrentLat(), getCurrentLon(), results);
		if (!isGpsFix()) {body += "??,";}
		else
		{
			if(units == 1)
			{
				results[0] = metersToFeet(results[0]);
				int resInt = (int)(results[0] + 0.5f);
				if (resInt == 0) {body += "0";}
				else {body += Integer.toString(resInt);}
				body += "ft,";
			}
			else
			{
				int resInt = (int)(results[0] + 0.5f);
				if (resInt == 0) {body += "0";}
				else {body += Integer.toString(resInt);}
				body += "m,";
			}
		}

		body += "Bear:";
		if (results[1] < 0) {results[1] += 360;}
		int resInt = (int)results[1];
		if (resInt == 0) {body += "0";}
		else {body += Integer.toString(resInt);}
		body += "deg,";

		body += "GPS:";
		int localGpsStatus = getGpsStatus();
		switch (localGpsStatus)
		{
		case 0:
			body += "Wait,";
			break;
		case 1:
			body += "Work,";
			break;
		case 4:
			body += "Stdb,";
			break;
		case 6:
			body += "Nosrv,";
			break;
		case 10:
			body += "Disab,";
			break;
		case 12:
			body += "TmOut,";
			break;
		default:
			body += "??,";
		}

		body += "Acc:";
		body += "+/-";
		int localAccuracy = (int)getAccuracy();
		if (localAccuracy == 0) {body += "??,";}
		else
		{
			if(units == 1)
			{
				int feetAccuracy = (int)metersToFeet(getAccuracy());
				body += Integer.toString(feetAccuracy);
				body += "ft,";
			}
			else
			{
				body += localAccuracy;
				body += "m,";
			}
		}
		body += "Scope:";

		int maxDrift = Prefs.getDriftLimit(getApplicationContext());
		if (maxDrift == -1) {maxDrift = 90;}
		body += maxDrift;
		if (units == 1) {body += "ft,";}
		else {body += "m,";}

		int localUpdatePeriod = getUpdatePeriod();
		if (localUpdatePeriod == 0) {body += "UpdPer:Chk,";}
		else if (localUpdatePeriod == 2) {body += "UpdPer:2s,";}
		else if (localUpdatePeriod == 10) {body += "UpdPer:10s,";}
		else if (localUpdatePeriod == 60) {body += "UpdPer:1m,";}
		else if (localUpdatePeriod == 600) {body += "UpdPer:10m,";}
		else if (localUpdatePeriod == 1800) {body += "UpdPer:30m,";}
		else {body += "UpdPer:??,";}
		body += "Sms/Email:AtAlm:";

		if(Prefs.isSendSms(getApplicationContext())) {body += "Y/";}
		else {body += "N/";}

		if(Prefs.isSendEmail(getApplicationContext())) {body += "Y,";}
		else {body += "N,";}

		body += "AtAlmOff:";
		if(Prefs.isSendSmsAtAlarmReset(getApplicationContext())) {body += "Y/";}
		else {body += "N/";}

		if(Prefs.isSendEmailAtAlarmReset(getApplicationContext())) {body += "Y,";}
		else {body += "N,";}

		body += "Batt:";
		int battLevel = getBatteryLevel();
		if(battLevel < 0) {body += "??";}
		else
		{
			body += Integer.toString(battLevel);
			body += "%";
		}
		// end First Segment

		// Second Segment
		String segment2 = "";
		segment2 += " http://maps.google.com/maps?q=";
		segment2 += Location.convert(getCurrentLat(), Location.FORMAT_DEGREES).replace(',','.');
		segment2 += ",";
		segment2 += Location.convert(getCurrentLon(), Location.FORMAT_DEGREES).replace(',','.');
		// end second segment.

		if ((body.length() + segment2.length()) > 160)
		{
			// Replaces the map link with Lat and Lon in the user's coordinate format, which is
			// usually shorter.
			segment2 = "";
			int coordinateFormat = Prefs.getPositionFormat(getApplicationContext());
			segment2 += ",Boat:Lat:";
			segment2 += Location.convert(getCurrentLat(), coordinateFormat).replace(',','.');
			segment2 += ",";
			segment2 += "Lon:";
			segment2 += Location.convert(getCurrentLon(), coordinateFormat).replace(',','.');
			if ((body.length() + segment2.length()) > 160)
			{
				// Still too long: the first segment is rebuilt from the values captured above and
				// both second-segment forms are tried again. If the result is still too long, the
				// length check below refuses to send.
				body = "MAW:";
				if(isDriftAlarm()) {body += "Alm-Drift,";}
				else if(isGpsAlarm()) {body += "Alm-GPS,";}
				else if(isSectorAlarm()) {body += "Alm-Sector, ";}
				else if(!isAlarmActive()) {body += "Alm-Off,";}
				else {body += "Alm-???,";}

				body += "Drift:";
				// Recomputes results because results[0] was converted to feet in place above;
				// reusing it would convert twice.
				Location.distanceBetween(getAnchorLat(), getAnchorLon(), getCurrentLat(), getCurrentLon(), results);
				if (!isGpsFix()) {body += "??,";}
				else
				{
					if(units == 1)
					{
						results[0] = metersToFeet(results[0]);
						int driftInt = (int)(results[0] + 0.5f);
						if (driftInt == 0) {body += "0";}
						else {body += Integer.toString(driftInt);}
						body += "ft,";
					}
					else
					{
						int driftInt = (int)(results[0] + 0.5f);
						if (driftInt == 0) {body += "0";}
						else {body += Integer.toString(driftInt);}
						body += "m,";
					}
				}

				body += "Bear:";
				if (results[1] < 0) {results[1] += 360;}
				// Reuses the bearing integer computed in the first pass.
				if (resInt == 0) {body += "0";}
				else {body += Integer.toString(resInt);}
				body += "deg,";

				body += "GPS:";
				switch (localGpsStatus)
				{
				case 0:
					body += "Wait,";
					break;
				case 1:
					body += "Work,";
					break;
				case 4:
					body += "Stdb,";
					break;
				case 6:
					body += "Nosrv,";
					break;
				case 10:
					body += "Disab,";
					break;
				case 12:
					body += "TmOut,";
					break;
				default:
					body += "??,";
				}
				body += "Acc:";
				body += "+/-";
				if (localAccuracy == 0) {body += "??,";}
				else
				{
					if(units == 1)
					{
						body += Integer.toString((int)metersToFeet(getAccuracy()));
						body += "ft,";
					}
					else
					{
						body += localAccuracy;
						body += "m,";
					}
				}

				body += "Scope:";
				body += maxDrift;
				if (units == 1) {body += "ft,";}
				else {body += "m,";}

				if (localUpdatePeriod == 0) {body += "UpdPer:Chk,";}
				else if (localUpdatePeriod == 2) {body += "UpdPer:2s,";}
				else if (localUpdatePeriod == 10) {body += "UpdPer:10s,";}
				else if (localUpdatePeriod == 60) {body += "UpdPer:1m,";}
				else if (localUpdatePeriod == 600) {body += "UpdPer:10m,";}
				else if (localUpdatePeriod == 1800) {body += "UpdPer:30m,";}
				else {body += "UpdPer:??,";}
				body += "Sms/Email:AtAlm:";
				if(Prefs.isSendSms(getApplicationContext())) {body += "Y/";}
				else {body += "N/";}
				if(Prefs.isSendEmail(getApplicationContext())) {body += "Y,";}
				else {body += "N,";}
				body += "AtAlmOff:";
				if(Prefs.isSendSmsAtAlarmReset(getApplicationContext())) {body += "Y/";}
				else {body += "N/";}
				if(Prefs.isSendEmailAtAlarmReset(getApplicationContext())) {body += "Y,";}
				else {body += "N,";}

				body += "Batt:";
				if(battLevel < 0) {body += "??";}
				else
				{
					body += Integer.toString(battLevel);
					body += "%";
				}
				// end First Segment

				// Second Segment
				segment2 = "";
				segment2 += " http://maps.google.com/maps?q=";
				segment2 += Location.convert(getCurrentLat(), Location.FORMAT_DEGREES).replace(',','.');
				segment2 += ",";
				segment2 += Location.convert(getCurrentLon(), Location.FORMAT_DEGREES).replace(',','.');
				if ((body.length() + segment2.length()) > 160)
				{
					segment2 = "";
					coordinateFormat = Prefs.getPositionFormat(getApplicationContext());
					segment2 += ",Boat:Lat:";
					segment2 += Location.convert(getCurrentLat(), coordinateFormat).replace(',','.');
					segment2 += ",";
					segment2 += "Lon:";
					segment2 += Location.convert(getCurrentLon(), coordinateFormat).replace(',','.');
				}
				// end second segment.
			}
			// end reduced first segment
		}
		// end reduced second segment

		body += segment2;
		int length = body.length();

		// Sends only if the one-shot status-message preference or regular status messages are
		// enabled, and only to a number that passes the same checks used elsewhere.
		if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("send_sms_status_message", true)
				&& !Prefs.isSendRegularStatusMessage(getApplicationContext()))
		{
			showToast("SMS Status Message is not configured to be sent");
		}
		else if ((number == null)
				|| number.isEmpty()
				|| number.contains(" ")
				|| number.contains("\n")
				|| number.equals("12345678"))
		{
			showToast("Cannot send SMS to an ILLEGAL Phone Number!");
		}
		else
		{
			showToast("Length of Message: " + Integer.toString(length) + " chars");
			if (length <= 160)
			{
				sendSms(number, body);
			}
			else
			{
				showToast("Length of SMS Message Too Long! Sending failed.");
			}
		}
	}

	// Tears down all services and resources: volume, audio route, GPS, notifications, player, wake
	// lock, vibration, receivers and the status timer. It then leaves the foreground and stops the
	// service. It is called from onDestroy, from the permission check and when the check counter
	// passes 10.
	public void shutdown()
	{
		// Restores the user's music volume only if an alarm or beep raised it.
		if(volumeBoosted > 0) {audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0); volumeBoosted = 0;}
		resetAudioRouting();
		try{
			locationManager.removeUpdates(this);
		}
		catch(Exception e) {}
		notificationManager.cancelAll();
		alertPlayer.release();
		if(wakeLock.isHeld()) wakeLock.release();
		if(vibrating == 1) vibrator.cancel();

		// Each unregister sits in its own try block because unregistering a receiver that is not
		// registered throws, and one failure must not stop the rest of the teardown.
		try{
			this.unregisterReceiver(batteryLowReceiver);
		} catch (Exception e) {}

		try{
			this.unregisterReceiver(smsReceiver);
		} catch (Exception e) {}

		try{
			this.unregisterReceiver(smsSentReceiver);
		} catch (Exception e) {}

		stopStatusTimer();

		stopForeground(true);
		stopSelf();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		notificationManager = (NotificationManager) getSystemService(serviceName);

		// Without fine-location permission, locationManager is never assigned here, and no updates
		// arrive until restartLocationUpdates succeeds.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			gpsStatus = 0;
			// Until an anchor is set, fixes are requested every 2 s with a 1 m minimum distance;
			// setAnchor later switches to the chosen period.
			locationManager.requestLocationUpdates("gps", 2000, 1, this);
			updatePeriod = 2;
			currentUpdatePeriod = 2;
		}

		alertPlayer = new MediaPlayer();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeBoosted = 0;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyAnchorWatchTag");
		vibrating = 0;

		int icon;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {icon = R.drawable.icon_status_bw_24;}
		else {icon = R.drawable.icon_status;}

		Intent notificationIntent = new Intent(this, MyAnchorWatchActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// On Android O and later, a notification channel must exist before startForeground. Before
		// Jelly Bean the builder's getNotification is used, because build() was not yet available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Context context = getApplicationContext();
			String NOTIFICATION_CHANNEL_ID = "MyAnchorWatch_Channel_1";
			String channelName = "MyAnchorWatch_Channel";
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
			NotificationManager notificationManager = (NotificationManager) getSystemService(serviceName);
			notificationManager.createNotificationChannel(notificationChannel);
			startForeground(1, new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
					.setContentTitle("My Anchor Watch")
					.setContentText("Running. Click here to open.")
					.setSmallIcon(icon)
					.setContentIntent(contentIntent)
					.setTicker("My Anchor Watch started")
					.setPriority(Notification.PRIORITY_DEFAULT)
					.build());
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			startForeground(1, new Notification.Builder(getApplicationContext())
					.setContentTitle("My Anchor Watch")
					.setContentText("Running. Click here to open.")
					.setSmallIcon(icon)
					.setContentIntent(contentIntent)
					.setTicker("My Anchor Watch started")
					.getNotification());
		}
		else
		{
			startForeground(1, new Notification.Builder(getApplicationContext())
					.setContentTitle("My Anchor Watch")
					.setContentText("Running. Click here to open.")
					.setSmallIcon(icon)
					.setContentIntent(contentIntent)
					.setTicker("My Anchor Watch started")
					.setPriority(Notification.PRIORITY_DEFAULT)
					.build());
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_LOW");
		registerReceiver(batteryLowReceiver, filter);
		filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filter);
		filter = new IntentFilter("MAWFFA_SMS_SENT");
		registerReceiver(smsSentReceiver, filter);

		// Starting capacity matches the 4000-entry cap kept in onLocationChanged.
		positionHistory = new ArrayList(4000);
		// Created on the thread running onCreate, so posted tasks such as the GPS timeout run on
		// that thread.
		handler = new Handler();
		filterState = 0;
		filterTotalTime = 0;
		filterActive = false;
		if (Prefs.isSendRegularStatusMessage(this)) {startStatusTimer();}

		TelephonyManager tm = null;
		int simState = 0;
		SmsManager sm = null;
		try{
			tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			simState = tm.getSimState();
			sm = SmsManager.getDefault();
		}
		catch (Exception e) {}
		// When the telephony feature flag is absent, the device can still count as having
		// telephony if the SIM is ready and an SmsManager was obtained.
		hasTelephony = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (!hasTelephony) {
			if (tm == null || simState != TelephonyManager.SIM_STATE_READY || sm == null)
			{hasTelephony = false;}
			else {hasTelephony = true;}
		}

		pendingRestart = false;
		soundPlaying = false;

		// Quick start seeds the position from the last GPS fix if it is under 15 minutes (900,000
		// ms) old and accurate to under 30 m. A null last location or location manager throws, is
		// caught, and leaves quickStart false.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("start_with_last_known_gps_location", true)
				&& hasLocationPermission())
		{
			long systime = Calendar.getInstance().getTimeInMillis();
			try
			{
				Location tempLocation = locationManager.getLastKnownLocation("gps");
				long age = systime - tempLocation.getTime();
				if (age < 15 * 60 * 1000 && tempLocation.getAccuracy() < 30)
				{
					if ((Prefs.isUseLowPassFilter(getApplicationContext())) && (Prefs.getUpdatePeriod(getApplicationContext()) <= 60))
					{
						accuracy = tempLocation.getAccuracy();
						// currentLat is still 0 here, so smoothCoordinate returns the new value
						// unchanged.
						currentLat = smoothCoordinate(tempLocation.getLatitude(), currentLat);
						currentLon = smoothCoordinate(tempLocation.getLongitude(), currentLon);
					} else
					{
						accuracy = tempLocation.getAccuracy();
						currentLat = tempLocation.getLatitude();
						currentLon = tempLocation.getLongitude();
					}

					fixTime = tempLocation.getTime();
					quickStart = true;
					setStatusType(2);
					sendBroadcast(new Intent("mawffa_anchor_attention"));
					checkPosition();
				}
			}
			catch (Exception e) {}
			if(quickStart)
			{
				showShortToast("Quick GPS Start:\n\nUsing the LAST GPS Position");
			} else showShortToast("Quick GPS Start:\n\nNo Acceptable LAST GPS Position found");
		}

		// Reset the one-time message preferences
		SharedPreferences.Editor statEdit = (PreferenceManager.getDefaultSharedPreferences(this)).edit();
		// Clearing these on every start means each of these options stays off after a service
		// start until it is set again.
		statEdit.putBoolean("send_sms_status_message", false);
		statEdit.commit();
		statEdit = (PreferenceManager.getDefaultSharedPreferences(this)).edit();
		statEdit.putBoolean("send_sms", false);
		statEdit.commit();

		statEdit = (PreferenceManager.getDefaultSharedPreferences(this)).edit();
		statEdit.putBoolean("send_sms_at_alarm_reset", false);
		statEdit.commit();

		statEdit = (PreferenceManager.getDefaultSharedPreferences(this)).edit();
		statEdit.putBoolean("allow_status_msg_to_be_requested", false);
		statEdit.commit();

		statEdit = (PreferenceManager.getDefaultSharedPreferences(this)).edit();
		statEdit.putBoolean("show_sms_debug_messages", false);
		statEdit.commit();
	}

	// Silences the alarm session but leaves the drift, GPS and sector flags as they are.
	// sendAlarmMessage uses them to report an alarm that was reset but still holds.
	public void stopAlarm()
	{
		int repeatPeriod = 0;
		alarmActive = false;
		alertPlayer.reset();
		soundPlaying = false;
		if (vibrating == 1)
		{
			vibrator.cancel();
			vibrating = 0;
		}

		vibrator.cancel();

		if (wakeLock.isHeld()) wakeLock.release();

		if (ShakeSensor.isListening())
		{
			ShakeSensor.stopListening();
		}

		setStatusType(1);
		sendBroadcast(new Intent("mawffa_anchor_attention"));
		if(volumeBoosted > 0) {audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);}
		volumeBoosted = 0;
		if (Prefs.isSendSmsAtAlarmReset(this) || Prefs.isSendEmailAtAlarmReset(this)) sendAlarmMessage(0);

		notificationManager.cancel(11);

		resetAudioRouting();

		// The repeat period is in seconds, from 0 to 3600; for example, "120" reposts the anchor
		// check after 120000 ms, while 0 or an out-of-range value schedules nothing.
		int userEnteredPeriod = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("repeat_alarm_period", "0"));
		if (userEnteredPeriod >= 0 && userEnteredPeriod <= 3600)
		{
			repeatPeriod = userEnteredPeriod;
		}

		if (repeatPeriod != 0)
		{
			handler.postDelayed(repeatAlarmTask, repeatPeriod * 1000);
		}
	}

	// Sends an alarm, reset or low-battery (level 1) message by SMS and/or email. The choice of
	// channels depends on whether this is a reset and on the matching preferences.
	public void sendAlarmMessage(int level)
	{
		if (!hasLocationPermission()) {return;}
		String number = Prefs.getSmsTel(this);
		String messageText = PreferenceManager.getDefaultSharedPreferences(this).getString("sms_message_text", "My Anchor Watch: ALARM! ");
		if (messageText == null || messageText.isEmpty()) {
			showToast("No SMS Message Text found. Fixed");
			messageText = "My Anchor Watch:";
		}
		boolean messageOk = true;
		// When SMS is enabled, a bad number or message text longer than 90 characters stops the
		// email as well.
		if (Prefs.isSendSms(this) || Prefs.isSendSmsAtAlarmReset(this))
		{
			if (messageText.length() > 90) {showToast("SMS Message is too long"); messageOk = false;}
			if (number == null || number.isEmpty()) {showToast("SMS Telephone Number is missing"); messageOk = false;}
			else if (number.contains(" ")) {showToast("SMS Number cannot contain spaces"); messageOk = false;}
			else if (number.contains("\n")) {showToast("SMS Number cannot contain newline"); messageOk = false;}
			else if (number.equals("12345678")) {showToast("Dare not send to 12345678"); messageOk = false;}
		}
		if (!messageOk)
		{
			showToast("No SMS or Email Message was sent!");
			return;
		}

		String body;
		// Level 1 is the low-battery message. It also slows the GPS update period one step (≤10 s
		// to 60 s, ≤60 s to 600 s, ≤600 s to 1800 s; 0 means 1800 s) to save power.
		if (level == 1)
		{
			body = messageText;
			body += " ALARM! Low battery! ";
			// A period of 1800 s matches no branch, so updates are simply re-registered at 1800 s.
			// restartGpsUpdates does nothing before the anchor is set.
			int localUpdatePeriod = updatePeriod;
			if (localUpdatePeriod == 0) {localUpdatePeriod = 1800;}
			if (localUpdatePeriod <= 10)
			{
				body += "GPS Update Period increased to 1 minute.";
				localUpdatePeriod = 60;
			}
			else if (localUpdatePeriod <= 60)
			{
				body += "GPS Update Period increased to 10 minutes.";
				localUpdatePeriod = 600;
			}
			else if (localUpdatePeriod <= 600)
			{
				localUpdatePeriod = 1800;
				body += "GPS Update Period increased to 30 minutes. ";
			}
			restartGpsUpdates(localUpdatePeriod);

			body += "Batt:";
			int battLevel = getBatteryLevel();
			if (battLevel >= 0)
			{
				body += Integer.toString(battLevel);
				body += "%";
			}
			else {body += "??";}
		}
		else
		{
			body = messageText;
			if(isDriftAlarm())
			{
				if(isAlarmActive()) {body += " ALARM! Max Drift Distance Exceeded. ";}
				else {body += " The Audible Alarm was Reset manually.\n";
					body += " But the Max Drift Distance is still Exceeded! ";}
			}
			else if (isGpsAlarm())
			{
				if(isAlarmActive()) {body += " ALARM! GPS is Disabled and/or has Stopped Working.";}
				else {body += " The Audible Alarm was Reset manually.\n";
					body += " But the GPS Alarm is still on!";}
			}
			else if (isSectorAlarm())
			{
				if(isAlarmActive()) {body += " ALARM! Alarm Sector entered.";}
				else {body += " The Audible Alarm was Reset manually.\n";
					body += " But the Sector Alarm is still on!";}
			}
			else
			{
				if(!isAlarmActive())
				{
					body += " Alarm Reset. ";
				}
				else
				{
					body += " The Reason for this Message is Unknown (This Should NEVER happen!)";
				}
			}
			body += " Batt:";
			int battLevel = getBatteryLevel();
			if (battLevel >= 0)
			{
				body += Integer.toString(battLevel);
				body += "% ";
			}
			else {body += "??";}
		}
		// A non-battery message sent while no alarm is active is a reset notice and uses the
		// at-reset preferences; all others use the at-alarm preferences.
		if(level != 1 && !isAlarmActive())
		{
			if(Prefs.isSendSmsAtAlarmReset(this)) sendSms(number, body);
			if(!Prefs.isSendEmailAtAlarmReset(this)) return;
		}
		else
		{
			if(Prefs.isSendSms(this)) sendSms(number, body);
			if(!Prefs.isSendEmail(this)) return;
		}
		// The email carries the full buildStatusReport text and is sent on a separate thread,
		// since network work must stay off the main thread.
		pendingMessage = body + "\n\nPosition Status Report:\n\n(Click on the URL below to see the Position of your boat on a Map or Satellite Photo.)\n\n" + buildStatusReport();
		new Thread(new MessageSendTask(this)).start();
	}

	final boolean hasLocationPermission() {
		// Returns false, and shuts the service down, only when permission is missing and the
		// anchor is set; before the anchor is set it returns true even without permission.
		if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && isGpsFix())
		{
			showLongToast("PLEASE NOTE:\n\nThis App cannot run without Permission to Access the Location.\n\n" +
					"So please Restart/Disable the App, and do Grant the requested Permission.");
			shutdown();
			return false;
		}
		else return true;
	}

	private void saveAlarmVolume()
	{
		if (volumeBoosted == 0) {savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);}
	}

	// Returns the first account name ending in "gmail.com", or null if there is none.
	final String findGmailAccount()
	{
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts)
		{
			if (account.name.endsWith("gmail.com")) {
				return account.name;
			}
		}
		return null;
	}

	private void makePhoneCall()
	{
		if (!hasTelephony) {return;} else
		{
			String telephoneNumberTxt = Prefs.getPhoneCallTelephoneNumber(getApplicationContext());
			// The length check also rejects empty and one-character numbers.
			if (telephoneNumberTxt == null
					|| (telephoneNumberTxt == "")
					|| telephoneNumberTxt.contains(" ")
					|| telephoneNumberTxt.equals("12345678")
					|| (telephoneNumberTxt.length() < 2))
			{
				showToast("ERROR: Illegal Phone Number!");
			}
			else
			{
				try{
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + telephoneNumberTxt));

					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// ACTION_CALL needs the CALL_PHONE permission at runtime, so it is checked
					// before the call activity starts.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
					{
						showToast("ERROR: Phone Call could NOT be made due to Missing Permission");
						return;
					}
					else
					{
						startActivity(callIntent);
						String message = "Please Note:\nAudible Alarm will be MUTED during the Call!";
						showToast(message);
					}
				}
				catch (Exception e)
				{
					showToast("ERROR: Could not initiate Phone Call due to Missing Permission!");
				}
			}
		}
	}

	// Called on later fixes after a failed send. The first five calls resend the stored text; the
	// sixth sets smsRetriesExhausted and resets the counter to 0.
	final void resendSms()
	{
		String number = smsNumber;
		String body = smsText;
		smsRetries++;
		if(smsRetries > maxSmsRetries) {maxSmsRetries = smsRetries;}
		if(smsRetries <= 5)
		{
			showToast("Now Resending SMS Message");
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
					new Intent("MAWFFA_SMS_SENT"), 0);
			try
			{
				SmsManager sm = SmsManager.getDefault();
				sm.sendTextMessage(number, null, body, sentPI, null);
			}
			catch (Exception e)
			{
				showToast("ReSending of SMS failed");
			}
		}
		else {
			smsRetriesExhausted = true;
			smsRetries = 0;
		}
	}

	// Calls AudioSystem.setForceUse(1, 0) through reflection to undo the forced speaker route;
	// failures are ignored.
	private void resetAudioRouting()
	{
		try
		{
			Class<?> audioSystem = Class.forName("android.media.AudioSystem");
			Method setForceUse = audioSystem.getMethod("setForceUse", int.class, int.class);
			setForceUse.invoke(null, 1, 0);
		}
		catch (Exception e)
		{
		}
	}

	// Resets the retry count for a fresh message. Delivery results arrive as "MAWFFA_SMS_SENT"
	// broadcasts at smsSentReceiver, registered in onCreate.
	private void sendSms(String number, String body)
	{
		smsNumber = number;
		smsText = body;
		smsRetries = 0;

		showToast("Now Sending SMS Message");
		String SMS_SENT = "MAWFFA_SMS_SENT";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent(SMS_SENT), 0);

		try{
			SmsManager sm = SmsManager.getDefault();
			sm.sendTextMessage(number, null, body, sentPI, null);
		}
		catch (Exception e)
		{
			showToast("Sending of SMS failed. Your device may not support this function.");
		}
	}

	// With auto-reset on, clearing the last remaining cause also stops the alarm.
	public void clearDriftAlarm()
	{
		driftAlarm = false;
		if(!isGpsAlarm() && !isSectorAlarm() && Prefs.isAutoReset(getApplicationContext()) && isAlarmActive())
		{
			stopAlarm();
		}
	}

	public void clearGpsAlarm()
	{
		gpsAlarm = false;
		if(!isDriftAlarm() && !isSectorAlarm() && Prefs.isAutoReset(getApplicationContext()) && isAlarmActive()) stopAlarm();
	}

	public void clearSectorAlarm()
	{
		sectorAlarm = false;
		if(!isGpsAlarm() && !isDriftAlarm() && Prefs.isAutoReset(getApplicationContext()) && isAlarmActive())
		{
			stopAlarm();
		}
	}

	// Only the flag changes; the beep clip started in startBeepAlarm has no setLooping call.
	public void stopBeepAlarm()
	{
		alarmBeeping = false;
	}

	// The cause flag is set before triggerAlarm so the notification and message text name this
	// cause.
	public void raiseGpsAlarm()
	{
		gpsAlarm = true;
		if (!isAlarmActive()) {triggerAlarm();}
	}

	public void raiseSectorAlarm()
	{
		sectorAlarm = true;
		if (!isAlarmActive()) {triggerAlarm();}
	}

	// Plays the short warning beep only when no full alarm is active, and only when the alarm tone
	// is not playing. It also scales the music volume, which stopAlarm and shutdown restore.
	public void startBeepAlarm()
	{
		alarmBeeping = true;
		if (!isAlarmActive())
		{
			setAlarmVolumeScaled();
			if(!soundPlaying)
			{
				try{
					alertPlayer.reset();
				} catch (Exception e) {}
				if (Prefs.isBeepOnBadGps(getApplicationContext()))
				{
					try{
						alertPlayer.release();
						alertPlayer = MediaPlayer.create(getApplicationContext(), R.raw.alarm_beep_02);
						alertPlayer.start();
					} catch (Exception e) {}
				}
			}
		}
	}

	// Exponential smoothing: the result moves a fraction, set in preferences, of the way toward
	// the new reading. For example, with a fraction of 0.5, an old value of 10.0 and a new one of
	// 10.2 give 10.1. An old value of 0 is treated as having no history.
	protected double smoothCoordinate(double newValue, double oldValue)
	{
		float smoothbias = Prefs.getLpfParameter(getApplicationContext());
		if (oldValue == 0) {return newValue;}
		else {
			double change = newValue - oldValue;
			return (oldValue + (smoothbias * change));
		}
	}

	// Returns 360 for an out-of-range index, a value no valid latitude or longitude can take; even
	// indexes hold latitudes and odd ones longitudes.
	public double getTrackPoint(int i) {
		if (i > (positionHistory.size() - 1))
		{return 360;}
		else if (i < 0)
		{return 360;}
		else
		{
			return (Double)positionHistory.get(i);
		}
	}

	public float feetToMeters(float f) {
		if(f == 0) {return 0;}
		return (f / 3.28084f);
	}

	// Offsets the current position by a distance in the user's units along a compass direction,
	// using a flat-earth approximation. Directions outside 0-180 are shifted by -360, so 270
	// becomes -90 (west) with the same sine and cosine.
	public void predictPosition(int Distance, int Direction) {
		if((Direction < 0) || (Direction > 180))
		{
			Direction = Direction - 360;
		}

		int units = Prefs.getListUnits(getApplicationContext());
		float convertedDistance = (float)Distance;
		if (units == 1) {convertedDistance = feetToMeters(convertedDistance);}
		float Easting = (float) Math.sin(Math.toRadians(Direction)) * convertedDistance;
		float Northing = (float) Math.cos(Math.toRadians(Direction)) * convertedDistance;
		float absLat = (float) Math.abs(getCurrentLat());
		float mPerDegLat;
		float mPerDegLon;

		// Metres per degree of latitude is held constant, while metres per degree of longitude
		// uses straight-line pieces in 15-degree bands, each starting where the previous one ends.
		// For example, at latitude 40 it is 96406 - 10*1170.6 = 84700, so 100 m east adds about
		// 0.00118 degrees.
		mPerDegLat = 111132.0f;

		if (absLat >= 0 && absLat <= 15)
		{
			mPerDegLon = 111320.0f - (absLat * 251.26666f);
		}
		else if (absLat >= 15 && absLat <= 30)
		{
			mPerDegLon = 107551.0f - ((absLat - 15f) * 743f);
		}
		else if (absLat >= 30 && absLat <= 45)
		{
			mPerDegLon = 96406.0f - ((absLat - 30f) * 1170.6f);
		}
		else if (absLat >= 45 && absLat <= 60)
		{
			mPerDegLon = 78847.0f - ((absLat - 45f) * 1536.4667f);
		}
		else if (absLat >= 60 && absLat <= 75)
		{
			mPerDegLon = 55800.0f - ((absLat - 60f) * 1793.2f);
		}
		else if (absLat >= 75 && absLat <= 90)
		{
			mPerDegLon = 28902.0f - ((absLat - 75f) * 1926.8f);
		}
		else
		{
			mPerDegLon = 78.0f;
		}

		float deltaLat;
		float deltaLon;
		deltaLat = Northing / mPerDegLat;
		deltaLon = Easting / mPerDegLon;
		predictedLat = currentLat + (double)deltaLat;
		predictedLon = currentLon + (double)deltaLon;
	}

	// Shown only when SMS debug messages are enabled, and onCreate clears that setting on every
	// start.
	public void showToast(CharSequence text)
	{
		if(Prefs.isShowSmsDebugMessages(getApplicationContext()))
		{
			Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void setUsePrediction(boolean b)
	{
		usePrediction = b;
	}

	public boolean isSectorEnabled()
	{
		return sectorEnabled;
	}

	public float metersToFeet(float f)
	{
		return f * 3.28084f;
	}

	public void showLongToast(CharSequence text)
	{
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	public void setSectorEnabled(boolean b)
	{
		sectorEnabled = b;
	}

	public void setStatusType(int statusType) {
		this.statusType = statusType;
	}

	// Always shown, with Toast.LENGTH_LONG and no debug-setting check.
	public void showShortToast(CharSequence text)
	{
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.show();
	}

	public void setPendingRestart(boolean b)
	{
		pendingRestart = b;
	}

	// Reads filterState, not the filterActive field.
	public boolean isFilterActive()
	{
		if (filterState != 0) return true;
		else return false;
	}

	public void setGpsStatus(int gpsStatus) {
		this.gpsStatus = gpsStatus;
	}

	public boolean isGpsFix() {
		return gpsFix;
	}

	public void setUpdatePeriod(int updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

	public boolean isAlarmActive() {
		return alarmActive;
	}

	public double getAnchorLat() {
		return anchorLat;
	}

	// Does nothing before the anchor is set. Otherwise both period fields are set to the same
	// value, so onLocationChanged does not register again; a period of 0 is stored as 1800.
	public void restartGpsUpdates(int newUpdatePeriod)
	{
		if(isGpsFix())
		{
			locationManager.removeUpdates(this);
			if (newUpdatePeriod == 0) {newUpdatePeriod = 1800;}
			locationManager.requestLocationUpdates("gps", (newUpdatePeriod * 1000), 2, this);
			setUpdatePeriod(newUpdatePeriod);
			currentUpdatePeriod = newUpdatePeriod;
		}
	}

	public double getAnchorLon() {
		return anchorLon;
	}

	public void setStartMode(int startMode) {
		this.startMode = startMode;
	}

	// Reads the sticky battery broadcast without registering a receiver. The level is scaled to a
	// percentage, for example 45 of 50 gives 90, and -1 is returned when the extras are missing.
	public int getBatteryLevel()
	{
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryIntent = registerReceiver(null, ifilter);

		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		if ((level >= 0) && (scale > 0))
		{
			int battLevel = (level * 100) / scale;
			return battLevel;
		}
		else return -1;
	}

	public int getStatusType() {
		return statusType;
	}

	public double getCurrentLat() {
		return currentLat;
	}

	public double getCurrentLon() {
		return currentLon;
	}

	public int getStatusPeriodMinutes() {
		return statusPeriodMinutes;
	}

	public boolean isDriftAlarm()
	{
		return driftAlarm;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public boolean isGpsAlarm() {
		return gpsAlarm;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		shutdown();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (!hasLocationPermission()) {return;}
		// A fix after a timeout (status 12) shows that GPS works again, so the GPS alarm is
		// cleared.
		if (getGpsStatus() == 12)
		{
			setGpsStatus(1);
			if (isGpsAlarm()) {clearGpsAlarm();}
			quickStart = false;
		}

		Context context = getApplicationContext();
		// Smoothing is applied only with the low-pass preference on and a period of 60 s or less.
		if ((Prefs.isUseLowPassFilter(context)) && (Prefs.getUpdatePeriod(context) <= 60))
		{
			accuracy = location.getAccuracy();
			currentLat = smoothCoordinate(location.getLatitude(), currentLat);
			currentLon = smoothCoordinate(location.getLongitude(), currentLon);
		}
		else
		{
			accuracy = location.getAccuracy();
			currentLat = location.getLatitude();
			currentLon = location.getLongitude();
		}
		fixTime = location.getTime();

		// In restore mode, the first fix of this session re-applies the saved anchor. setAnchor
		// resets startMode to 1, so this happens only once.
		if (startMode == 3)
		{setAnchor();}

		if(isGpsFix())
		{
			float[] results = new float[] {0, 0, 0};
			Location.distanceBetween(currentLat, currentLon, lastRecordedLat, lastRecordedLon, results);

			// Points are recorded only after the anchor is set and when the boat has moved at
			// least 2 m. Trimming one pair at 3996 entries keeps the list at no more than 3994
			// entries after each update.
			if(results[0] >= 2)
			{
				positionHistory.add(currentLat);
				positionHistory.add(currentLon);
				lastRecordedLat = currentLat;
				lastRecordedLon = currentLon;
				if (positionHistory.size() >= (4000 - 4))
				{
					positionHistory.remove(0);
					positionHistory.remove(0);
				}
			}
		}

		// Waiting or standby moves to working only when the fix reports a usable accuracy between
		// 0 and 1000 m.
		if (getGpsStatus() == 0 || getGpsStatus() == 4)
		{
			if (getAccuracy() > 0.0f && getAccuracy() < 1000.0f)
			{
				setGpsStatus(1);
			}
		}

		setStatusType(2);
		Intent broadcastIntent = new Intent("mawffa_anchor_attention");
		sendBroadcast(broadcastIntent);

		if (locationRequestPending)
		{
			locationManager.removeUpdates(this);
			locationRequestPending = false;
			int localUpdatePeriod = 2;
			if (!isGpsFix())
			{
				locationManager.requestLocationUpdates("gps", 2000, 1, this);
			}
			else
			{
				localUpdatePeriod = getUpdatePeriod();
				if (localUpdatePeriod == 0) {localUpdatePeriod = 1800;}
				locationManager.requestLocationUpdates("gps", (localUpdatePeriod * 1000), 3, this);
			}
			currentUpdatePeriod = localUpdatePeriod;
		}

		// Picks up a period changed through setUpdatePeriod, registering again with a 3 m minimum
		// distance.
		if (isGpsFix())
		{
			int localUpdatePeriod = getUpdatePeriod();
			if (localUpdatePeriod != currentUpdatePeriod)
			{
				locationManager.removeUpdates(this);
				if (localUpdatePeriod == 0) {localUpdatePeriod = 1800;}
				locationManager.requestLocationUpdates("gps", (localUpdatePeriod * 1000), 3, this);
				currentUpdatePeriod = localUpdatePeriod;
			}
		}

		int gpsTimeout = Prefs.getGpsTimeout(this);
		if (gpsTimeout != 0)
		{
			// Removing first keeps only one timeout pending; for example, 5 minutes is posted as
			// 300000 ms, and 0 turns the timeout off.
			handler.removeCallbacks(gpsTimeoutTask);
			handler.postDelayed(gpsTimeoutTask, gpsTimeout * 60000);// *60000 to change from minutes into milliseconds.
		}

		checkPosition();
		if(smsRetriesExhausted) {resendSms();}
	}

	// Reacts only on the first disable and raises the GPS alarm only once the anchor is set.
	@Override
	public void onProviderDisabled(String provider)
	{
		if (getGpsStatus() != 10)
		{
			setGpsStatus(10);
			setStatusType(1);
			Intent broadcastIntent = new Intent("mawffa_anchor_attention");
			sendBroadcast(broadcastIntent);
			if(!isGpsAlarm() && isGpsFix()) {raiseGpsAlarm();}
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		// On re-enable after a disable, the app's screen is brought forward, the GPS alarm is
		// cleared and updates are requested at the startup or configured rate.
		if (getGpsStatus() == 10)
		{
			setGpsStatus(0);
			Intent notificationIntent;
			if(this.startMode == 2)
			{
				notificationIntent = new Intent(getApplicationContext(), SwingViewActivity.class);
			}
			else
			{
				notificationIntent = new Intent(getApplicationContext(), MyAnchorWatchActivity.class);
			}
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			getApplicationContext().startActivity(notificationIntent);
			setStatusType(1);
			Intent broadcastIntent = new Intent("mawffa_anchor_attention");
			sendBroadcast(broadcastIntent);
			if(isGpsAlarm()) {clearGpsAlarm();}

			if (!isGpsFix())
			{
				locationManager.requestLocationUpdates("gps", 2000, 1, this);
				currentUpdatePeriod = 2;
			}
			else
			{
				int localUpdatePeriod = getUpdatePeriod();
				if (localUpdatePeriod == 0) {localUpdatePeriod = 1800;}
				locationManager.requestLocationUpdates("gps", (localUpdatePeriod * 1000), 3, this);
				currentUpdatePeriod = localUpdatePeriod;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		// A null intent comes from a sticky restart by the system. That case, like a missing
		// extra, selects restore mode, so the next fix re-applies the saved anchor.
		if (intent == null) {startMode = 3;}
		else {startMode = intent.getIntExtra("StartedByActivity", 3);}

		if (isGpsFix()) {checkPosition();}
		// The service shuts itself down once the check counter from Prefs exceeds 10.
		if (Prefs.getCheckCounter(getApplicationContext()) > 10) {shutdown();}
		return Service.START_STICKY;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		// Transitions are judged against the status before this callback, which is then
		// overwritten below. For example, working (1) plus TEMPORARILY_UNAVAILABLE beeps, re-arms
		// the timeout and becomes standby (4).
		int localGpsStatus = getGpsStatus();

		if ((localGpsStatus == 1 || localGpsStatus == 12) && status == LocationProvider.TEMPORARILY_UNAVAILABLE)
		{
			if(!isAlarmBeeping()) startBeepAlarm();
			int gpsTimeout = Prefs.getGpsTimeout(this);
			if (gpsTimeout != 0)
			{
				handler.removeCallbacks(gpsTimeoutTask);
				handler.postDelayed(gpsTimeoutTask, gpsTimeout * 60000);// *60000 to change from minutes into milliseconds.
			}
		}
		if ((localGpsStatus == 4 || localGpsStatus == 12) && status == LocationProvider.AVAILABLE)
		{
			if (isAlarmBeeping()) stopBeepAlarm();

			if (localGpsStatus == 12 && isGpsAlarm()) {clearGpsAlarm();}

			int gpsTimeout = Prefs.getGpsTimeout(this);
			if (gpsTimeout != 0)
			{
				handler.removeCallbacks(gpsTimeoutTask);
				handler.postDelayed(gpsTimeoutTask, gpsTimeout * 60000);// *60000 to change from minutes into milliseconds.
			}
		}
		if ((localGpsStatus == 1 || localGpsStatus == 12)
				&& status == LocationProvider.OUT_OF_SERVICE)
		{
			if(!isGpsAlarm()) {raiseGpsAlarm();}
		}
		if (localGpsStatus == 6 && status == LocationProvider.AVAILABLE)
		{
			if(isGpsAlarm()) {clearGpsAlarm();}
			int gpsTimeout = Prefs.getGpsTimeout(this);
			if (gpsTimeout != 0)
			{
				handler.removeCallbacks(gpsTimeoutTask);
				handler.postDelayed(gpsTimeoutTask, gpsTimeout * 60000);// *60000 to change from minutes into milliseconds.
			}
		}
		switch(status)
		{
		case LocationProvider.OUT_OF_SERVICE:
			setGpsStatus(6);
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			setGpsStatus(4);
			break;
		case LocationProvider.AVAILABLE:
			setGpsStatus(1);
			break;
		}
		setStatusType(1);
		Intent broadcastIntent = new Intent("mawffa_anchor_attention");
		sendBroadcast(broadcastIntent);
	}

	public int getGpsStatus() {
		return gpsStatus;
	}

	public int getUpdatePeriod() {
		return updatePeriod;
	}

	public boolean isQuickStart()
	{
		return quickStart;
	}

	// Counts list entries, which is twice the number of track points.
	public int getPositionCount() {
		return (positionHistory.size());
	}

	public boolean isStatusTimerRunning()
	{
		return statusTimerRunning;
	}

	public boolean isSectorAlarm()
	{
		return sectorAlarm;
	}

	public boolean isPendingRestart()
	{
		return pendingRestart;
	}

	public boolean isAlarmBeeping()
	{
		return alarmBeeping;
	}

	// Repeats onCreate's permission-gated setup. It also resets updatePeriod to 2, so fixes stay
	// at 2 s until the period is set again.
	public void restartLocationUpdates()
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			gpsStatus = 0;
			locationManager.requestLocationUpdates("gps", 2000, 1, this);
			updatePeriod = 2;
			currentUpdatePeriod = 2;
		}
	}

	// The number is checked only when telephony exists; makePhoneCall checks it again and returns
	// early without telephony. The test preference is cleared either way.
	public void makeTestCall()
	{
		showToast("Attempting to Make a Phone Call ....");
		String telephoneNumberTxt = Prefs.getPhoneCallTelephoneNumber(getApplicationContext());
		boolean phoneCallOk = true;
		if(hasTelephony)
		{
			if (telephoneNumberTxt == null || telephoneNumberTxt.isEmpty()) {showToast("Phone Call Telephone Number is missing"); phoneCallOk = false;}
			else if (telephoneNumberTxt.contains(" ")) {showToast("Phone Number cannot contain spaces"); phoneCallOk = false;}
			else if (telephoneNumberTxt.contains("\n")) {showToast("Phone Number cannot contain newline"); phoneCallOk = false;}
			else if (telephoneNumberTxt.equals("12345678")) {showToast("Dare not Call 12345678"); phoneCallOk = false;}
		}
		else
		{
			showToast("As your device does not seem to have a SIM Card, no Phone Call can be made.");
		}
		if (phoneCallOk) {makePhoneCall();}
		else {showToast("Before the Test Phone Call can be made, you must enter a valid telephone number.");}
		Prefs.setMakeAPhoneCallTest(getApplicationContext(), false);
	}
}
