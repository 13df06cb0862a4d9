package com.evvero.myanchorwatchfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts a screen in Robolectric as Android would: the activity is created, the service it starts
 * is created (unless running) and its binder handed to bindService, the activity starts and
 * resumes, the service gets each start command and the main looper runs. The phone's parts come
 * from Robolectric: a sticky battery broadcast, the alarm tones registered with its media player,
 * and GPS fixes through its location manager.
 */
final class AppHost {
    static MyAnchorWatchService service;

    /** The main screen, with location granted, distances in metres and a 10 s GPS period. */
    static ActivityController<MyAnchorWatchActivity> startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = null;
        pref("list_units", "2");
        pref("update_period", "10");
        return start(MyAnchorWatchActivity.class);
    }

    static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value).commit();
        } else {
            editor.putString(key, (String) value).commit();
        }
    }

    static <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).create();
        Application app = RuntimeEnvironment.getApplication();
        if (service == null) {
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            // The tones last a day: Robolectric's player posts two restarts each time a looping
            // tone ends, which floods the looper when a test lets minutes pass.
            for (int tone : new int[] {R.raw.ring_classic_02, R.raw.alarm_beep_02}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                        Uri.parse("android.resource://" + app.getPackageName() + "/" + tone)),
                        new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
            }
            Intent first = shadowOf(app).peekNextStartedService();
            service = Robolectric.buildService(MyAnchorWatchService.class, first).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, MyAnchorWatchService.class), service.onBind(first));
        }
        controller.start().postCreate(null).resume().visible();
        // Robolectric lists bindService's intents among the started ones too; the app's start
        // intents are the ones that carry extras.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getExtras() != null) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        idle();
        return controller;
    }

    /** A GPS fix, delivered once the service's update period has passed. */
    static void fix(double latitude, double longitude, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Math.max(service.getUpdatePeriod(), 2)));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AppHost() {
    }
}
