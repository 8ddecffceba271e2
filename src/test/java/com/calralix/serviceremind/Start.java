/*
 * Launches the app's launcher activity under Robolectric, then prints its visible views
 * depth-first and the message of each dialog shown.
 */
package com.calralix.serviceremind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: opens the app in Robolectric as Android's launcher does and prints what the screen shows.
 * Its external storage is the folder run-storage, kept from one run to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Set before the app is built, so setup already sees this folder; the relative path
        // resolves against the test's working directory.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("run-storage").toAbsolutePath());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // launch is null when no launcher activity is declared, and asSubclass throws if the
        // component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so views are laid out before printing.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any shown dialog that is not an AlertDialog throws ClassCastException here.
            System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getMessage());
        }
    }

    static void print(View view) {
        // Skipping a hidden view also skips all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof EditText) {
            System.out.println(((EditText) view).getHint() + ": " + ((EditText) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
    }
}
