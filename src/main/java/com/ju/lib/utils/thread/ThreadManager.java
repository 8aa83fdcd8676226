/*
 * Builds and hands out shared executors: an eight-thread fixed pool, a four-thread scheduled pool
 * and a cached pool with no practical thread limit, plus factory methods for custom pools.
 * getPool, newFixedThreadPool and newCachedThreadPool return a JuThreadPoolExecutor, which logs
 * queue waits and run times. The two single-thread factories return the standard Executors objects
 * with none of that. When the poolStatus log tag is enabled at class load, those pools and the
 * shared scheduled pool go into a weak registry, and a separate scheduler logs each registered
 * pool's counters after a delay and then at a fixed period.
 */
package com.ju.lib.utils.thread;

import android.util.Log;

import com.ju.lib.utils.base.IRunProbe;
import com.ju.lib.utils.debug.AbsDebugHelper;
import com.ju.lib.utils.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 线程池管理
 * 1.提供线程的公共管理，包括创建，管理，执行，监控
 * 2.提供常用类型的线程池
 */

public class ThreadManager {
    private static final String TAG = "ThreadManager";
    private static final String BASELIB_POOL_NAME = "baseLibPool";
    private static final String BASELIB_SYNC_POOL_NAME = "syncExecutePool";
    private static final String BASELIB_SCHEDULED_POOL_NAME = "scheduledPool";
    private static final String BASELIB_POOL_STATUS_NAME = "poolStatus";
    private static final int DEFAULT_POOL_SIZE = 8;
    private static final int DEFAULT_SCHEDULE_POOL_SIZE = 4;

    private static final ExecutorService sThreadPool;
    private static final ScheduledExecutorService sScheduledThreadPool;
    private static final ExecutorService sSyncExecutePool;
    /**
     * Read by each JuThreadPoolExecutor before and after every task; null means no probe.
     */
    private static IRunProbe sRunProbe;
    public static final boolean POOL_STATUS_DEBUG = Log.isLoggable(BASELIB_POOL_STATUS_NAME, Log.DEBUG);
    /**
     * Null unless POOL_STATUS_DEBUG, so every put is guarded by that flag. This initializer must
     * stay above the static block, because static initializers run in text order and the block's
     * factory calls write into this map. Values are weak references, so the registry does not keep
     * a pool alive. A later pool with the same name replaces the earlier entry.
     */
    private static ConcurrentHashMap<String, WeakReference<ThreadPoolExecutor>> sPoolMaps = POOL_STATUS_DEBUG ?
            new ConcurrentHashMap<String, WeakReference<ThreadPoolExecutor>>() : null;

    static {
        // Registers itself through newFixedThreadPool when the status flag is on.
        sThreadPool = newFixedThreadPool(DEFAULT_POOL_SIZE, new JuThreadFactory(BASELIB_POOL_NAME));
        // Built directly, so it is a plain ScheduledThreadPoolExecutor with no wait or duration
        // logging. It is registered by hand below, and the cast holds because it subclasses
        // ThreadPoolExecutor.
        sScheduledThreadPool = new ScheduledThreadPoolExecutor(DEFAULT_SCHEDULE_POOL_SIZE,
                new JuThreadFactory(BASELIB_SCHEDULED_POOL_NAME));
        sSyncExecutePool = newCachedThreadPool(new JuThreadFactory(BASELIB_SYNC_POOL_NAME));
        LogUtil.i(TAG, "POOL_STATUS_DEBUG=" + POOL_STATUS_DEBUG);
        if (POOL_STATUS_DEBUG) {
            sPoolMaps.put(BASELIB_SCHEDULED_POOL_NAME, new WeakReference<ThreadPoolExecutor>(
                    (ThreadPoolExecutor) sScheduledThreadPool));
            // Started only after the shared pools exist and are registered.
            checkPoolStatus();
        }
    }

    /**
     * Supplies the initial delay, in seconds, of the status task. Any value Long.parseLong
     * rejects, null included, falls back to 60.
     */
    private static class PoolStatusDelayDebugHelper extends AbsDebugHelper<Long> {
        private static final long POOL_STATUS_DELAY_TIME = 60; //延时时间 second

        @Override
        protected String systemPropertyName() {
            return "poolDelay";
        }

        @Override
        protected Long getConfigureValueImp(String value) {
            long delay = POOL_STATUS_DELAY_TIME;
            try {
                delay = Long.parseLong(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return delay;
        }

        @Override
        protected boolean isPersist() {
            return false;
        }
    }

    /**
     * Supplies the status period in seconds. A value such as "5m" fails to parse and falls back to
     * 300.
     */
    private static class PoolStatusPeriodDebugHelper extends AbsDebugHelper<Long> {
        private static final long POOL_STATUS_PERIOD_TIME = 300; //时间间隔 second

        @Override
        protected String systemPropertyName() {
            return "poolPeriod";
        }

        @Override
        protected Long getConfigureValueImp(String value) {
            long period = POOL_STATUS_PERIOD_TIME;
            try {
                period = Long.parseLong(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return period;
        }

        @Override
        protected boolean isPersist() {
            return false;
        }
    }

    public static ExecutorService getPool() {
        return sThreadPool;
    }

    public static ExecutorService getSyncExecutePool() {
        return sSyncExecutePool;
    }

    public static void setRunProbe(IRunProbe runProbe) {
        sRunProbe = runProbe;
    }

    public static IRunProbe getIRunProbe() {
        return sRunProbe;
    }

    public static ScheduledExecutorService getSchedulePool() {
        return sScheduledThreadPool;
    }

    /**
     * 创建自定义线程池
     */
    public static ExecutorService getPool(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue workQueue,
            JuThreadFactory threadFactory,
            RejectedExecutionHandler handler) {

        // Same argument rules as ThreadPoolExecutor's constructor, checked before anything is
        // logged. A keepAliveTime of zero is allowed.
        if (corePoolSize < 0 ||
                maximumPoolSize <= 0 ||
                maximumPoolSize < corePoolSize ||
                keepAliveTime < 0) {
            throw new IllegalArgumentException();
        }

        if (workQueue == null || threadFactory == null || handler == null) {
            // throw null raises a NullPointerException.
            throw null;
        }

        LogUtil.i(TAG, "getPool: corePoolSize=", corePoolSize,
                ",maxPoolSize=", maximumPoolSize,
                ",keepAliveTime=", keepAliveTime,
                ",unit=", unit,
                ",workQueue=", workQueue,
                "poolName=", threadFactory.getPoolName(),
                "handler=", handler);
        // The raw BlockingQueue parameter lets any queue reach this call without a compile-time
        // check that it holds Runnables.
        ThreadPoolExecutor pool = new JuThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                unit,
                workQueue,
                threadFactory,
                handler);
        if (POOL_STATUS_DEBUG) {
            sPoolMaps.put(threadFactory.getPoolName(), new WeakReference<ThreadPoolExecutor>(pool));
        }
        return pool;


    }

    public static ExecutorService newFixedThreadPool(int nThreads, JuThreadFactory threadFactory) {
        if (nThreads < 0) {
            throw new IllegalArgumentException();
        }
        if (threadFactory == null) {
            throw null;
        }
        LogUtil.i(TAG, "newFixedThreadPool: nThreads=", nThreads, ",poolName=", threadFactory.getPoolName());
        // Core size equals maximum and the queue is unbounded. So the thread count stays at or
        // below nThreads, extra tasks wait in the queue, and the zero keep-alive has no effect on
        // core threads.
        ThreadPoolExecutor poolExecutor = new JuThreadPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory,
                new ThreadPoolExecutor.AbortPolicy());
        if (POOL_STATUS_DEBUG) {
            sPoolMaps.put(threadFactory.getPoolName(), new WeakReference<ThreadPoolExecutor>(poolExecutor));
        }
        return poolExecutor;
    }

    public static ExecutorService newCachedThreadPool(JuThreadFactory threadFactory) {
        if (threadFactory == null) {
            throw null;
        }
        LogUtil.i(TAG, "newCachedThreadPool: poolName=", threadFactory.getPoolName());
        // With no core threads and a SynchronousQueue, each task goes straight to an idle thread
        // or a new one. Threads that stay idle for 60 seconds end.
        ThreadPoolExecutor poolExecutor = new JuThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                threadFactory,
                new ThreadPoolExecutor.AbortPolicy());
        if (ThreadManager.POOL_STATUS_DEBUG) {
            sPoolMaps.put(threadFactory.getPoolName(), new WeakReference<ThreadPoolExecutor>(poolExecutor));
        }
        return poolExecutor;
    }

    public static ExecutorService newSingleThreadExecutor(JuThreadFactory threadFactory) {
        if (threadFactory == null) {
            throw null;
        }
        LogUtil.i(TAG, "newSingleThreadExecutor: poolName=", threadFactory.getPoolName());
        // Not a JuThreadPoolExecutor and not registered, so tasks here get no timing logs, probe
        // calls or status lines.
        return Executors.newSingleThreadExecutor(threadFactory);
    }


    public static ScheduledExecutorService newSingleThreadScheduledExecutor(JuThreadFactory threadFactory) {
        if (threadFactory == null) {
            throw null;
        }
        LogUtil.i(TAG, "newSingleThreadScheduledExecutor: poolName=", threadFactory.getPoolName());
        // Like the method above, the result has no timing logs or probe calls and is not
        // registered.
        return Executors.newSingleThreadScheduledExecutor(threadFactory);
    }

    /**
     * 检测内部线程池状态
     */
    private static void checkPoolStatus() {
        LogUtil.i(TAG, "checkPoolStatus start");
        // The scheduler is never stored or shut down, and its own pool is not registered. If a run
        // threw, scheduleAtFixedRate would stop later runs, which is why getPoolStatus catches
        // every Exception.
        Executors.newSingleThreadScheduledExecutor(new JuThreadFactory(BASELIB_POOL_STATUS_NAME)).scheduleAtFixedRate
                (new Runnable
                        () {
                    @Override
                    public void run() {
                        getPoolStatus();
                    }
                }, new PoolStatusDelayDebugHelper().getConfigureValue(), new PoolStatusPeriodDebugHelper()
                        .getConfigureValue(), TimeUnit.SECONDS);
    }

    /**
     * 获得内部线程池状态
     */
    private static void getPoolStatus() {
        LogUtil.i(TAG, "getPoolStatus");
        try {
            // ConcurrentHashMap iterators are weakly consistent, so a pool registered during the
            // walk may or may not appear, and removing through the iterator is permitted.
            for (Iterator<Map.Entry<String, WeakReference<ThreadPoolExecutor>>> it = sPoolMaps
                    .entrySet().iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, WeakReference<ThreadPoolExecutor>> item = it.next();
                String poolName = item.getKey();
                WeakReference<ThreadPoolExecutor> poolExecutorRef = item.getValue();
                // Drops entries whose pool has been garbage collected.
                if (poolExecutorRef == null || poolExecutorRef.get() == null) {
                    it.remove();
                    continue;
                }
                // The referent is read again and can be cleared between the two reads, hence the
                // second null check.
                ThreadPoolExecutor poolExecutor = poolExecutorRef.get();

                if (poolExecutor != null) {
                    // Same fields as JuThreadPoolExecutor.savePoolStatus, tagged monitor1 instead
                    // of monitor2 so the periodic lines can be told apart.
                    String logStr = String.format(poolName + "-pool-monitor1: "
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
                            poolExecutor.getPoolSize(), poolExecutor.getCorePoolSize(), poolExecutor
                                    .getActiveCount(), poolExecutor.getCompletedTaskCount(), poolExecutor
                                    .getTaskCount(), poolExecutor.getQueue().size(), poolExecutor
                                    .getLargestPoolSize(), poolExecutor.getMaximumPoolSize(), poolExecutor
                                    .getKeepAliveTime(
                                            TimeUnit.MILLISECONDS), poolExecutor.isShutdown(), poolExecutor
                                    .isTerminated());

                    LogUtil.toFile(TAG, logStr);
                    LogUtil.i(TAG, logStr);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
