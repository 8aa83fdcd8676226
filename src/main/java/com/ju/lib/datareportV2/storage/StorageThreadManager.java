/*
 * Runs StorageTasks on a shared thread pool while allowing only one running task per appKey.
 * execute either submits a task, marking its appKey as busy, or parks it in that appKey's
 * PriorityQueue when the key is already busy. When a task finishes, StorageTask.run reaches
 * onTaskFinished through EventCenter; that method frees the key and sends the highest-priority
 * pending task back through execute. The busy set and the pending map are plain collections that
 * are only touched inside synchronized(this) blocks.
 */
package com.ju.lib.datareportV2.storage;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;
import com.ju.lib.datareportV2.utils.thread.DefaultAbortPolicy;
import com.ju.lib.utils.thread.JuThreadFactory;
import com.ju.lib.utils.thread.ThreadManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

class StorageThreadManager implements IStorageTaskListener, IExecutor {

    public static final String TAG = StorageThreadManager.class.getSimpleName();

    private final ExecutorService executorService;

    /** 正在执行存储任务的应用 */
    private final Set<String> executingAppKeys;

    /**
     * Waiting tasks per appKey, ordered by StorageTask.compareTo. A queue stays in the map after
     * it is drained.
     */
    private final Map<String, Queue<StorageTask>> storagePendingTasks;

    public StorageThreadManager() {
        // Registering in the constructor lets the finally block in StorageTask.run find this
        // instance as the IStorageTaskListener.
        EventCenter.getInstance().register(this);

        executingAppKeys = new HashSet<>();
        storagePendingTasks = new HashMap<>();

        // A SynchronousQueue holds no tasks, so each submission goes straight to a thread. With a
        // maximum of Integer.MAX_VALUE a new thread is started whenever none is idle, and idle
        // extra threads end after 60 seconds.
        executorService = ThreadManager.getPool(2, Integer.MAX_VALUE,
                60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new JuThreadFactory("reportStorage"),
                new DefaultAbortPolicy());
    }

    @Override
    public void execute(StorageTask storageTask) {
        if (storageTask == null) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "execute() fail", "->", "storageTask == null");
            // A missing task is reported as a disk read failure with a fixed 1000 ms delay, so the
            // reader still schedules another attempt.
            EventCenter.getInstance().getEventListener(IDiskLogInfoReaderListener.class).onDiskReadFail(1000);
            return;
        }

        String appKey = storageTask.getAppKey();
        if (NullUtils.isEmpty(appKey)) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "execute() fail", "->", "storageTask has empty appKey");
            // The task will never run, so it is recycled here because its own finally block will
            // not be reached.
            ReusablePool.recycle(storageTask);
            EventCenter.getInstance().getEventListener(IDiskLogInfoReaderListener.class).onDiskReadFail(1000);
            return;
        }

        synchronized (this) {
            if (executingAppKeys.contains(appKey)) {
                // 该appKey已有任务在执行，放入等待队列
                Queue<StorageTask> pendingTasks = storagePendingTasks.get(appKey);

                if (pendingTasks == null) {
                    pendingTasks = new PriorityQueue<>();
                }

                pendingTasks.offer(storageTask);
                // The put is needed on the first wait for a key, when the queue has just been
                // created.
                storagePendingTasks.put(appKey, pendingTasks);

                LogReportUtils.writeLog(TAG, "execute() fail", "put storageTask in pending queue ->", "appKey =", appKey, ",storageTask =", storageTask);
                return;
            }

            // 标记为正在执行
            executingAppKeys.add(appKey);
        }

        LogReportUtils.writeLog(TAG, "execute() start", "->", "appKey =", appKey, ",storageTask =", storageTask);
        executorService.execute(storageTask);
    }

    @Override
    public void onTaskFinished(String appKey) {
        if (NullUtils.isEmpty(appKey)) {
            LogReportUtils.w(TAG, "onTaskFinished() -> appKey is null!");
            return;
        }

        boolean hasPendingTask;
        StorageTask storageTask;
        synchronized (this) {
            // Freeing the key first lets the execute call below take the normal start path and
            // mark the key busy again. For example, with A running and B waiting for key k, A
            // finishing removes k, polls B and starts it, which re-adds k.
            boolean removed = executingAppKeys.remove(appKey);
            LogReportUtils.writeLog(TAG, "onTaskFinished() -> remove appKey = ", appKey, removed ? "success" : "fail");

            Queue<StorageTask> pendingTasks = storagePendingTasks.get(appKey);
            hasPendingTask = !NullUtils.isCollectionEmpty(pendingTasks);
            if (!hasPendingTask) {
                LogReportUtils.writeLog(TAG, "onTaskFinished() -> appKey = ", appKey, "has no pending tasks!");
                return;
            }

            storageTask = pendingTasks.poll();
        }

        execute(storageTask);
    }
}
