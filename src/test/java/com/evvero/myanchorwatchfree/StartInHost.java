/*
 * Runs the app the way a user would open it, and reports what its first screen shows. The launcher
 * activity is found through the package manager's launch intent, not named in the code, and is
 * started through AppHost after location is granted. The visible texts of its view tree and the
 * title of any showing dialog are printed, and the decor view is drawn into a PNG. Native graphics
 * mode makes the drawing produce real pixels in the bitmap.
 */
package com.evvero.myanchorwatchfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host (the README's start command): launches the activity that the
 * manifest marks MAIN/LAUNCHER with location granted, as a user would, prints the texts the
 * screen shows and saves a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartInHost {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted before start-up, so the activity opens with the permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the component only as a class name, so the class is loaded by
        // name and checked to be an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = AppHost.start(launcher).get();

        System.out.println("Screen: " + launcher.getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }

        // The bitmap takes the size of the laid-out decor view, and the PNG is written at quality
        // 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Walks the tree depth-first and prints only TextViews that are shown. Buttons are
        // TextViews, so their labels are printed too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
