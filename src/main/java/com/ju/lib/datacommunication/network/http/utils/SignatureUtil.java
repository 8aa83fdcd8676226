/*
 * Holds the header names for the signature target and method, and tests whether a method string
 * names RSA2048.
 */
package com.ju.lib.datacommunication.network.http.utils;

import android.text.TextUtils;

public class SignatureUtil {
    public static final String XSignFor = "X-Sign-For";
    public static final String XSignMethod = "X-Sign-Method";

    public SignatureUtil() {
    }

    public static boolean isRSA2048(String method) {
        // The match ignores case and may occur anywhere in the string, so "HMAC-RSA2048" gives
        // true, while null or "" gives false.
        return !TextUtils.isEmpty(method) && method.toLowerCase().contains("rsa2048");
    }
}
