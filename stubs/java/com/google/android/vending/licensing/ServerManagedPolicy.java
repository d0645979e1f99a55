package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing client's policy, whose library is not here. The licence server is
 * not here either, so there is no response for it to keep.
 */
public class ServerManagedPolicy {
    /**
     * Ignores both arguments, unlike the library's policy.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
