/*
 * Extends Unity's player activity so that lifecycle and system events reach Unity scene objects
 * through UnitySendMessage. When the activity is created or receives a new intent, a "pushType"
 * extra is reported to AndroidNotificationsListener. A new intent carrying a notification id also
 * writes a flag under AndroidMessagesController.SINGLE_USE_PREFIX into the activity's private
 * preferences, which the single-use scheduling methods of AndroidMessagesController check. Pause
 * and destroy set AndroidNotificationBroadcaster.isEnabled to true, while resume sets it to false
 * and clears posted notifications. Start and focus changes report the auto-rotation setting, and
 * permission results for one request code are sent as a text list to AndroidPermissionsManager.
 */
package com.lannora.unityPlugins.entryPoint;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.lannora.unityPlugins.utils.AndroidMessagesController;
import com.lannora.unityPlugins.utils.AndroidNotificationBroadcaster;
import com.lannora.unityPlugins.utils.DisplayUtils;
import com.lannora.unityPlugins.utils.PermissionUtility;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ExtendedUnityPlayerNativeActivity extends UnityPlayerActivity
{
	public String lastUDID = null;
	
	/**
	 * Static so other code can read it without an instance; it is true from onNewIntent until the
	 * next onStop.
	 */
	public static boolean isNewIntent = false;



	/// Event Override ///
	@Override
	protected void onStart() 
	{
		super.onStart();
	    // Reports the rotation lock every time the activity becomes visible, because the user may
	    // have changed it while away.
	    DetectAutoRotation();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A cold launch from a notification arrives here rather than in onNewIntent, so the push
		// type is reported on both paths.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) { notifyPushType(extras); };
		}
	}

	
	@Override
	public void onLowMemory()
	{	        
		super.onLowMemory();
		
		String strObfuscationForEditorDebug = "GENERIC_Release";
	   
		try {      
			strObfuscationForEditorDebug.equals("FFF_Release");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	protected void onNewIntent(Intent intent)
	{ 
		super.onNewIntent(intent);
		// Set before the extras checks, so it also becomes true for intents that have no extras.
		isNewIntent = true;
     	if ( intent != null )
     	{
         	Bundle extras = intent.getExtras();
         	if (extras != null) 
        	{
	 			// The class is looked up by name first, and the flag is written only when it
	 			// loads.
	 			if ( isClass("com.lannora.unityPlugins.utils.AndroidMessagesController") )
	 			{
         		// The default "" turns a missing id into an empty string, so intents without one
         		// skip the flag.
         		String strMessagesControllerID =  extras.getString(AndroidMessagesController.NOTIFICATION_ID, "");
         		if ( !strMessagesControllerID.equals("") )
	 			{
           		// The key matches what ScheduleNotification reads, so a notification with id "x"
           		// that has been opened stops being scheduled again when it is single-use; commit
           		// writes synchronously.
           		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
              	editor.putInt(AndroidMessagesController.SINGLE_USE_PREFIX + strMessagesControllerID, 1);
              	editor.commit();   
	 			}
     		}
	 		notifyPushType(extras);    
         }
       }
	}	

	private void notifyPushType(Bundle extras) {
		// A missing key yields "", which sends nothing to Unity.
		CharSequence pushType = extras.getCharSequence("pushType", "");
		if (pushType != null && !pushType.equals("")) {
			UnityPlayer.UnitySendMessage(
					"AndroidNotificationsListener",
					"RegisterOpeningFromNotification",
					pushType.toString()
			);
		}
	}

	private boolean isClass(String strClassName)
	{
		// Returns false only on ClassNotFoundException; any other failure from loading propagates.
		try { Class.forName(strClassName); return true; } catch (ClassNotFoundException e) { return false; }
	}
	
	
	@Override 
	public void onPause () 
	{ 
		super.onPause(); 
	    // While the app is in the background the broadcaster is enabled.
	    AndroidNotificationBroadcaster.isEnabled = true;
	}	
	
	@Override 
	public void onResume() 
	{ 
		super.onResume(); 
	    // In the foreground the broadcaster is disabled, and notifications already in the tray are
	    // removed.
	    AndroidNotificationBroadcaster.isEnabled = false;

	    Object notificationServiceObj = getSystemService(NOTIFICATION_SERVICE);
	    
	    if (notificationServiceObj != null) { 
	    	((NotificationManager) notificationServiceObj).cancelAll();
	    }
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Clears the new-intent mark once the activity is no longer visible.
		isNewIntent = false;
	}
	
	@Override
	protected void onDestroy() 
	{ 
		super.onDestroy(); 
	    AndroidNotificationBroadcaster.isEnabled = true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	    DetectAutoRotation();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		String permissionResult = "";
		// Stays -1 when grantResults is empty, so neither branch below runs.
		int click = -1;

		// Only REQUEST_CODE_ASK_PERMISSIONS is reported to Unity. Other codes end after the base call.
		switch (requestCode) {
			case PermissionUtility.REQUEST_CODE_ASK_PERMISSIONS:
				for (int i = 0; i < permissions.length; i++) {
					// Each entry is "name-granted," where granted is true or false, e.g.
					// "android.permission.CAMERA-true,".
					permissionResult += permissions[i] + "-" + (grantResults[i] == PackageManager.PERMISSION_GRANTED);
					if (i < permissions.length) permissionResult += ",";
				}

				// Only the first result decides whether the denied-permission dialog may be shown.
				if (grantResults.length > 0)
					click = grantResults[0];

				if(click == PackageManager.PERMISSION_GRANTED) {
				} else if (click == PackageManager.PERMISSION_DENIED){
					// The rationale check is made for WRITE_EXTERNAL_STORAGE alone, whatever
					// permissions were requested.
					if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						PermissionUtility.showInfoDialogForDeniedPermission(this);
					}
				}

				if (UnityPlayer.currentActivity != null) {
					// The same text goes to two handlers on the Unity object.
					UnityPlayer.UnitySendMessage("AndroidPermissionsManager", "OnRequestPermissionsResult", permissionResult);
					UnityPlayer.UnitySendMessage("AndroidPermissionsManager", "OnRequestPermissionsResultOnDemand", permissionResult);
				}
				break;

			default:
				break;
		}
	}
	/// - ////


	
	/// Functionality ///
	private void DetectAutoRotation() 
	{
        int autoRotation;
        // The setting is 1 when auto-rotation is on and 0 when it is locked; 0 is also used when
        // the value is missing.
        autoRotation = Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0 );
 		if (UnityPlayer.currentActivity != null)
 		{	
     		UnityPlayer.UnitySendMessage("OrientationListener", "HandleLockRotation", Integer.toString(autoRotation));
     		// Audio is re-enabled on every start and focus change, including when focus is lost.
     		UnityPlayer.UnitySendMessage("AppAudioHandler", "SetAudioState", "true");
		}
	}
	/// - ///
	
	
	public static boolean isTabletDevice() 
	{
		// Delegates to DisplayUtils.
		return DisplayUtils.isTablet();
	}
	
	
	public final static String ANALYTICS_API_KEY_ANDROID = "YOUR_ANALYTICS_API_KEY";
	public final static String ANALYTICS_SECRET_KEY_ANDROID = "YOUR_ANALYTICS_SECRET_KEY";

}
