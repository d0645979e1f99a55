/*
 * Bridges Android activity callbacks to Unity. Create and resume disable
 * AndroidNotificationBroadcaster, while pause and destroy re-enable it. Resume also forwards the
 * accelerometer-rotation setting and an audio flag to Unity objects through UnitySendMessage.
 * Permission results are joined into one string for a Unity permissions manager.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class ProxyInterface {
    public String lastUDID = null;
	public static final String ANALYTICS_API_KEY_ANDROID = "YOUR_ANALYTICS_API_KEY";
	public static final String ANALYTICS_SECRET_KEY_ANDROID = "YOUR_ANALYTICS_SECRET_KEY";
	public void onCreate(Activity act, Bundle bundle) {
		AndroidNotificationBroadcaster.isEnabled = false;
	}

	public void onDestroy() {
		AndroidNotificationBroadcaster.isEnabled = true;
	}
	public void onPause() {
		AndroidNotificationBroadcaster.isEnabled = true;
	}
	public void onResume() {
		AndroidNotificationBroadcaster.isEnabled = false;
		// get system setting
		int rotateOn = Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		
		if (UnityPlayer.currentActivity != null) {
			// send messages to unity
			UnityPlayer.UnitySendMessage("OrientationListener", "HandleLockRotation", Integer.toString(rotateOn));
			UnityPlayer.UnitySendMessage("AppAudioHandler", "SetAudioState", "true");
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	public static boolean isTabletDevice() {
		return DisplayUtils.isTablet();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only results for REQUEST_CODE_ASK_PERMISSIONS are passed to Unity.
		if (requestCode == PermissionUtility.REQUEST_CODE_ASK_PERMISSIONS) {
			// Two permissions, with the first granted and the second denied, give
			// "A-true,B-false". The loop reads grantResults[i] for each index of permissions, so
			// the two arrays must have the same length.
			String msg = "";
			for (int i = 0; i < permissions.length; i++) {
				msg += permissions[i] + "-" + (grantResults[i] == PackageManager.PERMISSION_GRANTED);
				if (i < permissions.length - 1) {
					msg += ",";
				}
			}
			if (UnityPlayer.currentActivity != null) {
				UnityPlayer.UnitySendMessage("AndroidPermissionsManager", "OnRequestPermissionsResult", msg);
			}
		}
	}
}
