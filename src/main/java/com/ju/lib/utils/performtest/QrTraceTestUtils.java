/*
 * Logs the current call stack, with any given parameters, when the system property
 * test.juui.qr-trace-switch is 1. init reads the property and sets a static flag, and printStrace
 * does nothing until init has turned that flag on.
 */
package com.ju.lib.utils.performtest;

import android.os.SystemProperties;
import android.util.Log;

import com.ju.lib.utils.log.LogUtil;

public class QrTraceTestUtils {
    private static final String TAG = "Qr_LJY_QrTraceUtils";
    private static boolean sDebugPrintStrace;
    public static void init(){
        LogUtil.i(TAG, "init()");
        String tempValue = SystemProperties.get("test.juui.qr-trace-switch", "");
        int traceSwitch;
        try {
            traceSwitch = Integer.parseInt(tempValue);
        } catch (Exception e) {
            LogUtil.i(TAG, "init error:", e);
            // A missing or non-numeric property returns before the flag is touched, so it keeps
            // its earlier value, false if init never enabled it.
            return;
        }
        LogUtil.i(TAG, "traceSwitch:", traceSwitch);
        sDebugPrintStrace = traceSwitch == 1;
    }

    public static void printStrace(Object... target){
        if(sDebugPrintStrace){
            // A fresh Throwable records the caller's stack without being thrown.
            String stackTraceString = Log.getStackTraceString(new Throwable());
            if(target == null){
                LogUtil.i(TAG, "printStrace(), target is null, ", ",stackTraceString:" ,stackTraceString);
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("params");
            for(int i = 0; i < target.length; ++i){
                builder.append(", param index:")
                        .append(i).append(", value:").append(target[i]);
            }
            LogUtil.i("printStrace(Object... target), ", builder.toString() ,",stackTraceString:" ,stackTraceString);
        }

    }
}
