package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity, which is not here: it only makes itself the current
 * Unity activity.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's activity also creates and shows its player view, but this stub only sets this.
        UnityPlayer.currentActivity = this;
    }
}
