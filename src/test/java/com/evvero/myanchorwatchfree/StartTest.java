/*
 * Robolectric tests that start the main activity through AppHost and check three things: its
 * startup state, its handling of the location permission and its terms-of-use dialog.
 * AppHost.service is static state shared across tests, so setUp clears it before each one. Answers
 * from the terms dialog persist in the default shared preferences.
 */
package com.evvero.myanchorwatchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Without this reset, a service left by an earlier test could answer the stopped-by-self
        // check in the last test.
        AppHost.service = null;
    }

    @Test
    public void launcherStartsTheForegroundServiceAndShowsItsSettings() {
        // The permission is granted before launch, so the activity binds at once and makes no
        // permission request, as the last assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyAnchorWatchActivity activity = AppHost.start(MyAnchorWatchActivity.class).get();

        assertTrue(activity.bound);
        assertNotNull(shadowOf(activity.service).getLastForegroundNotification());
        assertEquals("WAITING", activity.gpsStatusView.getText().toString());
        assertEquals("+/- ???", activity.gpsAccuracyView.getText().toString());
        assertEquals("90 ft", activity.limitDistView.getText().toString());
        assertEquals("1 min", activity.gpsUpdatePeriodView.getText().toString());
        assertEquals("No Sector", activity.sectorLeftView.getText().toString());
        // Fresh preferences hold no answer to the terms, so the first launch shows this dialog.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("TERMS OF USE", shadowOf(terms).getTitle().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void withoutLocationPermissionTheStartAsksForIt() {
        MyAnchorWatchActivity activity = AppHost.start(MyAnchorWatchActivity.class).get();

        // The activity requests the permission with code 33, and the results below are delivered
        // with the same code.
        assertEquals(33, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(33, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial leads to a dialog whose positive button offers to retry.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK. Try again.", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // The grant is recorded first so that a permission check made on the granted result
        // succeeds, after which the service is registered for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(33, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(activity.service));
    }

    @Test
    public void termsAcceptedAndRemovedAreNotShownAgainAndDecliningLeavesTheApp() {
        AppHost.startMain();
        // ShadowAlertDialog.reset() clears the latest dialog, so the null at the next check proves
        // the second launch showed none.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        ShadowAlertDialog.reset();
        MyAnchorWatchActivity second = AppHost.start(MyAnchorWatchActivity.class).get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the preferences forgets the stored answer, so the third launch shows the terms
        // again.
        PreferenceManager.getDefaultSharedPreferences(second).edit().clear().commit();
        MyAnchorWatchActivity third = AppHost.start(MyAnchorWatchActivity.class).get();
        // The neutral button finishes every open activity, including the earlier one, and the
        // service stops itself once the queued work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        assertTrue(third.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(shadowOf(AppHost.service).isStoppedBySelf());
    }
}
