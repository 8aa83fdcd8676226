/*
 * Routes the HTTP library's log calls to LogUtil at four levels. It decides whether detail may be
 * logged from the logcat level set for the fixed "HTTP2" tag.
 */
package com.ju.lib.datacommunication.network.http.utils;

import android.util.Log;

import com.ju.lib.utils.log.LogUtil;

/**
 * Log output of the HTTP library, through LogUtil. Detail logs (full urls, headers, bodies) are
 * written only when isHttpStackLogAble(): "adb shell setprop log.tag.HTTP2 DEBUG".
 */
public class HttpLog {

    private static final String TAG = "HTTP2";

    private HttpLog() {
    }

    public static boolean isHttpStackLogAble() {
        // The level checked is the one for "HTTP2", not for the tag a caller passes to d/i/w/e.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, Object... parts) {
        // The parts travel on as a single varargs array, so LogUtil joins them with no separators
        // added.
        LogUtil.d(tag, parts);
    }

    public static void i(String tag, Object... parts) {
        LogUtil.i(tag, parts);
    }

    public static void w(String tag, Object... parts) {
        LogUtil.w(tag, parts);
    }

    public static void e(String tag, Object... parts) {
        LogUtil.e(tag, parts);
    }
}
