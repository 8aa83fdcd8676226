package com.ju.lib.datareportV2.storage;

import android.text.TextUtils;

/**
 * Log file information cached on disk
 */
public class LogFileInfo implements Comparable<LogFileInfo>, ILogFileInfo {
    private final String filePath;
    private final String appKey;
    private int failedTimes = 0;
    private final long modifyTime;

    /**
     * Log file information
     *
     * @param filePath   log file path
     * @param modifyTime log file modified time
     * @param appKey     the AppKey for the log
     */
    public LogFileInfo(String filePath, long modifyTime, String appKey) {
        this.filePath = filePath;
        this.modifyTime = modifyTime;
        this.appKey = appKey;
    }

    @Override
    public int compareTo(LogFileInfo logFileInfo) {
        // A null argument compares as equal instead of throwing. Otherwise files sort oldest
        // modify time first.
        if (logFileInfo == null)
            return 0;

        return Long.compare(this.modifyTime, logFileInfo.modifyTime);
    }

    @Override
    public boolean isOK() {
        // The file is usable only when both the path and the app key are non-empty.
        return !TextUtils.isEmpty(filePath)
                && !TextUtils.isEmpty(appKey);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getFailedTimes() {
        return failedTimes;
    }

    @Override
    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * @return the AppKey for the log
     */
    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public boolean incrementAndJudgeFailedOverTimes() {
        // The first and second calls return false; the third and every later call return true.
        failedTimes++;
        return failedTimes > 2;
    }

    @Override
    public String toString() {
        return "LogFileInfo { filePath = " + filePath + "}";
    }
}
