/*
 * Reads the version code, version name and PackageInfo for the calling app or any named package
 * through PackageManager. Logging is switched on by setDebug or by the platform log level for the
 * Package tag. For the app's own package, the first successful lookup is cached in static fields:
 * getPackageInfo(context) fills sPackageInfo, and getVersionCode and getVersionName take their
 * cached values from it. Later calls then skip the package manager. Lookups of other packages are
 * never cached.
 */
package com.ju.lib.utils.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ju.lib.utils.log.LogUtil;

/**
 * Package Class
 */
public class Package {
    /**
     * TAG is a compile-time constant, so it can be used here even though it is declared below.
     */
    private static final boolean DEBUG = android.util.Log.isLoggable(Package.TAG, android.util.Log.DEBUG);
    private static final String TAG = "Package";

    private static final int DEFAULT_VERSION_CODE = 0;
    private static final String DEFAULT_VERSION_NAME = "";

    private static boolean isDebug = false;

    /**
     * DEFAULT_VERSION_CODE also serves as the "not cached yet" marker.
     */
    private static int sVersionCode = DEFAULT_VERSION_CODE;
    private static String sVersionName = null;
    private static PackageInfo sPackageInfo = null;

    public static int getVersionCode(Context context) {
        logUtili(TAG,"getVersionCode,context=",context,",sVersionCode=",sVersionCode);

        if (null == context) {
            logUtili(TAG,"getVersionCode,context==null,return=",DEFAULT_VERSION_CODE);
            return DEFAULT_VERSION_CODE;
        }

        // Because 0 means uncached, an app whose real versionCode is 0 goes back to getPackageInfo
        // on every call.
        if (sVersionCode != DEFAULT_VERSION_CODE) {
            logUtili(TAG,"getVersionCode,sVersionCode != 0,return=",sVersionCode);
            return sVersionCode;
        }

        PackageInfo packageInfo = getPackageInfo(context);
        if (null != packageInfo) {
            sVersionCode = packageInfo.versionCode;
            logUtili(TAG,"getVersionCode,from getPackageInfo(context),return=",sVersionCode);
            return sVersionCode;
        }
        logUtili(TAG,"getVersionCode,,return=",DEFAULT_VERSION_CODE);
        return DEFAULT_VERSION_CODE;
    }

    public static int getVersionCode(Context context, final String packageName) {

        logUtili(TAG,"getVersionCode,context=",context,",packageName=",packageName);

        PackageInfo packageInfo = getPackageInfo(context, packageName);
        // Unlike the own-package overload, a failed lookup here returns -1 rather than 0.
        return null == packageInfo ? -1 : packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        logUtili(TAG,"getVersionName,context=",context,",sVersionName=",sVersionName);
        if (null == context) {
            logUtili(TAG,"getVersionName,context==null,return=",DEFAULT_VERSION_NAME);
            return DEFAULT_VERSION_NAME;
        }

        // If the package has a null versionName, null is stored, so the name is fetched again on
        // the next call and returned as null rather than the empty default.
        if (null != sVersionName) {
            logUtili(TAG,"getVersionName,sVersionName != null,return=",sVersionName);
            return sVersionName;
        }

        PackageInfo packageInfo = getPackageInfo(context);
        if (null != packageInfo) {
            sVersionName = packageInfo.versionName;
            logUtili(TAG,"getVersionName,from getPackageInfo(context),return=",sVersionName);
            return sVersionName;
        }
        logUtili(TAG,"getVersionName,return=",DEFAULT_VERSION_NAME);
        return DEFAULT_VERSION_NAME;
    }

    public static String getVersionName(Context context,final String packageName) {
        logUtili(TAG,"getVersionName,context=",context,",packageName=",packageName);
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        // Returns null, not the empty default, when the package is not found.
        return null == packageInfo ? null : packageInfo.versionName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        logUtili(TAG,"getPackageInfo,context=",context,",sPackageInfo=",sPackageInfo);

        if (null == context) {
            logUtili(TAG,"getPackageInfo,context is null,return null");
            return null;
        }

        // Once set, sPackageInfo is returned without consulting the context again.
        if (null != sPackageInfo) {
            logUtili(TAG,"getPackageInfo,sPackageInfo != null,return=",sPackageInfo);
            return sPackageInfo;
        }

        // Delegates to the two-argument lookup, which also stores the result in sPackageInfo
        // because the name is the context's own.
        sPackageInfo = getPackageInfo(context, context.getPackageName());
        logUtili(TAG,"getPackageInfo,getPackageInfo(context, context.getPackageName()),return=",sPackageInfo);
        return sPackageInfo;
    }

    public static PackageInfo getPackageInfo(Context context, final String packageName) {
        logUtili(TAG,"getPackageInfo,context=",context,",packageName=",packageName);

        PackageInfo packageInfo = null;

        if (null == context
                || null == packageName || packageName.equals("")) {
            logUtili(TAG,"getPackageInfo,parms is null,return null ");
            return null;
        }

        // isCurrentPackage decides both whether the cache may answer and whether a fresh result is
        // stored; a null package name from the context makes it false.
        boolean isCurrentPackage = null != context.getPackageName()
                && packageName.equals(context.getPackageName());

        logUtili(TAG,"getPackageInfo,isCurrentPackage=",isCurrentPackage,",context.getPackageName()=",context.getPackageName());

        if (isCurrentPackage
                && null != sPackageInfo) {
            logUtili(TAG,"getPackageInfo,sPackageInfo=",sPackageInfo);
            return sPackageInfo;
        }

        try {
            // Flags of 0 request only the basic fields, which is all that versionCode and
            // versionName need.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (isCurrentPackage) {
                sPackageInfo = packageInfo;
            }
            logUtili(TAG,"getPackageInfo,packageInfo=",packageInfo,",versionCode=",packageInfo.versionCode,",versionName=",packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is not passed on to callers as an exception: the stack trace is
            // printed and null is returned, which isInstalled turns into false.
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static boolean isInstalled(Context context, final String packageName) {
        return null != getPackageInfo(context, packageName);
    }

    /**
     * Logs when either the runtime switch or the log-level check is on.
     */
    private static void logUtili(final String tag, final Object... objs) {
        if (isDebug || DEBUG) LogUtil.i(tag, objs);
    }

    public static void setDebug(boolean isDebug) {
        Package.isDebug = isDebug;
    }

}
