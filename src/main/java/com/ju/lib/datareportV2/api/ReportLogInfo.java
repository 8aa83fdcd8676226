/*
 * Carries one upload batch: an appKey, an event code, a list of log maps, a level, an online flag
 * and a retry counter capped at MAX_RETRY_TIMES. Instances come from Builder or the protected
 * constructor. LogReporter reads the retry count to space out re-uploads, and sets cacheTime and
 * filePath before scheduling a cache-file rename.
 */
package com.ju.lib.datareportV2.api;

import com.ju.lib.datareportV2.loginfo.IDataCheck;
import com.ju.lib.datareportV2.strategy.request.IAppKey;
import com.ju.lib.datareportV2.upload.IUploadLevel;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传的logInfo
 */
public class ReportLogInfo implements IDataCheck, IAppKey, IUploadLevel {

    public static final int MAX_RETRY_TIMES = 3;

    protected String appKey;
    protected String eventCode;

    protected List<Map<String, String>> logInfoMaps;

    /**
     * Set only by the Builder constructor. After the protected no-arg constructor it stays null
     * unless a subclass sets it, and getRetryTimes, addRetryTimes and toString read it.
     */
    protected AtomicInteger retryTimes;

    protected int level;

    protected boolean isOnline;

    /**
     * Default of 30000 ms, overwritten by LogReporter.onCacheFileCreate before the rename is
     * scheduled.
     */
    public  long cacheTime = 30000L;       // 缓存业务的拆分时间和判断时间

    public  String filePath;

    protected ReportLogInfo() {

    }
    private ReportLogInfo(Builder builder) {
        this.appKey = builder.appKey;
        this.eventCode = builder.eventCode;
        this.retryTimes = new AtomicInteger(builder.retryTimes);
        this.logInfoMaps = builder.logInfoMaps;
        this.level = builder.level;
        this.isOnline = builder.isOnline;
    }

    public List<Map<String, String>> getLogInfoMaps() {
        return logInfoMaps;
    }

    public void updateLogInfoMaps(List<Map<String, String>> maps) {
        // Replaces the list reference; the new list is not copied.
        logInfoMaps = maps;
    }

    public int getRetryTimes() {
        return retryTimes.get();
    }

    @Override
    public int getLevel() {     //IUploadLevel要实现的方法
        return level;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public ReportLogInfo addRetryTimes() {
        // Counts up to the cap and no further. For example, 2 becomes 3, and 3 stays 3. The else
        // branch also pulls any higher value back down to 3.
        if (retryTimes.get() < MAX_RETRY_TIMES) {
            retryTimes.incrementAndGet();
        } else {
            retryTimes.set(MAX_RETRY_TIMES);
        }
        return this;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public boolean isOK() {
        // Needs a non-empty appKey and at least one log map.
        return !NullUtils.isEmpty(appKey) && !NullUtils.isCollectionEmpty(logInfoMaps);
    }

    @Override
    public String toString() {

        return this.getClass().getSimpleName() + " : " +
                "seqIdList = " + LogStringUtils.getSeqIdListString(logInfoMaps) + ", " +
                        "logInfoMaps.size() = " + (logInfoMaps != null? logInfoMaps.size() : 0) + ", " +
                        "retryTimes = " + retryTimes.get();
    }

    public  static final class Builder {
        private String appKey;
        public String eventCode;
        private List<Map<String, String>> logInfoMaps;
        private int retryTimes;
        private int level;
        private boolean isOnline;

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

        public Builder isOnline(boolean val){
            isOnline = val;
            return this;
        }

        /**
         * Defaults to 0, which gives a zero-delay first retry in LogReporter.onLogInfoWriteFail.
         */
        public Builder retryTimes(int val){
            retryTimes = val;
            return this;
        }

        public Builder logInfoMaps(List<Map<String,String>> val){
            logInfoMaps = val;
            return this;
        }

        public ReportLogInfo build() {
            // The built info keeps the builder's list reference; it is not copied.
            return new ReportLogInfo(this);
        }
    }

}
