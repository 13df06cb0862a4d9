package com.evvero.myanchorwatchfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts a screen in Robolectric as Android would: the activity is created, the service it starts
 * is created and started (or, when running, started again) and its binder handed to bindService,
 * then the activity starts and resumes and the main looper runs.
 */
final class AppHost {
    static MyAnchorWatchService service;

    static <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).create();
        Application app = RuntimeEnvironment.getApplication();
        Intent startIntent = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(MyAnchorWatchService.class, startIntent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, MyAnchorWatchService.class), service.onBind(startIntent));
        }
        service.onStartCommand(startIntent, 0, 1);
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AppHost() {
    }
}
