/*
 * Caches screen width, height and density in statics after the first successful lookup and returns
 * the cached values from then on. Each getter checks its own cached field first and otherwise
 * falls back to getDisplayMetrics. That method caches a single DisplayMetrics read from the window
 * service's default display. With a null context and nothing cached, a getter returns 0. Logging
 * goes through logUtili and happens only after setDebug(true) or when the tag is loggable at
 * DEBUG.
 */
package com.ju.lib.utils.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ju.lib.utils.log.LogUtil;

/**
 * 屏幕参数工具
 */

public class ScreenUtil {
	private static final String TAG = "ScreenUtil";
	/**
	 * Evaluated once at class load, so a later change to the log level has no effect here.
	 */
	private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
	private static final int DEFAULT_VALUE = 0;
	private static DisplayMetrics sDisplayMetrics = null;
	private static int sSceenWidth = DEFAULT_VALUE;
	private static int sSceenHeight = DEFAULT_VALUE;
	private static float sDensity = DEFAULT_VALUE;
	private static boolean isDebug = false;


	/**
	 * 数据源的特殊性,像屏幕密度,屏幕宽高这些东西,在正常的环境下,对于一台设备来说是不会变的<br>
	 * 所以我们可以在第一次调用时，把这些值存起来，以后使用大胆的用这写存在静态变量中的值;<br>
	 * 这样好处是不用不停的去context.xxx  的去获取这些变量值，省去了不必要的开销
	 */

	public static int getScreenWidth(Context context) {
		logUtili(TAG, "getScreenWidth, context =", context);
		// Only positive values count as cached, so a width of 0 is looked up again on every call.
		if (sSceenWidth > 0) {
			logUtili(TAG, "getScreenWidth, sSceenWidth > 0 , return =", sSceenWidth);
			return sSceenWidth;
		}
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		if (displayMetrics != null) {
			sSceenWidth = displayMetrics.widthPixels;
			logUtili(TAG, "getScreenWidth, from  displayMetrics, return =", sSceenWidth);
			return sSceenWidth;
		}
		logUtili(TAG, "getScreenWidth, from  DEFAULT_VALUE, return =", DEFAULT_VALUE);
		// Reached only for a null context while no width is cached; cached metrics are not
		// consulted in that case.
		return DEFAULT_VALUE;
	}


	public static int getScreenHeight(Context context) {
		logUtili(TAG, "getScreenHeight, context =", context);
		if (sSceenHeight > 0) {
			logUtili(TAG, "getScreenHeight, sSceenHeight > 0 , return =", sSceenHeight);
			return sSceenHeight;
		}
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		if (displayMetrics != null) {
			sSceenHeight = displayMetrics.heightPixels;
			logUtili(TAG, "getScreenHeight,  from  displayMetrics, return =", sSceenHeight);
			return sSceenHeight;
		}
		logUtili(TAG, "getScreenHeight, from  DEFAULT_VALUE, return =", DEFAULT_VALUE);
		return DEFAULT_VALUE;
	}

	public static float getScreenDensity(Context context) {
		logUtili(TAG, "getScreenDensity, context =", context);
		if (sDensity > 0) {
			logUtili(TAG, "getScreenDensity, sDensity > 0 , return =", sDensity);
			return sDensity;
		}
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		if (displayMetrics != null) {
			sDensity = displayMetrics.density;
			logUtili(TAG, "getScreenDensity,  from  displayMetrics, return =", sDensity);
			return sDensity;
		}
		logUtili(TAG, "getScreenDensity, from  DEFAULT_VALUE, return =", DEFAULT_VALUE);
		return DEFAULT_VALUE;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		logUtili(TAG, "getDisplayMetrics,context=", context);
		if (context == null) {
			logUtili(TAG, "getDisplayMetrics,context is null,return null");
			return null;
		}
		// The null-context check comes first, so a null context returns null even when metrics are
		// already cached.
		if (sDisplayMetrics != null) {
			logUtili(TAG, "getDisplayMetrics,sDisplayMetrics !=null,return ", sDisplayMetrics);
			return sDisplayMetrics;
		}
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// Metrics are read once, and sDisplayMetrics is returned from then on, so later display
		// changes are not picked up.
		wm.getDefaultDisplay().getMetrics(metrics);
		sDisplayMetrics = metrics;
		logUtili(TAG, "getDisplayMetrics,from WINDOW_SERVICE,DisplayMetrics=", sDisplayMetrics);
		return sDisplayMetrics;
	}

	private static void logUtili(String tag, Object... msg) {
		if (isDebug || DEBUG) {
			LogUtil.i(tag, msg);
		}
	}

	public static void setDebug(boolean flag) {
		isDebug = flag;
	}


}
