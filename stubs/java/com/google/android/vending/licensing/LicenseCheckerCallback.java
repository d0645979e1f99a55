package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing client's callback, whose library is not here.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
