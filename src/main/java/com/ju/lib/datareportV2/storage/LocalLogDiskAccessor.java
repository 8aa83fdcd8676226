/*
 * Supplies the text-log settings for the base disk accessor: a "logcatTxt" directory, a
 * timestamped "_log.txt" file name, a 30-minute cache time, a 40-minute scan interval, and a
 * buffer that holds incoming text until 65536 characters have built up.
 */
package com.ju.lib.datareportV2.storage;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * The tool for reading and writing text logs to disk
 */
class LocalLogDiskAccessor extends BaseLogDiskAccessor {

    public static final int MAX_LOG_SIZE = 64 * 1024;
    private final StringBuilder bufferStr = new StringBuilder(MAX_LOG_SIZE);

    /**
     * @param executor Executor Log
     */
    public LocalLogDiskAccessor(ExecutorService executor) {
        super(executor);
    }

    @Override
    protected String getWriteFileDirName() {
        return "logcatTxt";
    }

    @Override
    protected String getWriteFileName() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_sss", Locale.getDefault()).format(System.currentTimeMillis()) + "_log.txt";
    }

    @Override
    protected String onInterceptWriting(String text) {
        // Text is appended before the "###" check, so a "###" line stays in the buffer and only
        // comes out with a later flush once the size limit is reached.
        bufferStr.append(text);
        if (text.startsWith("###")) {
            return "";
        }
        String result = "";
        if (bufferStr.length() >= MAX_LOG_SIZE) {
            result = bufferStr.toString();
            bufferStr.setLength(0);
        }
        return result;
    }

    @Override
    protected long getMaxCacheTime() {
        return 30 * 60_000;
    }

    @Override
    protected long getScanTimeInterval() {
        return 40 * 60_000;
    }
}
