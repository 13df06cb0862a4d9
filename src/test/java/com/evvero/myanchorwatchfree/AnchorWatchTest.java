/*
 * Robolectric tests that drive the main screen through AppHost. Each test starts the activity with
 * a bound service, feeds GPS fixes with AppHost.fix and taps the left button or dialog buttons. It
 * then checks views, service flags, tones, vibration, notifications, SMS and finishing screens.
 * Preferences are written with pref before the fix or start they should affect. At latitude 55,
 * 0.0001 degree of latitude is about 11 m, and 0.0001 degree of longitude about 6.4 m.
 */
package com.evvero.myanchorwatchfree;

import static com.evvero.myanchorwatchfree.AppHost.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AnchorWatchTest {
    private Application app;
    private MyAnchorWatchActivity activity;

    /**
     * Every test gets a fresh main screen. startMain grants fine location and sets metres and a 10
     * s update period, so each fix first advances the clock 10 s.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = AppHost.startMain().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Idling after the tap lets posted work and any dialog it opens settle before the test
     * asserts.
     */
    private void clickLeft() {
        activity.leftButton.performClick();
        AppHost.idle();
    }

    /**
     * Clicks the given button on the newest dialog and idles. The dialog is returned for any
     * further checks.
     */
    private static AlertDialog clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        AppHost.idle();
        return dialog;
    }

    /**
     * Places the anchor at a fix with 5 m accuracy; the accuracy test shows that 25 m or 0 m opens
     * a warning instead. The service must report a fix afterwards.
     */
    private void anchorAt(double latitude, double longitude) {
        AppHost.fix(latitude, longitude, 5);
        clickLeft();
        assertTrue(activity.service.isGpsFix());
    }

    /**
     * The boat moves 0.0001 degree north, about 11 m at bearing 0. The anchor coordinates show
     * without trailing zeros, as "55" and "12".
     */
    @Test
    public void gpsFixesAreShownOnTheDetailsView() {
        anchorAt(55.0, 12.0);
        AppHost.fix(55.0001, 12.0, 4);

        assertEquals("WORKING", text(activity.gpsStatusView));
        assertEquals("+/- 4 m", text(activity.gpsAccuracyView));
        assertEquals("55.0001", text(activity.boatLatView));
        assertEquals("55", text(activity.anchorLatView));
        assertEquals("12", text(activity.anchorLongView));
        assertEquals("11 m", text(activity.driftDistView));
        assertEquals("0 Deg", text(activity.driftBearingView));
    }

    /**
     * Covers three left-button cases. With no fix yet, an error dialog appears. Over an existing
     * anchor a confirmation appears: negative keeps 55.0 and positive moves the anchor to 55.0001.
     * With fine location denied, the permission dialog appears.
     */
    @Test
    public void setAnchorRefusesWithoutPositionOrPermissionAndConfirmsOverAnAnchor() {
        clickLeft();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("There is still no valid GPS position fix."));

        anchorAt(55.0, 12.0);
        AppHost.fix(55.0001, 12.0, 5);
        clickLeft();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("The current anchor position will be lost."));
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(55.0, activity.service.getAnchorLat(), 0);
        clickLeft();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(55.0001, activity.service.getAnchorLat(), 1e-9);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        clickLeft();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("You need to Grant the Permissions"));
    }

    /**
     * Both 25 m and 0 m accuracy open the warning and leave no fix. Positive on the second dialog
     * anchors at the latest fix, longitude 12.0, not the first fix's 12.025.
     */
    @Test
    public void poorOrUnknownAccuracyAsksBeforeSettingTheAnchor() {
        for (float accuracy : new float[] {25, 0}) {
            AppHost.fix(55.0, 12.0 + accuracy / 1000, accuracy);
            clickLeft();
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .contains("accuracy is not particularly good"));
            assertFalse(activity.service.isGpsFix());
        }
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.service.isGpsFix());
        assertEquals(12.0, activity.service.getAnchorLon(), 0);
    }

    /**
     * With projection set to 30 m at 90 degrees, negative leaves no anchor. Positive anchors about
     * 30 m due east, checked by distanceBetween to within 0.5 m and 1 degree. Neutral anchors at
     * the boat itself, longitude 12.0.
     */
    @Test
    public void projectionSetsTheAnchorAtTheProjectedPointTheBoatOrNowhere() {
        pref("anchor_project_distance", "30");
        pref("anchor_project_bearing", "90");
        AppHost.fix(55.0, 12.0, 5);

        clickLeft();
        assertEquals("Set Anchor by Projection?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.service.isGpsFix());

        clickLeft();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        float[] result = new float[2];
        android.location.Location.distanceBetween(55.0, 12.0,
                activity.service.getAnchorLat(), activity.service.getAnchorLon(), result);
        assertEquals(30, result[0], 0.5);
        assertEquals(90, result[1], 1);

        clickLeft();
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(12.0, activity.service.getAnchorLon(), 0);
    }

    /**
     * A 0.001 degree northward move, about 111 m, raises the drift alarm. The button relabels, the
     * tone loops, the device vibrates, notification 11 says the drift was exceeded, and the SMS
     * carries the alarm text.
     */
    @Test
    public void driftBeyondTheLimitRaisesTheAlarm() {
        anchorAt(55.0, 12.0);
        pref("send_sms", true);
        pref("sms_telephone_number", "5551234");
        AppHost.fix(55.001, 12.0, 5);

        MyAnchorWatchService service = activity.service;
        assertTrue(service.isAlarmActive());
        assertTrue(service.isDriftAlarm());
        assertEquals("Reset Alarm", text(activity.leftButton));
        assertTrue(shadowOf(MyAnchorWatchService.alertPlayer).isReallyPlaying());
        assertTrue(MyAnchorWatchService.alertPlayer.isLooping());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Max Drift Exceeded",
                shadowOf(notifications).getNotification(11).extras.getString("android.text"));
        assertTrue(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams()
                .getText().contains("ALARM! Max Drift Distance Exceeded."));
    }

    /**
     * With an empty drift limit, 0.00003 degree (about 3.3 m) stays quiet and 111 m raises the
     * alarm, which fits a 90 m default.
     */
    @Test
    public void emptyMaxDriftUsesTheDefaultOf90() {
        pref("drift_limit", "");
        anchorAt(55.0, 12.0);

        AppHost.fix(55.00003, 12.0, 5);
        assertFalse(activity.service.isDriftAlarm());

        AppHost.fix(55.001, 12.0, 5);
        assertTrue(activity.service.isDriftAlarm());
    }

    /**
     * With the filter on, a 111 m drift seen at 40 m accuracy is held back and the view adds "AF".
     * The next fix, about 122 m at 5 m accuracy, raises the alarm.
     */
    @Test
    public void falseAlarmFilterHoldsBackDriftSeenWithPoorAccuracy() {
        pref("alarm_filter_enabled", true);
        anchorAt(55.0, 12.0);

        AppHost.fix(55.001, 12.0, 40);
        assertFalse(activity.service.isDriftAlarm());
        assertTrue(activity.service.isFilterActive());
        assertEquals("111 m AF", text(activity.driftDistView));

        AppHost.fix(55.0011, 12.0, 5);
        assertTrue(activity.service.isDriftAlarm());
        assertTrue(activity.service.isAlarmActive());
    }

    /**
     * The sector spans 80 to 100 degrees. About 19 m east (bearing 90) is inside it; the same
     * distance west (bearing 270) clears the alarm.
     */
    @Test
    public void enteringTheAlarmSectorRaisesTheSectorAlarmAndLeavingClearsIt() {
        pref("alarm_sector_left", "80");
        pref("alarm_sector_right", "100");
        anchorAt(55.0, 12.0);

        AppHost.fix(55.0, 12.0003, 5);
        assertTrue(activity.service.isSectorAlarm());
        assertTrue(activity.service.isAlarmActive());

        AppHost.fix(55.0, 11.9997, 5);
        assertFalse(activity.service.isSectorAlarm());
    }

    /**
     * The sector runs from 300 through north to 30 degrees. Due south (180) is outside. About 22 m
     * north and 13 m west (bearing near 330) is inside. South-east (near 164) is outside. North
     * and slightly east (near 16) is inside.
     */
    @Test
    public void sectorThatWrapsThroughNorthCoversBothSidesOfIt() {
        pref("alarm_sector_left", "300");
        pref("alarm_sector_right", "30");
        anchorAt(55.0, 12.0);

        AppHost.fix(54.9998, 12.0, 5);
        assertFalse(activity.service.isSectorAlarm());
        AppHost.fix(55.0002, 11.9998, 5);
        assertTrue(activity.service.isSectorAlarm());
        AppHost.fix(54.9998, 12.0001, 5);
        assertFalse(activity.service.isSectorAlarm());
        AppHost.fix(55.0002, 12.0001, 5);
        assertTrue(activity.service.isSectorAlarm());
    }

    /**
     * Turning the GPS provider off shows DISABLED and its dialog. Positive then starts the
     * location source settings screen.
     */
    @Test
    public void disabledGpsShowsTheDialogThatOpensLocationSettings() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();

        assertEquals("DISABLED", text(activity.gpsStatusView));
        assertEquals("The GPS is DISABLED",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Three causes raise the GPS alarm in turn: the provider switched off, an OUT_OF_SERVICE
     * status, and a 1-minute gps_timeout running out. Each recovery must clear the alarm before
     * the next cause is tried.
     */
    @Test
    public void gpsAlarmOnDisabledProviderLostServiceOrTimeout() {
        MyAnchorWatchService service = activity.service;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        anchorAt(55.0, 12.0);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();
        assertTrue(service.isGpsAlarm());
        assertEquals("DISABLED", text(activity.gpsStatusView));

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.fix(55.0, 12.0, 5);
        assertFalse(service.isGpsAlarm());
        service.onStatusChanged(LocationManager.GPS_PROVIDER, android.location.LocationProvider.OUT_OF_SERVICE, null);
        AppHost.idle();
        assertTrue(service.isGpsAlarm());
        assertEquals("NO SERVICE", text(activity.gpsStatusView));

        service.onStatusChanged(LocationManager.GPS_PROVIDER, android.location.LocationProvider.AVAILABLE, null);
        assertFalse(service.isGpsAlarm());
        pref("gps_timeout", "1");
        AppHost.fix(55.0001, 12.0, 5);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        assertTrue(service.isGpsAlarm());
        assertEquals("TIMEOUT", text(activity.gpsStatusView));
    }

    /**
     * Resetting with the left tap stops the alarm and tone, relabels the button and cancels
     * notification 11. It also sends the reset SMS. The boat never moves back, so after the 30 s
     * repeat period the alarm is active again.
     */
    @Test
    public void resetAlarmStopsItSendsTheResetMessageAndChecksAgainAfterTheRepeatPeriod() {
        anchorAt(55.0, 12.0);
        pref("send_sms_at_alarm_reset", true);
        pref("sms_telephone_number", "5551234");
        pref("repeat_alarm_period", "30");
        AppHost.fix(55.001, 12.0, 5);

        clickLeft();
        MyAnchorWatchService service = activity.service;
        assertFalse(service.isAlarmActive());
        assertEquals("Set Anchor", text(activity.leftButton));
        assertFalse(shadowOf(MyAnchorWatchService.alertPlayer).isReallyPlaying());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(11));
        assertTrue(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams()
                .getText().contains("The Audible Alarm was Reset manually."));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertTrue(service.isAlarmActive());
    }

    /**
     * The accelerometer is added before anchoring so that ShakeSensor finds a sensor when shaking
     * is on. Eight events then alternate between a 30 sideways jolt and rest, with 9.8 on z.
     */
    @Test
    public void shakingTheDeviceResetsTheAlarm() {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager)
                MyAnchorWatchActivity.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(
                android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        pref("shaking", true);
        anchorAt(55.0, 12.0);
        AppHost.fix(55.001, 12.0, 5);
        assertTrue(activity.service.isAlarmActive());

        for (int i = 1; i <= 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
                    .newBuilder(accelerometer, new float[] {i % 2 * 30f, 0, 9.8f}).setTimestamp(i).build());
        }
        AppHost.idle();
        assertFalse(activity.service.isAlarmActive());
    }

    /**
     * With auto reset on, a return to about 11 m from the anchor clears both the drift alarm and
     * the alarm without a tap.
     */
    @Test
    public void autoResetStopsTheAlarmWhenTheBoatIsBackInside() {
        pref("auto_reset", true);
        anchorAt(55.0, 12.0);
        AppHost.fix(55.001, 12.0, 5);
        assertTrue(activity.service.isAlarmActive());

        AppHost.fix(55.0001, 12.0, 5);
        assertFalse(activity.service.isDriftAlarm());
        assertFalse(activity.service.isAlarmActive());
    }

    /**
     * The settings screen is opened first so the test can check that the exit confirmation
     * finishes it as well as the main screen. The service must also have stopped itself and left
     * the foreground.
     */
    @Test
    public void exitClosesEveryScreenAndShutsTheServiceDown() {
        SettingsActivity settings = org.robolectric.Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.exit);
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        assertTrue(settings.isFinishing());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(AppHost.service).isStoppedBySelf());
        assertTrue(shadowOf(AppHost.service).isForegroundStopped());
    }

    /**
     * With a saved position of 55.5, 12.5, the first fix brings up the saved-position dialog.
     * Positive then anchors at the saved coordinates, not at the fix.
     */
    @Test
    public void savedAnchorPositionIsOfferedAtTheFirstFixAndRestoredOnOk() {
        pref("start_using_previous_anchor_position", true);
        pref("anchor_lat", "55.5");
        pref("anchor_long", "12.5");
        AppHost.fix(55.0, 12.0, 5);

        assertEquals("USE SAVED ANCHOR POSITION?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(55.5, activity.service.getAnchorLat(), 0);
        assertEquals(12.5, activity.service.getAnchorLon(), 0);
    }

    /**
     * Starting with check_counter at 10 and abc_mode on raises the counter to 11. It also shows
     * the "Restricted Mode" dialog and stops the service; positive finishes that screen.
     */
    @Test
    public void restrictedModeCountsStartsAndStopsPastTen() {
        pref("abc_mode", true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("check_counter", 10).commit();
        MyAnchorWatchActivity restricted = AppHost.start(MyAnchorWatchActivity.class).get();

        assertEquals(11, Prefs.getCheckCounter(app));
        assertEquals("Restricted Mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(AppHost.service).isStoppedBySelf());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(restricted.isFinishing());
    }
}
