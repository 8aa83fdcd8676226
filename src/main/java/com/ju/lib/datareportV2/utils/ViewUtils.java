/*
 * Android view helpers that find the root view of a view or of an activity's window, logging each
 * failure and how long the root lookup took in milliseconds. A third helper unwraps a Context
 * chain to the Activity it wraps, if there is one.
 */
package com.ju.lib.datareportV2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;

public class ViewUtils {
    private ViewUtils() {
    }

    public static final String TAG = "ViewUtils";

    /**
     * 获取 view 的根 View
     *
     * @param view 为 null 时返回 null
     * @return rootView
     */
    public static View getRootView(View view) {
        if (view == null) {
            LogReportUtils.writeLog(TAG, "getRootView() fail", "->", "view == null");
            return null;
        }

        // Only the getRootView() call itself is timed, so the logged cost leaves out the null
        // checks and the logging.
        long startTime = System.currentTimeMillis();
        View rootView = view.getRootView();
        long costTime = System.currentTimeMillis() - startTime;
        LogReportUtils.writeLog(TAG, "view =", view, "getRootView()", "->", "cost", costTime, "ms");

        if (rootView == null) {
            LogReportUtils.writeErrorLog(TAG, "getRootView() fail", "->", "view =", view);
            return null;
        }

        return rootView;
    }

    public static View getRootView(Activity activity) {
        if (activity == null) {
            LogReportUtils.writeLog(TAG, "getRootView() fail", "->", "activity == null");
            return null;
        }

        // Each link from activity to window to decor view is checked in turn, and the first null
        // ends the lookup with a log line and a null result.
        Window window = activity.getWindow();
        if (window == null) {
            LogReportUtils.writeLog(TAG, "getRootView() fail", "->", "window == null");
            return null;
        }

        View decorView = window.getDecorView();
        if (decorView == null) {
            LogReportUtils.writeLog(TAG, "getRootView() fail", "->", "decorView == null");
            return null;
        }

        long startTime = System.currentTimeMillis();
        View rootView = decorView.getRootView();
        long costTime = System.currentTimeMillis() - startTime;
        LogReportUtils.writeLog(TAG, "activity =", activity, "getRootView()", "->", "cost", costTime, "ms");
        return rootView;
    }

    public static Activity getActivityFromContext(Context context) {
        if (context == null) return null;

        if (context instanceof Activity) return (Activity) context;

        if (!(context instanceof ContextWrapper)) return null;

        // 逐层取 baseContext，直到找到 Activity 或不再是 ContextWrapper
        boolean isActivity = false;
        // Each pass replaces context with its base context. The loop stops at an Activity or at
        // anything that is not a ContextWrapper, including a null base. For example, an
        // Application context unwraps to a non-wrapper base that is not an Activity, so the method
        // returns null.
        while (!isActivity && (context instanceof ContextWrapper)) {
            context = ((ContextWrapper) context).getBaseContext();
            isActivity = context instanceof Activity;
        }

        return isActivity ? (Activity) context : null;
    }
}
