/*
 * Routes every kind of on-disk storage for the reporting library through one singleton: log
 * records, per-appKey strategies, local debug logs and error logs. Log-record and strategy
 * accessors share one StorageThreadManager, which lets only one task per appKey run at a time,
 * while the local-log and error-log accessors share one lazily made single-thread scheduled
 * executor. The facade also keeps a queue of appKeys whose logs are ready to read and an
 * escalating retry delay. readDiskLogInfo reads the head key, onDiskReadFail rotates that key to
 * the tail, and onDiskReadSuccess resets the delay. Per-appKey cache times are held in memory
 * only.
 */
package com.ju.lib.datareportV2.storage;

import android.content.Context;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.strategy.request.DiskStrategyRequest;
import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;
import com.ju.lib.datareportV2.utils.singleton.SingletonFactory;

import java.io.File;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提供log全部存储业务的门面类
 */
public class LogStorageFacade implements IDiskLogInfoReaderListener {

    static final String TAG = LogStorageFacade.class.getSimpleName();



    /** 日志存放目录 */
    static final String LOG_ROOT_DIR = "log_info";

    /** UI测试的数据的跟目录 */
    private static final String UI_TEST_ROOT_DIR = "e2e_test";

    /**
     * Cached log root directory, set lazily by getLogInfoRootDir and rebuilt there whenever it no
     * longer exists on disk.
     */
    private File logInfoRootDir;

    /** 是否启用外部存储目录(默认false) */
    private boolean enableExternalStorage = false;

    /**
     * Made by createExecutorService on first use; it stays null when neither the local-log nor the
     * error-log store is enabled.
     */
    private ScheduledExecutorService executorService;

    /**
     * Shared by the log-record and strategy accessors and handed out by getExecutor, so all of
     * their tasks follow the same one-task-per-appKey rule.
     */
    private final StorageThreadManager storageThreadManager = new StorageThreadManager();

    /** 每次读取log间隔 */
    private final long TIME_INTERVAL_IN_MILLS = LogReportUtils.isDebuggable() ? 2 * 1000 : 5 * 1000;

    /**
     * Counts delay requests since the last successful read or the last wrap-around in
     * getDelayTimeInMills.
     */
    private final AtomicInteger readFailTimes = new AtomicInteger(0);

    /** 就绪的应用列表-等待被读取 */
    private final Queue<String> readyAppKeys = new ConcurrentLinkedQueue<>();

    /** 仅用于内存数据中，避免io */
    private final Map<String, Long> appKeyToCacheTimeMap = new ConcurrentHashMap<>();

    /**
     * Not final so that setLogInfoDiskAccessor can replace the default accessor after
     * construction.
     */
    private ILogInfoDiskAccessor logInfoDiskAccessor;

    /** 策略存储 */
    private final IDiskStore<StrategyResponseObj, DiskStrategyRequest> strategyDiskStore;

    /** log打印文件存储-null for release build */
    private final IDiskStore<String, String> localLogDiskStore;

    /** 错误log文件存储 */
    private final IDiskStore<String, String> errorLogDiskStore;

    private static final SingletonFactory<LogStorageFacade> singletonFactory = new SingletonFactory<LogStorageFacade>() {
        @Override
        protected LogStorageFacade create() {
            return new LogStorageFacade();
        }
    };

    private File uiTestRootDir;

    /**
     * Returns the same instance on every call, which is how both stores built in the constructor
     * end up on one thread.
     */
    private ExecutorService createExecutorService(){
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }

        return executorService;
    }

    private LogStorageFacade() {
        logInfoDiskAccessor = new LogInfoDiskAccessor(storageThreadManager);
        strategyDiskStore = new StrategyDiskAccessor(storageThreadManager);

        // Release builds get no local-log store, so writeLog silently drops everything.
        localLogDiskStore = LogReportUtils.isDebuggable() ? new LocalLogDiskAccessor(createExecutorService()) : null;

        // 本地log与错误log共用同一个单线程执行器
        errorLogDiskStore = LogReportUtils.isErrorLogEnable() ? new ErrorLogDiskAccessor(createExecutorService()) : null;
    }

    public static LogStorageFacade getInstance() {
        return singletonFactory.getInstance();
    }

    /**
     * 设置磁盘存储访问器(默认为{@link LogInfoDiskAccessor}).
     */
    public void setLogInfoDiskAccessor(ILogInfoDiskAccessor logInfoDiskAccessor) {
        // A null argument is ignored and the current accessor is kept.
        if (logInfoDiskAccessor == null) {
            return;
        }

        this.logInfoDiskAccessor = logInfoDiskAccessor;
    }

    public ILogInfoDiskAccessor getLogInfoDiskAccessor() {
        return logInfoDiskAccessor;
    }

    public IExecutor getExecutor() {
        return storageThreadManager;
    }

    /**
     * Only records the flag. getLogInfoRootDir in this class always uses the internal files
     * directory whatever its value.
     */
    public void enableUseExternalStorage(boolean enable) {
        enableExternalStorage = enable;
    }

    public boolean isUseExternalStorage() {
        return enableExternalStorage;
    }

    /**
     * 获取日志存储根目录
     */
    public File getLogInfoRootDir() {
        Context context = LogReporter.getInstance().getContext();
        // If the helper returns instead of throwing, the caller gets a File with an empty path
        // rather than the log root.
        if (context == null) {
            LogReportUtils.throwIllegalArgumentException(TAG, "context is null!");
            return new File("");
        }

        // Checked on every call, so a directory deleted at runtime is rebuilt on the next access.
        boolean exists = FileUtils.isFileDirExist(logInfoRootDir);
        LogReportUtils.d(TAG, "getLogInfoRootDir()", "->", "isLogInfoRootDirExist =", exists);
        if (exists) {
            // 根目录存在
            return logInfoRootDir;
        }

        // The root is context.getFilesDir()/log_info; per-appKey folders such as the strategy
        // folder are created under it.
        File logInfoRootDir = new File(context.getFilesDir(), LOG_ROOT_DIR);
        this.logInfoRootDir = logInfoRootDir;

        // The result of creation is only logged. The field is set and returned even when mkdir
        // fails, and the next call will try to create it again.
        boolean created = FileUtils.createNewFileDir(logInfoRootDir);
        LogReportUtils.d(TAG,
                "getLogInfoRootDir()", "->",
                "create", created ? "success" : "fail", "->",
                "logInfoRootDir =", logInfoRootDir);

        return this.logInfoRootDir;
    }

    public void writeStrategy(StrategyResponseObj strategyResponseObj){
        if (strategyResponseObj == null) {
            LogReportUtils.w(TAG, "writeStrategy() fail -> null strategyResponseObj!");
            return;
        }
        strategyDiskStore.write(strategyResponseObj);
    }

    public void readStrategy(DiskStrategyRequest diskStrategyRequest) {
        if (diskStrategyRequest == null) {
            LogReportUtils.throwIllegalArgumentException(TAG, "readStrategy() fail -> null diskStrategyRequest");
            return;
        }

        strategyDiskStore.read(diskStrategyRequest);
    }

    /**
     * 写日志信息到磁盘
     * @param reportLogInfo    日志信息
     */
    public void writeLogInfo(ReportLogInfo reportLogInfo){
        // Invalid records are dropped with a log entry; a null record gets its own message so the
        // two cases can be told apart.
        if (!ReportUtils.isOK(reportLogInfo)) {
            if (reportLogInfo == null) {
                LogReportUtils.writeLog(TAG, "writeLogInfo() fail -> null reportLogInfo!");
            }
            else {
                LogReportUtils.writeLog(TAG, "writeLogInfo() fail -> error reportLogInfo = " + reportLogInfo);
            }
            return;
        }

        LogReportUtils.d(TAG, "writeLogInfo() start", "->", "reportLogInfo =", reportLogInfo);
        logInfoDiskAccessor.write(reportLogInfo);
    }

    /**
     * Every call advances the counter. With the 5000 ms release interval and a counter starting at
     * 0, calls return 5000, 10000, 15000, then 15000 again while resetting the counter to 0, and
     * then 5000 once more.
     */
    public long getDelayTimeInMills(){
        // 将检查周期+1，最多到3倍间隔
        int max = 3;
        if (readFailTimes.get() >= max) {
            readFailTimes.set(0);
            return TIME_INTERVAL_IN_MILLS * max;
        }

        return TIME_INTERVAL_IN_MILLS * readFailTimes.incrementAndGet();
    }

    /**
     * 写日志文件
     */
    public void writeLog(String log) {
        // Empty text is skipped before the store lookup, so a blank log never reaches the disk
        // thread.
        if (NullUtils.isEmpty(log)) {
            return;
        }

        if (localLogDiskStore == null) {
            return;
        }

        localLogDiskStore.write(log);
    }

    /**
     * Unlike writeLog, there is no emptiness check here. Only a missing store stops the write, and
     * that case is logged as an illegal state.
     */
    public void writeErrorLog(String errorLog) {
        if (errorLogDiskStore == null) {
            LogReportUtils.e(TAG, "*** illegal_state ***", "writeErrorLog() fail -> null errorLogDiskStore!");
            return;
        }
        errorLogDiskStore.write(errorLog);
    }

    public void readDiskLogInfo() {

        LogReportUtils.d(TAG, "readDiskLogInfo() -> readyAppKeys =", readyAppKeys);
        // Peek rather than poll: the key stays at the head until onDiskReadFail moves it to the
        // tail, so a successful read leaves the order as it is.
        String readyAppKey = readyAppKeys.peek();
        LogReportUtils.d(TAG, "readDiskLogInfo() -> readyAppKey =", readyAppKey);

        if (readyAppKey == null) {
            LogReportUtils.d(TAG, "readDiskLogInfo() fail -> no ready appKeys!");
            // An empty queue is reported as a read failure with the next back-off delay, which
            // also advances readFailTimes.
            EventCenter.getInstance().getEventListener(IDiskLogInfoReaderListener.class).onDiskReadFail(getDelayTimeInMills());
            return;
        }

        if (logInfoDiskAccessor != null) {
            logInfoDiskAccessor.read(readyAppKey);
        }
    }

    public void renameCacheFile(ReportLogInfo reportLogInfo) {
        if (logInfoDiskAccessor != null) {
            logInfoDiskAccessor.renameCacheFile(reportLogInfo);
        }
    }

    public void addReadyAppKey(String appKey) {
        if (NullUtils.isEmpty(appKey)) {
            return;
        }

        // A key that is already queued is not added again; contains walks the whole queue.
        if (readyAppKeys.contains(appKey)) {
            return;
        }

        readyAppKeys.offer(appKey);
        LogReportUtils.d(TAG, "addReadyAppKey() -> appKey =", appKey);
    }

    @Override
    public void onDiskReadSuccess(DiskLogInfo diskLogInfo) {
        // read log success;reset readFailTimes to make sure check frequently
        readFailTimes.set(0);
        String appKey = diskLogInfo != null ? diskLogInfo.getAppKey() : "null";
        LogReportUtils.d(TAG, "onDiskReadSuccess()", "->", "readyAppKey =", appKey);
    }

    @Override
    public void onDiskReadFail(long delayTimeInMills) {
        // Rotates the queue so another appKey gets the next read. For example, [a, b] becomes [b,
        // a]. On an empty queue poll yields null and nothing changes.
        String readyAppKey = readyAppKeys.poll();
        LogReportUtils.w(TAG, "onReadFail() -> readyAppKey =", readyAppKey);

        if (NullUtils.isEmpty(readyAppKey)) {
            return;
        }

        // place at last
        if (!readyAppKeys.contains(readyAppKey)) {
            readyAppKeys.offer(readyAppKey);
        }

    }

    public void updateCacheTime(String appKey, int cacheTime) {
        if (NullUtils.isEmpty(appKey)) {
            return;
        }

        LogReportUtils.d(TAG, "updateCacheTime()", "->", "cacheTimeInSeconds =", cacheTime);
        // Converts seconds to milliseconds. The long literal keeps large values from overflowing
        // int; for example, 30 is stored as 30000.
        appKeyToCacheTimeMap.put(appKey, cacheTime * 1000L);
    }

    /**
     *
     * @return return the millseconds;otherwise,return 0
     */
    public long getCacheTime(String appKey) {
        // Returns 0 both for an empty key and for a key that was never updated.
        if (NullUtils.isEmpty(appKey)) {
            return 0;
        }
        Long cacheTime = appKeyToCacheTimeMap.get(appKey);
        return cacheTime == null ? 0 : cacheTime;
    }

    /**
     * 获取UI测试的数据的跟目录
     */
    public File getUiTestRootDir() {
        // Same lazy create-and-cache pattern as getLogInfoRootDir, but rooted at
        // FileUtils.getSdRootDir()/e2e_test and with no context check.
        boolean exists = FileUtils.isFileDirExist(uiTestRootDir);
        LogReportUtils.d(TAG, "getUiTestRootDir()", "->", "isUiTestRootDirExist =", exists);
        if (exists) {
            // 根目录存在
            return uiTestRootDir;
        }

        File uiTestRootDir = new File(FileUtils.getSdRootDir(), UI_TEST_ROOT_DIR);
        this.uiTestRootDir = uiTestRootDir;

        boolean created = FileUtils.createNewFileDir(uiTestRootDir);
        LogReportUtils.d(TAG,
                "getUiTestRootDir()", "->",
                "create", created ? "success" : "fail", "->",
                "uiTestRootDir =", uiTestRootDir);

        return this.uiTestRootDir;
    }
}
