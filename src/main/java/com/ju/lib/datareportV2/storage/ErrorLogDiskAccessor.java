/*
 * Writes error text unchanged into one file per instance in the errorTxt folder, pruning files
 * older than two days at most once every three days.
 */
package com.ju.lib.datareportV2.storage;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * desc: error 日志的异步读写类
 */
class ErrorLogDiskAccessor extends BaseLogDiskAccessor {
    private final String errorFileName;

    public ErrorLogDiskAccessor(ExecutorService executor) {
        super(executor);
        // The name is fixed at construction from the local time plus _error.txt, so every write of
        // one instance goes to the same file.
        errorFileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_sss", Locale.getDefault()).format(System.currentTimeMillis()) + "_error.txt";
    }

    @Override
    protected String getWriteFileDirName() {
        return "errorTxt";
    }

    @Override
    protected String getWriteFileName() {
        return errorFileName;
    }

    @Override
    protected long getMaxCacheTime() {
        // 2 days is 172,800,000 ms, computed in int arithmetic, which stays below the int limit.
        return 2 * 24 * 60 * 60 * 1000;
    }

    @Override
    protected long getScanTimeInterval() {
        // 3 days is 259,200,000 ms, longer than the cache age, so some files outlive two days
        // before a scan removes them.
        return 3 * 24 * 60 * 60 * 1000;
    }

    @Override
    protected String onInterceptWriting(String originData) {
        return originData;
    }
}
