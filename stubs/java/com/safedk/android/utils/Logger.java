package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for the SafeDK SDK's logger, which is not here: it logs each line under "SafeDK".
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
