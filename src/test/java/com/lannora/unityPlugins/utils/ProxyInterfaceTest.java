/*
 * Drives ProxyInterface's resume, permission and lifecycle callbacks under Robolectric. It checks
 * the messages that Unity.messages() lists and the AndroidNotificationBroadcaster.isEnabled flag.
 * setUp gives each test a fresh activity as UnityPlayer.currentActivity, and the resume test uses
 * that activity's content resolver to write the auto-rotate setting.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.provider.Settings;

import com.lannora.unityPlugins.Unity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProxyInterfaceTest {
    private final ProxyInterface proxy = new ProxyInterface();

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void resumeSendsTheAutoRotateSettingAndAudioState() {
        // Auto-rotate is on, so onResume is expected to report 1.
        Settings.System.putInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        proxy.onResume();
        assertEquals(Arrays.asList("OrientationListener.HandleLockRotation: 1", "AppAudioHandler.SetAudioState: true"),
                Unity.messages());
    }

    @Test
    public void permissionResultsHaveNoTrailingComma() {
        // Only request code 12345 is expected to produce a message, and code 1 sends none. Grant
        // result 0 reads as true and -1 as false, and the pairs are joined by commas.
        proxy.onRequestPermissionsResult(12345, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new int[]{0, -1});
        proxy.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(Collections.singletonList("AndroidPermissionsManager.OnRequestPermissionsResult: "
                + READ_EXTERNAL_STORAGE + "-true," + WRITE_EXTERNAL_STORAGE + "-false"), Unity.messages());
    }

    @Test
    public void lifecycleTurnsNotificationsOffAndOn() {
        // isEnabled is expected to follow the latest call: off after onCreate, on after onPause,
        // and off again after a second onCreate.
        proxy.onCreate(UnityPlayer.currentActivity, null);
        assertFalse(AndroidNotificationBroadcaster.isEnabled);
        proxy.onPause();
        assertTrue(AndroidNotificationBroadcaster.isEnabled);
        proxy.onCreate(UnityPlayer.currentActivity, null);
        assertFalse(AndroidNotificationBroadcaster.isEnabled);
    }
}
