/*
 * Thread-pool rejection handler that only logs a warning, so a rejected task is dropped instead of
 * raising the parent policy's exception.
 */
package com.ju.lib.datareportV2.utils.thread;

import com.ju.lib.datareportV2.utils.LogReportUtils;

import java.util.concurrent.ThreadPoolExecutor;

public class DefaultAbortPolicy extends ThreadPoolExecutor.AbortPolicy {
    private static final String TAG = "DefaultAbortPolicy";

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        LogReportUtils.w(TAG, "rejectedExecution() is called,maybe too many tasks...");
    }
}
