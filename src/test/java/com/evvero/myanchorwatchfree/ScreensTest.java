/*
 * Drives the app's screens through Robolectric: the swing view radar and its anchor button, the
 * map long-press, the settings page and its checks, the preference screen's rating prompt and
 * ringtone picker, the compass and the menu. AppHost starts the main activity and service and
 * feeds GPS fixes. Many assertions read static fields and methods of SwingView and
 * SwingViewActivity, so values written through the service show up there without a reference to
 * the drawn view. Activities that the code starts are not launched by Robolectric, so each test
 * checks the started intent and then builds the target activity itself.
 */
package com.evvero.myanchorwatchfree;

import static com.evvero.myanchorwatchfree.AppHost.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The store page that both the rating prompt's positive button and the full-version menu item
     * are expected to open.
     */
    private static final String STORE_PAGE =
            "https://play.google.com/store/apps/details?id=com.evvero.myanchorwatchfree";

    private Application app;
    private MyAnchorWatchActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = AppHost.startMain().get();
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles the looper after the click, so work posted by the dialog's listener has run before the
     * test asserts.
     */
    private static void clickDialog(int button) {
        latestDialog().getButton(button).performClick();
        AppHost.idle();
    }

    private static float distanceTo(double latitude, double longitude) {
        // Metres from the given point to the service's current anchor, computed by
        // Location.distanceBetween into a one-element array.
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude,
                AppHost.service.getAnchorLat(), AppHost.service.getAnchorLon(), result);
        return result[0];
    }

    private SwingViewActivity openSwingView() {
        // The middle button starts the swing view and finishes the main activity. The test then
        // builds the swing view itself through AppHost.
        main.middleButton.performClick();
        assertEquals(SwingViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        return AppHost.start(SwingViewActivity.class).get();
    }

    @Test
    public void swingViewDrawsTheRadarFromTheService() {
        // The sectors from these preferences come back unchanged as the radar's bearing lines.
        pref("alarm_sector_left", "80");
        pref("alarm_sector_right", "100");
        AppHost.fix(55.0, 12.0, 5);
        main.leftButton.performClick();
        SwingViewActivity swing = openSwingView();
        // 0.0002° north of the anchor is about 22 m.
        AppHost.fix(55.0002, 12.0, 5);

        assertEquals("WORKING", SwingView.statusText);
        assertEquals("+/- 5 m", SwingView.accuracyText);
        assertEquals("90 m", SwingView.driftText);
        assertEquals("10 sec", SwingView.periodText);
        assertTrue(SwingView.showBearings);
        assertEquals(80, SwingView.bearing1);
        assertEquals(100, SwingView.bearing2);
        assertTrue(SwingView.hasTarget);
        assertEquals(0.5f, SwingView.targetX, 1e-6);
        // The radar maps the 90 m drift limit to 0.4 of the view's size with north up. The
        // expected y is 0.5 − 22/90 × 0.4, so the distance is taken as a whole 22 m, and x stays
        // at 0.5 for a bearing of 0.
        assertEquals(0.5f - 22f / 90 * 0.4f, SwingView.targetY, 1e-6);
        // The 5 m accuracy is scaled the same way: 5/90 × 0.4.
        assertEquals(5f / 90 * 0.4f, SwingView.targetRadius, 1e-6);
        assertEquals(4, SwingViewActivity.historyCount);
        assertEquals(55.0002, SwingViewActivity.historyAt(2), 1e-9);
        swing.swingViewButton.performLongClick();
        assertEquals("geo:55.0,12.0?q=55.0%2C12.0(Anchor)&z=16",
                shadowOf(app).getNextStartedActivity().getDataString());

        SwingView view = (SwingView) swing.swingView;
        // Measuring, laying out and drawing at 300×300 runs onDraw with the state set above. The
        // test passes if nothing throws.
        view.measure(300, 300);
        view.layout(0, 0, 300, 300);
        view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void swingViewSetsTheAnchorByProjectionResetsTheAlarmAndExits() {
        // Preferences give a projection of 30 m at bearing 90 from the boat's fix.
        pref("anchor_project_distance", "30");
        pref("anchor_project_bearing", "90");
        SwingViewActivity swing = openSwingView();
        AppHost.fix(55.0, 12.0, 5);
        assertFalse(SwingView.hasTarget);

        swing.anchorButton.performClick();
        assertEquals("Set Anchor by Projection?", shadowOf(latestDialog()).getTitle().toString());
        // The negative button sets no anchor, and the service is expected to report no GPS fix
        // afterwards.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(AppHost.service.isGpsFix());
        swing.anchorButton.performClick();
        // The positive button sets the anchor by projection, 30 m from the fix (within 0.5 m). The
        // neutral button puts it on the fix itself.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(30, distanceTo(55.0, 12.0), 0.5);
        swing.anchorButton.performClick();
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, distanceTo(55.0, 12.0), 0.01);

        // About 111 m north of an anchor at the fix, beyond 90 m, so the alarm fires and the
        // button's label changes to "Reset Alarm".
        AppHost.fix(55.001, 12.0, 5);
        assertEquals("Reset Alarm", swing.anchorButton.getText().toString());
        swing.anchorButton.performClick();
        assertFalse(AppHost.service.isAlarmActive());
        assertEquals("Set Anchor", swing.anchorButton.getText().toString());

        // Exiting asks for confirmation, and confirming both finishes the activity and makes the
        // service stop itself.
        shadowOf(swing).clickMenuItem(R.id.exit);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(swing.isFinishing());
        assertTrue(shadowOf(AppHost.service).isStoppedBySelf());
    }

    @Test
    public void longPressShowsTheAnchorOnTheMapOrSaysWhyNot() {
        // With no anchor the long-press only shows a toast. Once an anchor is set it starts a geo
        // intent for the maps app, and without an active network it shows a different toast.
        main.middleButton.performLongClick();
        assertEquals("ERROR!\n\nCannot Show Map yet.", ShadowToast.getTextOfLatestToast());

        AppHost.fix(55.5, 12.25, 5);
        main.leftButton.performClick();
        main.middleButton.performLongClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:55.5,12.25?q=55.5%2C12.25(Anchor)&z=16", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.middleButton.performLongClick();
        assertEquals("ERROR!\n\nCannot Show Map right now.\nNo Internet Access.", ShadowToast.getTextOfLatestToast());
    }

    /** Fills the settings page's fields in screen order and presses Save. */
    private static void save(SettingsActivity settings, String driftLimit, String leftSector,
            String rightSector, String distance, String bearing) {
        settings.driftLimitView.setText(driftLimit);
        settings.leftSectorView.setText(leftSector);
        settings.rightSectorView.setText(rightSector);
        settings.distanceView.setText(distance);
        settings.bearingView.setText(bearing);
        settings.findViewById(R.id.middle_button).performClick();
    }

    @Test
    public void settingsPageSavesResetsAndOpensThePreferences() {
        // The right button only starts the settings page, so the page is built separately. Its
        // drift field starts at "90".
        main.rightButton.performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("90", settings.driftLimitView.getText().toString());

        save(settings, "50", "10", "20", "30", "40");
        assertTrue(ShadowToast.showedToast("SUCCESSFULLY SAVED!"));
        assertEquals(50, Prefs.getDriftLimit(app));
        assertEquals(10, Prefs.getAlarmSectorLeft(app));
        assertEquals(20, Prefs.getAlarmSectorRight(app));
        assertEquals(30, Prefs.getAnchorProjectDistance(app));
        assertEquals(40, Prefs.getAnchorProjectBearing(app));

        // "Reset All?" confirmed refills the fields and the stored values. The expected defaults
        // are drift "30", bearing "0" and distance 0.
        settings.findViewById(R.id.left_button).performClick();
        assertEquals("Reset All?", shadowOf(latestDialog()).getTitle().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("30", settings.driftLimitView.getText().toString());
        assertEquals("0", settings.bearingView.getText().toString());
        assertEquals(0, Prefs.getAnchorProjectDistance(app));

        // The settings page's right button opens the preference screen.
        settings.findViewById(R.id.right_button).performClick();
        assertEquals(Prefs.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsPageRefusesIllegalValuesButKeepsTheLegalOnes() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each field is checked on its own. A left sector of 360 and a distance of -5 are refused
        // with their own toasts, and an empty drift limit keeps 90. The legal bearing of 359 is
        // still stored, although the page reports "NOT SAVED!".
        save(settings, "", "360", "", "-5", "359");

        assertTrue(ShadowToast.showedToast("ERROR!\n\nBearing must be >= 0 and < 360."));
        assertTrue(ShadowToast.showedToast("ERROR!\n\nDistance must be >= 0."));
        assertTrue(ShadowToast.showedToast("NOT SAVED!"));
        assertFalse(ShadowToast.showedToast("SUCCESSFULLY SAVED!"));
        assertEquals(90, Prefs.getDriftLimit(app));
        assertEquals(0, Prefs.getAlarmSectorLeft(app));
        assertEquals(359, Prefs.getAnchorProjectBearing(app));

        ShadowToast.reset();
        // 99999999999 is above the int range (2147483647), and the drift limit is expected to stay
        // 90.
        save(settings, "99999999999", "-", "", "", "");
        assertTrue(ShadowToast.showedToast("ERROR!\n\nBearing must be >= 0 and < 360."));
        assertTrue(ShadowToast.showedToast("ERROR!\n\nDistance must be >= 0."));
        assertEquals(90, Prefs.getDriftLimit(app));
    }

    @Test
    public void preferencesAskForARatingEveryFifthOpeningAndPickTheRingTone() {
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(Prefs.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Prefs prefs = null;
        // The dialog shadow is reset before each opening, so latestDialog sees only this opening's
        // prompt. Prompts appear only on openings 5 and 10. After the neutral answer at 10,
        // opening 15 shows none.
        for (int opening = 1; opening <= 15; opening++) {
            ShadowAlertDialog.reset();
            prefs = Robolectric.buildActivity(Prefs.class).setup().get();
            AlertDialog rating = latestDialog();
            assertEquals(opening == 5 || opening == 10, rating != null);
            if (opening == 5) {
                clickDialog(AlertDialog.BUTTON_POSITIVE);
                assertEquals(STORE_PAGE, shadowOf(prefs).getNextStartedActivity().getDataString());
            } else if (opening == 10) {
                clickDialog(AlertDialog.BUTTON_NEUTRAL);
            }
        }

        Preference ringTone = prefs.findPreference(Prefs.RING_TONE);
        // The ringtone entry is clicked by its position on the screen, which opens the picker for
        // a result with the RINGTONE_PICKER code.
        prefs.getPreferenceScreen().onItemClick(null, null, ringTone.getOrder(), 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker =
                shadowOf(prefs).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(Prefs.RINGTONE_PICKER, picker.requestCode);
        // The picked URI from the result is stored as a string under the RING_TONE key.
        shadowOf(prefs).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://tones/7")));
        assertEquals("content://tones/7",
                PreferenceManager.getDefaultSharedPreferences(app).getString(Prefs.RING_TONE, null));
    }

    private static Intent compassEntry(Prefs prefs) {
        // Finds the first top-level entry titled "Compass" and returns its intent, or null if
        // there is none.
        PreferenceScreen screen = prefs.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if ("Compass".contentEquals(screen.getPreference(i).getTitle())) {
                return screen.getPreference(i).getIntent();
            }
        }
        return null;
    }

    @Test
    public void compassFromThePreferencesShowsTheHeadingAndSavesTheTrueBearing() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        Intent entry = compassEntry(prefs);
        assertEquals(CompassActivity.class.getName(), entry.getComponent().getClassName());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(magnetometer).setMaximumRange(1000);
        // The sensors are added before the compass activity is built, so it can find them and
        // register for their events.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, entry).setup().get();

        // Device flat, the magnetic field pointing east: the top of the device faces west.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).setTimestamp(1).build());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetometer, new float[] {30, 0, -40}).setTimestamp(2).build());
        assertEquals(270, compass.sensorHeading);
        assertEquals(" 270 Deg M", compass.compassText.getText().toString());

        // A variation of -2.5 turns the magnetic 270 into a saved true bearing of 267, so -2.5
        // counts as -3.
        pref("magnetic_variation", "-2.5");
        compass.findViewById(R.id.save_bearing).performClick();
        assertEquals(267, Prefs.getAnchorProjectBearing(app));
    }

    @Test
    public void savedBearingAddsTheRoundedVariationAndWraps() {
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).create().get();
        // The expected 5 fits a whole heading of 350 plus a variation rounded to 15: 365, wrapped
        // by 360 to 5.
        compass.heading = 350.9f;
        pref("magnetic_variation", "15.4");
        compass.onClick(compass.saveBearingButton);
        assertEquals(5, Prefs.getAnchorProjectBearing(app));

        compass.heading = 100f;
        // 2.5 rounds to 3: 100 + 3 = 103.
        pref("magnetic_variation", "2.5");
        compass.onClick(compass.saveBearingButton);
        assertEquals(103, Prefs.getAnchorProjectBearing(app));
    }

    @Test
    public void headingSmoothingDampsSmallTurnsAcrossNorthAndTakesLargeOnes() {
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).create().get();
        // Small differences move the heading a tenth of the way: 100 toward 120 gives 102. A jump
        // like the one to 150 is taken whole.
        compass.smoothedHeading = 100;
        assertEquals(102, compass.smoothHeading(120), 1e-4);
        assertEquals(150, compass.smoothHeading(150), 1e-4);
        compass.smoothedHeading = 5;
        // The difference is measured across north: from 5 toward 355 is -10, so the step is -1 and
        // gives 4. From 355 toward 5 it is +10, giving 356.
        assertEquals(4, compass.smoothHeading(355), 1e-4);
        compass.smoothedHeading = 355;
        assertEquals(356, compass.smoothHeading(5), 1e-4);
        // The last call starts from the stored 356, and the far jump to 200 is taken whole.
        assertEquals(200, compass.smoothHeading(200), 1e-4);
    }

    @Test
    public void targetLandsInTheQuadrantOfItsBearing() {
        // Each row is a bearing and the expected signs of x and y from the centre. Bearing 0
        // points up (negative y) and 90 points right.
        int[][] cases = {{0, 0, -1}, {45, 1, -1}, {90, 1, 0}, {135, 1, 1}, {180, 0, 1}, {225, -1, 1},
                {270, -1, 0}, {315, -1, -1}};
        for (int[] c : cases) {
            SwingView.setTargetPosition(100, 50, c[0]);
            assertEquals("x at " + c[0], (int) Math.signum(SwingView.targetX - 0.5f + 0f), c[1]);
            // y is rounded at 1e-4 first, so float remains from a cosine near zero, as at 90° and
            // 270°, count as zero.
            assertEquals("y at " + c[0], (int) Math.signum(Math.round((SwingView.targetY - 0.5f) * 1e4)), c[2]);
            // Distance 50 of a limit of 100 puts the target 0.5 × 0.4 = 0.2 from the centre at
            // every bearing.
            assertEquals(0.2f, Math.hypot(SwingView.targetX - 0.5, SwingView.targetY - 0.5), 1e-5);
        }
        // A bearing of 400 is expected to leave the target at the centre.
        SwingView.setTargetPosition(100, 50, 400);
        assertEquals(0.5f, SwingView.targetX, 0);
        assertEquals(0.5f, SwingView.targetY, 0);
    }

    @Test
    public void menuOpensHelpAboutAndTheFullVersion() throws Exception {
        shadowOf(main).clickMenuItem(R.id.help);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpHtml.class.getName(), help.getComponent().getClassName());
        // The help page is loaded from the asset URL, and the asset itself must exist in the
        // test's assets.
        HelpHtml page = Robolectric.buildActivity(HelpHtml.class, help).setup().get();
        assertEquals("file:///android_asset/MyAnchorWatchHelpText.html",
                shadowOf((WebView) page.findViewById(R.id.html_help_text)).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("MyAnchorWatchHelpText.html"));

        shadowOf(main).clickMenuItem(R.id.about);
        assertEquals("About My Anchor Watch", shadowOf(latestDialog()).getTitle().toString());

        shadowOf(main).clickMenuItem(R.id.full_version);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
    }
}

