// Plain stand-in for the Baidu map SDK's initializer (the map SDK is not rebuilt): it keeps the
// privacy consent and the context it was initialized with, and refuses to initialize without
// consent.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean agreePrivacy;
    public static Context initializedWith;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("privacy not agreed");
        }
        initializedWith = context;
    }
}
