/*
 * Base for prioritized upload jobs: each holds a level-tagged payload, a report strategy and a
 * result listener, and runs as a Runnable. Tasks sort so that higher levels come first and equal
 * levels follow creation time; subclasses supply run() and reach the fields through the getters.
 */
package com.ju.lib.datareportV2.upload;

import com.ju.lib.datareportV2.strategy.response.ReportStrategy;

public abstract class BaseUploadTask<T extends IUploadLevel> implements Runnable, Comparable<BaseUploadTask<T>> {

    protected final String TAG = getClass().getSimpleName();

    private final T uploadData;
    private final ReportStrategy reportStrategy;
    private final IUploadListener<T> uploadResultListener;

    /**
     * Tie-breaker for equal levels. It stays 0 unless setCreatedTimeStamp is called, which returns
     * this so the call can be chained.
     */
    private long createdTimeStamp;

    public BaseUploadTask(T uploadData, ReportStrategy reportStrategy, IUploadListener<T> uploadResultListener) {
        this.uploadData = uploadData;
        this.reportStrategy = reportStrategy;
        this.uploadResultListener = uploadResultListener;
    }

    protected T getUploadData() {
        return uploadData;
    }

    public ReportStrategy getReportStrategy() {
        return reportStrategy;
    }

    protected IUploadListener<T> getUploadResultListener() {
        return uploadResultListener;
    }

    BaseUploadTask<T> setCreatedTimeStamp(long createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
        return this;
    }

    // 高 level 排在前面，相同 level 按创建时间先后排序
    @Override
    public final int compareTo(BaseUploadTask<T> other) {
        // A null task or null payload on either side compares as equal.
        if (other == null) {
            return 0;
        }
        T uploadData = getUploadData();
        if (uploadData == null) {
            return 0;
        }
        T otherData = other.getUploadData();
        if (otherData == null) {
            return 0;
        }

        int currLevel = uploadData.getLevel();
        int otherLevel = otherData.getLevel();
        if (currLevel == otherLevel) {
            return (createdTimeStamp > other.createdTimeStamp) ? 1 : -1;
        }
        // Example: level 30 against level 10 gives -1, so the level-30 task sorts first; at equal
        // levels the older timestamp goes first.
        return (currLevel < otherLevel) ? 1 : -1;
    }
}
