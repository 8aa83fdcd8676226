/*
 * A report log info read back from disk, holding a log level and optional file details that track
 * the backing file's path, modified time and failure count. Instances are made only through the
 * Builder, which supplies every field at once. The file-related getters delegate to that file info
 * and return null, 0 or false when there is none.
 */
package com.ju.lib.datareportV2.storage;

import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.loginfo.IDataCheck;
import com.ju.lib.datareportV2.utils.NullUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DiskLogInfo extends ReportLogInfo implements IDataCheck, ILogFileInfo {
    /**
     * 要上报的日志的日志级别
     */
    private final int level;
    private LogFileInfo logFileInfo;

    private DiskLogInfo(Builder builder) {
        appKey = builder.appKey;
        eventCode = builder.eventCode;
        level = builder.level;
        // The retry count is wrapped in a new AtomicInteger so it can later be counted and reset
        // in place.
        retryTimes = new AtomicInteger(builder.retryTimes);
        logInfoMaps = builder.logInfoMaps;
        isOnline = builder.isOnline;
        // An explicit logFileInfo wins. Otherwise, if logFile is set, a new LogFileInfo is built
        // from its absolute path, last-modified time and the app key. With neither set, the field
        // stays null.
        logFileInfo = builder.logFileInfo != null || builder.logFile == null ? builder.logFileInfo
                : new LogFileInfo(builder.logFile.getAbsolutePath(), builder.logFile.lastModified(), builder.appKey);
    }

    public LogFileInfo getLogFileInfo() {
        return logFileInfo;
    }

    @Override
    public boolean isOK() {
        return super.isOK();
    }

    @Override
    public String getFilePath() {
        return logFileInfo != null ? logFileInfo.getFilePath() : null;
    }

    @Override
    public int getFailedTimes() {
        return logFileInfo != null ? logFileInfo.getFailedTimes() : 0;
    }

    @Override
    public long getModifyTime() {
        return logFileInfo != null ? logFileInfo.getModifyTime() : 0;
    }

    @Override
    public boolean incrementAndJudgeFailedOverTimes() {
        // Without file info no failure can be counted, so the result is false.
        return logFileInfo != null ? logFileInfo.incrementAndJudgeFailedOverTimes() : false;
    }

    public void resetRetryTimes(){
        // Only the retry counter goes back to zero; the file's own failure count is not touched.
        retryTimes.set(0);
    }
    @Override
    public String toString() {
        String str = super.toString();
        // An empty parent string gives a fixed error text instead of a string with the file path
        // appended.
        return NullUtils.isEmpty(str) ? "super ReportLogInfo string error!" : (str + ", filePath = " + getFilePath());
    }

    /**
     * Every setter returns the builder for chaining, and fields left unset keep Java defaults
     * (null, 0, false).
     */
    public static final class Builder {
        private String appKey;
        private String eventCode;
        private int level;
        private int retryTimes;
        private List<Map<String, String>> logInfoMaps;
        private boolean isOnline;
        private File logFile;
        private LogFileInfo logFileInfo;

        public Builder() {
        }

        public Builder appKey(String val) {
            appKey = val;
            return this;
        }

        public Builder eventCode(String val) {
            eventCode = val;
            return this;
        }

        public Builder level(int val) {
            level = val;
            return this;
        }

        public Builder isOnline(boolean val) {
            isOnline = val;
            return this;
        }

        public Builder retryTimes(int val) {
            retryTimes = val;
            return this;
        }

        public Builder logInfoMaps(List<Map<String, String>> val) {
            logInfoMaps = val;
            return this;
        }

        public Builder logFile(File logFile) {
            this.logFile = logFile;
            return this;
        }

        public Builder logFileInfo(LogFileInfo logFileInfo) {
            this.logFileInfo = logFileInfo;
            return this;
        }

        public DiskLogInfo build() {
            return new DiskLogInfo(this);
        }
    }
}
