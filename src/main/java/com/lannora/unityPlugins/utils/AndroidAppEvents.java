/*
 * Reports the device ringer mode to Unity as "normal", "silent", "vibrate" or "unknown", and can
 * push each ringer-mode change to a Unity game object. getOSRingerMode reads the mode once through
 * the current Unity activity. Registering installs a single shared receiver that re-reads the mode
 * on each broadcast and sends its name with UnitySendMessage, using the stored object and method
 * names. Unregister clears the receiver so that a new one can be registered.
 */
package com.lannora.unityPlugins.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Handles app events like ringer mode changes and is 
 * helpful in getting the current ringer mode of the device.
 */
public class AndroidAppEvents {

	public static AndroidAppEvents instance = null;
	protected static BroadcastReceiver audioManagerEventsReceiver = null;
	protected static String strAudioEventsGameObjName = null;
	/**
	 * Default Unity method name; the two-argument register overload replaces it.
	 */
	protected static String strOnAudioMgrEventRingerChanged = "AndroidRingerModeChangedEvent";

	// Gets the current OS ringer mode
	// Returns: silent, vibrate, normal or unknown.
	public static String getOSRingerMode()
	{
		int rMode = ((AudioManager) UnityPlayer.currentActivity
				.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

		return getRingerModeName(rMode);
	}

	public static String getRingerModeName(int ringerMode)
	{
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			// Normal
			Log.i("App", "Normal mode");
			return "normal";

		case AudioManager.RINGER_MODE_SILENT:
			// Silent
			Log.i("App", "Silent mode");
			return "silent";

		case AudioManager.RINGER_MODE_VIBRATE:
			// Vibrate
			Log.i("App", "Vibrate mode");
			return "vibrate";
		}

		// Any value outside the three known constants falls through to here.
		return "unknown";
	}

	public static void registerAudioMgrEventsHandler(String strGameObjName)
	{
		// A second call returns early and keeps the first object name, so changing the target
		// needs an unregister first.
		if(audioManagerEventsReceiver != null)
			return;

		strAudioEventsGameObjName = strGameObjName;

		audioManagerEventsReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Reads the mode from AudioManager rather than from the broadcast intent.
				int rMode = ((AudioManager) UnityPlayer.currentActivity
						.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

				String strRMode = getRingerModeName(rMode);

				UnityPlayer.UnitySendMessage(strAudioEventsGameObjName,
		 				strOnAudioMgrEventRingerChanged, strRMode);
			}
		};

		IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		UnityPlayer.currentActivity.registerReceiver(audioManagerEventsReceiver, filter);
	}

	public static void registerAudioMgrEventsHandler(String strGameObjName, String strOnAudioMgrEventRingerChanged)
	{
		// Set before the early-return check. The receiver reads this field at send time, so it
		// takes effect even when a receiver is already registered.
		AndroidAppEvents.strOnAudioMgrEventRingerChanged = strOnAudioMgrEventRingerChanged;
		registerAudioMgrEventsHandler(strGameObjName);
	}

	public static void unregisterAudioMgrEventsHandler()
	{
		UnityPlayer.currentActivity.unregisterReceiver(audioManagerEventsReceiver);
		// Clearing the field lets a later register call install a fresh receiver.
		audioManagerEventsReceiver = null;
	}

}
