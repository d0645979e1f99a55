/*
 * Checks how the Unity host activity reports to Unity and to the notification code on launch
 * extras, new intents, lifecycle changes and permission results. Each test builds the activity
 * with Robolectric. It then reads what reached Unity through Unity.messages() or inspects the
 * alarm, notification and dialog shadows. Resume and pause flip the static
 * AndroidNotificationBroadcaster.isEnabled, so tests that drive the lifecycle also change that
 * shared flag.
 */
package com.lannora.unityPlugins.entryPoint;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lannora.unityPlugins.Unity;
import com.lannora.unityPlugins.utils.AndroidMessagesController;
import com.lannora.unityPlugins.utils.AndroidNotificationBroadcaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityPlayerNativeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, resume and visible, so every activity returned here is already
     * resumed.
     */
    private static ActivityController<ExtendedUnityPlayerNativeActivity> launch(Intent intent) {
        return Robolectric.buildActivity(ExtendedUnityPlayerNativeActivity.class, intent).setup();
    }

    @Test
    public void aLaunchFromANotificationSendsItsPushType() {
        launch(new Intent().putExtra("pushType", "daily_reward"));
        assertTrue(Unity.messages().contains("AndroidNotificationsListener.RegisterOpeningFromNotification: daily_reward"));
    }

    @Test
    public void aLaunchWithoutPushTypeSendsNoOpening() {
        // An unrelated extra must not be taken for a launch from a notification.
        launch(new Intent().putExtra("other", "x"));
        for (String message : Unity.messages())
            assertFalse(message, message.startsWith("AndroidNotificationsListener"));
    }

    @Test
    public void aNewIntentMarksItsSingleUseNotificationUsed() throws Exception {
        ActivityController<ExtendedUnityPlayerNativeActivity> controller = launch(new Intent());
        // The new intent carries the id "daily", as a tap on a single-use notification would.
        // Scheduling "daily" afterwards must then set no alarm.
        controller.newIntent(new Intent().putExtra(AndroidMessagesController.NOTIFICATION_ID, "daily"));

        AndroidMessagesController.ScheduleNotification("Title", "Text", 60, "", "", "", true, "daily", null);

        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void onStartSendsTheAutoRotateSetting() {
        // The setting is written before launch because the activity reads it when it starts.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        launch(new Intent());
        // The exact list also proves that start sends nothing else, such as an opening from a
        // notification.
        assertEquals(Arrays.asList("OrientationListener.HandleLockRotation: 1", "AppAudioHandler.SetAudioState: true"),
                Unity.messages());
    }

    @Test
    public void resumeClearsNotificationsAndPauseEnablesThem() {
        ActivityController<ExtendedUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(ExtendedUnityPlayerNativeActivity.class).create().start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new android.app.Notification());

        controller.resume();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertFalse(AndroidNotificationBroadcaster.isEnabled);
        controller.pause();
        assertTrue(AndroidNotificationBroadcaster.isEnabled);
        controller.resume();
        assertFalse(AndroidNotificationBroadcaster.isEnabled);
    }

    @Test
    public void permissionResultsGoToBothUnityMethodsForTheirCodeOnly() {
        ExtendedUnityPlayerNativeActivity activity = launch(new Intent()).get();
        String[] permissions = {READ_EXTERNAL_STORAGE};
        // Each result call sends two messages, so code 1 gives two and code 12345 adds entries
        // three and four. Each entry is the permission, "-true" for grant result 0, then a comma.
        activity.onRequestPermissionsResult(1, permissions, new int[]{0});
        assertEquals(2, Unity.messages().size());

        activity.onRequestPermissionsResult(12345, permissions, new int[]{0});
        assertEquals(Arrays.asList(
                "AndroidPermissionsManager.OnRequestPermissionsResult: " + READ_EXTERNAL_STORAGE + "-true,",
                "AndroidPermissionsManager.OnRequestPermissionsResultOnDemand: " + READ_EXTERNAL_STORAGE + "-true,"),
                Unity.messages().subList(2, 4));
    }

    @Test
    public void aDenialWithStorageRationaleShowsTheSettingsDialog() {
        // A storage rationale combined with a denial (-1) leads the activity to offer the app's
        // settings page in a dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        ExtendedUnityPlayerNativeActivity activity = launch(new Intent()).get();
        activity.onRequestPermissionsResult(12345, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        // The negative button of the same dialog finishes the activity instead.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
