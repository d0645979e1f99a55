package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.unity3d.player.UnityPlayer;

public class LicenseCheck {

    /**
     * Stays false until a callback runs; only allow sets it true.
     */
    static boolean licenseStatus;
    private static LicenseChecker checker;
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public static  void validateLicensing(Activity activity, String licenseKey)
    {
        // Construct the LicenseCheckerCallback. The library calls this when done.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
        // Each call replaces the stored checker, and the static field keeps it referenced while
        // the check runs.
        checker = new LicenseChecker(
                activity, new ServerManagedPolicy(activity,
                new AESObfuscator(SALT, activity.getPackageName(), deviceId)),
                licenseKey);
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                licenseStatus = true;
                UnityPlayer.UnitySendMessage("LicensingGameObject", "LicenseResponseEvent", "true");
            }

            @Override
            public void dontAllow(int reason) {
                licenseStatus = false;
                UnityPlayer.UnitySendMessage("LicensingGameObject", "LicenseResponseEvent", "false");
            }

            @Override
            public void applicationError(int errorCode) {
                // An application error reaches Unity the same way as a denial.
                licenseStatus = false;
                UnityPlayer.UnitySendMessage("LicensingGameObject", "LicenseResponseEvent", "false");
            }
        });
    }
}
