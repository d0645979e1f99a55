package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing client, whose library and licence server are not here. No server
 * answers, so every check is refused.
 */
public class LicenseChecker {
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Refuses at once, without asking Google Play as the library does.
        callback.dontAllow(0);
    }
}
