/*
 * Checks ringer-mode naming and the ringer-change listener that AndroidAppEvents registers. setUp
 * makes a resumed activity Unity's current activity. changeRingerMode sets the mode, broadcasts
 * the change through that activity and drains the main looper, so the listener has run before any
 * assertion.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lannora.unityPlugins.Unity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppEventsTest {
    private AudioManager audio;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private void changeRingerMode(int mode) {
        audio.setRingerMode(mode);
        UnityPlayer.currentActivity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Broadcasts are delivered on the main looper, so without idling the listener would not
        // yet have run.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ringerModeIsNamed() {
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals("vibrate", AndroidAppEvents.getOSRingerMode());
        // 7 is not a known ringer mode, so it is named "unknown".
        assertEquals("unknown", AndroidAppEvents.getRingerModeName(7));
    }

    @Test
    public void ringerChangesGoToTheRegisteredObjectUntilUnregistered() {
        AndroidAppEvents.registerAudioMgrEventsHandler("Sound");
        changeRingerMode(AudioManager.RINGER_MODE_SILENT);
        AndroidAppEvents.unregisterAudioMgrEventsHandler();
        // This change comes after unregistering, so the expected list has no "normal" entry. The
        // one-argument registration sends to AndroidRingerModeChangedEvent.
        changeRingerMode(AudioManager.RINGER_MODE_NORMAL);

        AndroidAppEvents.registerAudioMgrEventsHandler("Sound", "OnRinger");
        changeRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        AndroidAppEvents.unregisterAudioMgrEventsHandler();

        assertEquals(Arrays.asList("Sound.AndroidRingerModeChangedEvent: silent", "Sound.OnRinger: vibrate"),
                Unity.messages());
    }
}
