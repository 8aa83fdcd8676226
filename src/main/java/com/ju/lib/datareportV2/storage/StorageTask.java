/*
 * A pooled Runnable that performs one disk operation for one appKey. Accessors obtain it from
 * ReusablePool, fill it through chained setters and hand it to an IExecutor. When it runs, it
 * calls its ITaskCallback and then, in a finally block, tells the IStorageTaskListener found
 * through EventCenter that the appKey is free and recycles itself. compareTo orders tasks waiting
 * in a PriorityQueue: a higher type value comes first, and within the same type the earlier
 * timestamp comes first.
 */
package com.ju.lib.datareportV2.storage;

import com.ju.lib.datareportV2.strategy.request.IAppKey;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;
import com.ju.lib.datareportV2.utils.reusepool.IReusable;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

public class StorageTask implements Runnable, Comparable<StorageTask>, IReusable,IAppKey {

    public static final String TAG = StorageTask.class.getSimpleName();

    /**
     * Type values decide priority in compareTo. For example, TYPE_WRITE_LOG_INFO (13) is taken
     * from a pending queue before TYPE_READ_LOG_INFO (10).
     */
    public static final int TYPE_READ_ERROR_LOG_INFO = 1;

    public static final int TYPE_WRITE_ERROR_LOG_INFO = 2;

    public static final int TYPE_READ_LOG_INFO = 10;

    public static final int TYPE_READ_STRATEGY = 11;

    public static final int TYPE_WRITE_STRATEGY = 12;

    public static final int TYPE_WRITE_LOG_INFO = 13;

    /** 写崩溃日志 */
    public static final int TYPE_WRITE_CRASH_LOG = 14;

    /**
     * Set only in setAppKey, so the moment setAppKey is called decides FIFO order among tasks of
     * the same type.
     */
    private long createdTimeStamp;

    private int taskType;

    private String appKey;

    private ITaskCallback taskCallback;

    /**
     * Construction is private; the accessors here get instances from ReusablePool.obtain.
     */
    private StorageTask() {
    }

    public StorageTask setTaskType(int taskType) {
        this.taskType = taskType;
        return this;
    }

    public StorageTask setTaskCallback(ITaskCallback taskCallback) {
        this.taskCallback = taskCallback;
        return this;
    }

    public StorageTask setAppKey(String appKey) {
        this.createdTimeStamp = System.currentTimeMillis();
        this.appKey = appKey;
        return this;
    }

    @Override
    public String toString() {
        return "StorageTask{" +
                "createdTimeStamp = " + createdTimeStamp +
                ", taskType = " + taskType +
                ", appKey = " + appKey +
                ", taskCallback = " + taskCallback +
                '}';
    }

    @Override
    public void reset() {
        // Clears every field so a reused instance carries nothing over from its previous task.
        appKey = "";
        taskCallback = null;
        taskType = 0;
        createdTimeStamp = 0;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public int compareTo(StorageTask other) {
        if (other == null) {
            return 0;
        }

        // For equal types the older task compares lower and is therefore polled first from a
        // PriorityQueue.
        if (taskType == other.taskType) {
            return createdTimeStamp > other.createdTimeStamp ? 1 : -1;
        }

        // For different types the lower type compares higher. For example, comparing type 13 with
        // type 10 returns -1, so type 13 is dispatched first.
        return taskType <= other.taskType ? 1 : -1;
    }

    @Override
    public void run() {
        LogReportUtils.d(TAG, "run() start ->", this);
        // This return happens before the try block, so the finally block does not run: the
        // listener is not notified and the task is not recycled.
        if (NullUtils.isEmpty(appKey)) {
            LogReportUtils.w(TAG, "appKey is null!");
            return;
        }

        try {
            if (taskCallback == null) {
                LogReportUtils.w(TAG, "taskCallback is null!");
                return;
            }

            taskCallback.run();
            LogReportUtils.d(TAG, "run() end ->", this);
        } finally {
            // The listener lets the next pending task for this appKey start, even when the
            // callback is missing or throws. Recycling comes last because getAppKey is still
            // needed for it.
            IStorageTaskListener iStorageTaskListener = EventCenter.getInstance().getEventListener(IStorageTaskListener.class);
            if (iStorageTaskListener != null) {
                iStorageTaskListener.onTaskFinished(getAppKey());
            }

            ReusablePool.recycle(this);
        }
    }

    @Override
    public int getCacheSize() {
        return 4;
    }
}
