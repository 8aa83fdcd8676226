/*
 * Extends ThreadPoolExecutor to time each task twice. execute stamps when a runnable is handed in,
 * beforeExecute turns that stamp into a queue wait and stores a start stamp, and afterExecute
 * turns the start stamp into a run duration. Two ConcurrentHashMaps carry these stamps from the
 * submitting thread to the worker thread, and the wrapped rejection handler drops the stamp of a
 * task that never runs. Long waits and durations are logged, and the ThreadManager run probe hears
 * of each start and end.
 */
package com.ju.lib.utils.thread;

import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.ju.lib.utils.log.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description: ThreadPoolExecutor增强监控
 */

public class JuThreadPoolExecutor extends ThreadPoolExecutor {
    private static final String TAG = "JuThreadPoolExecutor";
    /**
     * Read once at class load from the platform log level of the poolStatus.Check tag. It is
     * separate from ThreadManager.POOL_STATUS_DEBUG, which reads the poolStatus tag.
     */
    public static final boolean POOL_STATUS_CHECK_DEBUG = Log.isLoggable("poolStatus.Check", Log.DEBUG);

    /**
     * Submission time per task in elapsedRealtime milliseconds. The submitting thread writes it,
     * and beforeExecute or the rejection handler removes it.
     */
    private ConcurrentHashMap<String, Long> mExecuteTimes = new ConcurrentHashMap<String, Long>();
    /**
     * Start time per task, written by beforeExecute and removed by afterExecute. If one runnable
     * runs on two workers at once, they share one entry; the first to finish removes it, so the
     * other logs no duration.
     */
    private ConcurrentHashMap<String, Long> mStartTimes = new ConcurrentHashMap<String, Long>();
    private String mPoolName;

    public JuThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, JuThreadFactory threadFactory, final RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        // A rejected task never reaches beforeExecute, so its queue time is dropped here.
        setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                mExecuteTimes.remove(String.valueOf(r.hashCode()));
                handler.rejectedExecution(r, executor);
            }
        });
        // Used only as the prefix of log lines and probe messages.
        mPoolName = threadFactory.getPoolName();
    }

    @Override
    public void execute(Runnable command) {
        // The time is recorded before the task is queued, so beforeExecute always finds it.
        // Keyed by the runnable's hashCode string, so two queued runnables with equal hash codes
        // share one entry and the later put overwrites the earlier time.
        if (command != null) {
            mExecuteTimes.put(String.valueOf(command.hashCode()), SystemClock.elapsedRealtime());
        }
        // submit() wraps the task in a FutureTask before calling execute, so the key is that
        // FutureTask's hash, the same object beforeExecute later receives. With AbortPolicy a
        // rejected task throws here, so the status dump below is skipped for it.
        super.execute(command);

        if (POOL_STATUS_CHECK_DEBUG) {
            // Runs on the submitting thread after every execute while the tag is enabled.
            savePoolStatus();
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);

        if (r == null) {
            return;
        }

        // The probe is the static set through ThreadManager.setRunProbe; with none set, tasks run
        // without probe calls.
        if (ThreadManager.getIRunProbe() != null) {
            ThreadManager.getIRunProbe().onStart(mPoolName + ",runnable=" + r.toString());
        }
        long startTime = SystemClock.elapsedRealtime();
        String hashCode = String.valueOf(r.hashCode());
        mStartTimes.put(hashCode, startTime);
        // Removing the stamp keeps the map from growing. Null means no stamp is left, for example
        // when two queued runnables with equal hashes shared one entry and the first to start
        // already took it.
        Long executeTime = mExecuteTimes.remove(hashCode);
        if (executeTime == null) {
            return;
        }
        long waiting = startTime - executeTime;
        // elapsedRealtime counts from boot and ignores wall-clock changes. A task stamped at
        // 100000 that starts at 106500 waited 6500 ms and is logged; one that waited exactly 5000
        // is not.
        if (waiting > 5000) {
            String logStr = String.format(mPoolName + "-pool-monitor: "
                    + "Waiting: %d ms, "
                    + "Runnable.getClass: %s, ", waiting, r.getClass());
            LogUtil.w(TAG, logStr);
            if (POOL_STATUS_CHECK_DEBUG) {
                LogUtil.toFile(TAG, logStr);
            }
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (r == null) {
            return;
        }

        if (ThreadManager.getIRunProbe() != null) {
            ThreadManager.getIRunProbe().onEnd(mPoolName + ",runnable=" + r.toString());
        }
        String hashCode = String.valueOf(r.hashCode());
        Long startTime = mStartTimes.remove(hashCode);
        if (startTime == null) {
            return;
        }
        // Three bands: above 30000 ms (MINUTE_IN_MILLIS / 2) is a warning, above 5000 is info, and
        // the rest is debug. A 12000 ms run lands in the 5-second band.
        long duration = SystemClock.elapsedRealtime() - startTime;
        String logStr = String.format(mPoolName + "-pool-monitor: "
                        + "Duration: %d ms, "
                        + "Runnable.getClass: %s",
                duration, r.getClass());
        if (duration > DateUtils.MINUTE_IN_MILLIS / 2) {
            LogUtil.w(TAG, logStr, ", execute more than 30 secs:");
            if (POOL_STATUS_CHECK_DEBUG) {
                LogUtil.toFile(TAG, logStr, ", execute more than 30 secs:");
            }
        } else if (duration > 5000) {
            LogUtil.i(TAG, logStr, ", execute more than 5 secs:");
            if (POOL_STATUS_CHECK_DEBUG) {
                LogUtil.toFile(TAG, logStr, ", execute more than 5 secs:");
            }
        } else {
            LogUtil.d(TAG, logStr);
            if (POOL_STATUS_CHECK_DEBUG) {
                LogUtil.toFile(TAG, logStr);
            }
        }
    }

    /**
     * Same counters that ThreadManager logs periodically, but for this pool alone and after each
     * submission.
     */
    private void savePoolStatus() {
        String logStr = String.format(mPoolName + "-pool-monitor2: "
                        + "PoolSize: %d, "
                        + "CorePoolSize: %d, "
                        + "Active: %d, "
                        + "Completed: %d, "
                        + "Task: %d, "
                        + "Queue: %d, "
                        + "LargestPoolSize: %d, "
                        + "MaximumPoolSize: %d,  "
                        + "KeepAliveTime: %d, "
                        + "isShutdown: %s, "
                        + "isTerminated: %s",
                getPoolSize(), getCorePoolSize(), getActiveCount(), getCompletedTaskCount(), getTaskCount(),
                getQueue()
                        .size(), getLargestPoolSize(), getMaximumPoolSize(), getKeepAliveTime(
                        TimeUnit.MILLISECONDS), isShutdown(), isTerminated());

        LogUtil.i(TAG, logStr);
        LogUtil.toFile(TAG, logStr);
    }
}
