package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing client's obfuscator, whose library is not here. Nothing is stored,
 * so it keeps nothing.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
