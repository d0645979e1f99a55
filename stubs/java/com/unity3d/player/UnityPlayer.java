package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which is not here. It keeps the current Unity activity
 * and logs each message meant for a game object under the tag "Unity".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs, whereas Unity delivers the message to that game object.
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
