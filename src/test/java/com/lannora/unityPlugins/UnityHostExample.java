/*
 * Drives the app's first launch from start to finish. It resolves the launcher activity through
 * the package manager, runs it through setup, clicks the button of the last dialog shown, then
 * starts whichever activity that click requested. Each step is printed to standard output rather
 * than asserted, so the run shows the path taken.
 */
package com.lannora.unityPlugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part as the launcher and a person would. It launches the launcher
 * activity, taps its dialog's button and starts the activity that it asked for.
 * Run: mvn -B test -Dtest=UnityHostExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void start() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The class is loaded by name from the launch intent, so the test follows whatever
        // activity the manifest marks as the launcher.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.message_dialog)).getText());
        TextView button = dialog.findViewById(R.id.button_dialog);
        System.out.println("Tapping: " + button.getText());
        button.performClick();

        // Robolectric records the started intent without launching it, so the test builds that
        // activity itself.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Starting: " + next.getComponent().getClassName());
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup();
    }
}
