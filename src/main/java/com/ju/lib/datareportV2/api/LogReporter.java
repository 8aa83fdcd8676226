/*
 * Funnels all reporting work onto one background HandlerThread. Public calls such as init(),
 * report() and the storage callbacks only validate input and post ReportMsg messages to
 * reportHandler. ReportHandler then runs the matching handle method on that thread, so the handle
 * methods never run at the same time. The first init() stores the context, builds a default config
 * if none was set, and queues a one-time setup, a delayed disk read and a per-appKey init. Logs
 * that fail reportHelper's state checks are held as sticky entries and re-sent when their appKey's
 * init succeeds.
 */
package com.ju.lib.datareportV2.api;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.reporter.ReporterManager;
import com.ju.lib.datareportV2.storage.CrashLogHandler;
import com.ju.lib.datareportV2.storage.ILogInfoDiskAccessor;
import com.ju.lib.datareportV2.storage.IReportLogInfoWriterListener;
import com.ju.lib.datareportV2.storage.LogStorageFacade;
import com.ju.lib.datareportV2.str.IStrEventListener;
import com.ju.lib.datareportV2.strategy.ReportStrategist;
import com.ju.lib.datareportV2.upload.IOfflineLogProcessor;
import com.ju.lib.datareportV2.util.SystemUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;
import com.ju.lib.datareportV2.utils.singleton.SingletonFactory;
import com.ju.lib.datareportV2.viewnode.DefaultReportConfig;

import java.io.File;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * LogReporter管理者
 *   。自动读取磁盘数据，上传数据
 *   。请求策略并持有内存应用级策略
 */
public class LogReporter implements IReportApi, IStrEventListener, IReportLogInfoWriterListener {

    public static final String TAG = "LogReporter";
    public static final String LOG_TIP_REPORT_DISABLE = "LogReportUtils.isReportDisable() return true!";

    /**
     * Message codes for ReportHandler. hasMessages and removeMessages match on this value alone,
     * so the codes must stay distinct.
     */
    private static final int MSG_INIT_APP_KEY = 1;  // 初始关联appKey关联
    private static final int MSG_INIT_ONCE = 0;
    private static final int MSG_CRASH_LOG_SERVICE = 2;
    private static final int MSG_REQUEST_ALL_STRATEGY = 11; //请求所有的策略
    private static final int MSG_REQUEST_SINGLE_STRATEGY = 12;//请求单个策略

    private static final int MSG_READ_DISK_LOG_INFO = 14; // 延迟读取磁盘的log
    private static final int MSG_CHECK_INIT_STATE = 15; // 做report前的的状态检查
    private static final int MSG_REPORT_ONLINE = 16;   // 上传online数据
    private static final int MSG_RENAME_CACHE_FILE = 19;

    /**
     * Set only by the first init() call that passes a non-null context, and never replaced
     * afterwards.
     */
    private Context context;

    private final AppKeyManager appKeyManager;
    private final Handler reportHandler;    // 单例的handler，那么唯一的线程
    private final ReporterManager reporterManager;
    private final ReportStrategist reportStrategist;
    private final ReportHelper reportHelper;
    private IReportConfig reportConfig;

    /**
     * Taken from the config in setReportConfig. While it is null, handleDiskReading reschedules
     * itself every 10 s instead of starting the looper.
     */
    private IOfflineLogProcessor offlineLogProcessor;


    /**
     * Handed to DefaultReportConfig when init() builds the default config. The first init's appKey
     * is added to it just before that.
     */
    public final Set   <String> releaseUrlAppKeys =new HashSet<String>(); ;

    /**
     * Builds the single LogReporter lazily on the first getInstance() call.
     */
    private static final SingletonFactory<LogReporter> instance = new SingletonFactory<LogReporter>() {

        @Override
        protected LogReporter create() {
            return new LogReporter();
        }
    };

    /**
     * The looper is created first so reportHandler can take messages at once. ReportHelper gets
     * the same AppKeyManager instance that handleAppKeyInit fills.
     */
    private LogReporter() {
        Looper looper = createHandlerLooper();
        reportHandler = new ReportHandler(looper);
        reporterManager = new ReporterManager();
        reportStrategist = new ReportStrategist();
        appKeyManager = new AppKeyManager();
        reportHelper = new ReportHelper(appKeyManager);


    }

    /**
     *
     * @param appKeys prod开关所需的 用于指定正式环境appKeys
     */
    public void setReleaseUrlAppKeys(String... appKeys) {
        // Null or empty varargs are ignored, and duplicate keys collapse because the target is a
        // set.
        if (appKeys != null && appKeys.length > 0) {
            Collections.addAll(releaseUrlAppKeys, appKeys);
        }
    }

    private Looper createHandlerLooper() {
        // This thread, named after TAG, runs every message handled by ReportHandler.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        return handlerThread.getLooper();
    }

    /**
     * Returns the shared instance typed as IReportApi, so callers need a cast to reach the extra
     * public methods.
     */
    public static IReportApi getInstance() {
        return instance.getInstance();
    }

    public ReporterManager getReporterManager() {
        return reporterManager;
    }

    /**
     *
     * @param reportConfig 装配策略和缓存实现
     */
    void setReportConfig(IReportConfig reportConfig) {

        // This check runs before the first-config-wins check, so a bad config throws even when a
        // config is already set.
        if (reportConfig == null ||  reportConfig.getOfflineLogProcessor()==null) {

            throw new IllegalArgumentException("reportConfig and OfflineLogProcessor cannot be null");
        }

        // 配置不允许覆盖
        if (this.reportConfig != null) {
            // The first accepted config wins. Later calls return without rewiring anything.
            return;
        }

        // context is still null if this is called before init(); it is passed as-is to
        // SystemUtils.isMainProcess and CrashLogHandler below.
        this.reportConfig = reportConfig;

        // 注入reportFactory
        reporterManager.setReporterFactory(reportConfig.getReporterFactory());

        //1. 使用自定义的Disk Accessor
         ILogInfoDiskAccessor logInfoDiskAccessor = reportConfig.getLogInfoDiskAccessor();
        // A custom accessor replaces the facade's one. Otherwise the facade's current accessor is
        // used, so the offline processor can still be attached to it.
        if (logInfoDiskAccessor != null) {
            LogStorageFacade.getInstance().setLogInfoDiskAccessor(logInfoDiskAccessor);
        } else {
            logInfoDiskAccessor = LogStorageFacade.getInstance().getLogInfoDiskAccessor();

        }

        // 2.启动 轮询器，设置轮询器的相关自定义配置
        offlineLogProcessor = reportConfig.getOfflineLogProcessor();
        if (offlineLogProcessor != null) {
            if (logInfoDiskAccessor != null) {
                logInfoDiskAccessor.setOfflineLogProcessor(offlineLogProcessor);
            }

            // Initialised with whether this is the main process, then registered with EventCenter
            // so it receives its events.
            offlineLogProcessor.init(reporterManager, SystemUtils.isMainProcess(context));
            // 启用 定时读取Disk logs
            EventCenter.getInstance().register(offlineLogProcessor);
        }

        // 3.初始化 crashLog的来源
        CrashLogHandler.checkStartService(context);
    }

    @Override
    public IReportConfig getReportConfig(){
        return reportConfig;
    }
    //=====================================================
    // implement IReportLogInfoWriterListener
    //=====================================================

    @Override
    public void onLogInfoWriteSuccess(File logFile) {
        LogReportUtils.d(TAG, "onLogInfoWriteSuccess()", "->", "logFile =", logFile);
    }

    @Override
    public void onLogInfoWriteFail(ReportLogInfo reportLogInfo, String failMsg) {

        // A write failure re-queues the same info as an online upload, delayed by retryTimes ×
        // 2000 ms. For example, 2 retries gives 4000 ms, while 0 retries gives no delay and a
        // normal send to the back of the queue. The retry count is not changed here.
        LogReportUtils.e(TAG, "onLogInfoWriteFail()", "->", "failMsg =", failMsg ,
                "reportLogInfo =", reportLogInfo);

        // 按重试次数延迟重新上传
        if (reportLogInfo == null) {
            return;
        }

        ReusablePool.obtain(ReportMsg.class).what(MSG_REPORT_ONLINE).obj(reportLogInfo).
                delayMillis(reportLogInfo.getRetryTimes() * 2000L)
                .sendTo(reportHandler);
    }

    @Override
    public void onCacheFileCreate(long cacheTime,String filePath , ReportLogInfo reportLogInfo) {
        // Saves cacheTime and filePath on the info, then schedules the rename 1 s after cacheTime.
        // For example, 30000 gives 31000 ms. ReportMsg caps any delay at 300000 ms.
        if (cacheTime > 0 && ! TextUtils.isEmpty(filePath) && reportLogInfo.isOK()){
            reportLogInfo.cacheTime = cacheTime;
            reportLogInfo.filePath = filePath;
            ReusablePool.obtain(ReportMsg.class).what(MSG_RENAME_CACHE_FILE).obj(reportLogInfo).
                    delayMillis(cacheTime + 1000L)
                    .sendTo(reportHandler);
        }else{
            LogReportUtils.e(TAG, "onCacheFileCreate()", cacheTime , filePath);
        }

    }


    @Override
    public void onStrPowerOn(String action){

        // A pending all-strategy request already covers every appKey, so a second power-on event
        // adds nothing.
        if (reportHandler.hasMessages(MSG_REQUEST_ALL_STRATEGY)) {
            LogReportUtils.i(TAG, "onStrPowerOn() has MSG_REQUEST_ALL_STRATEGY already -> srcType=" ,action, ",so return...");
            return;
        }
        // 请求全部策略
        LogReportUtils.i(TAG, "onStrPowerOn() -> no MSG_REQUEST_ALL_STRATEGY -> srcType=" ,action, ",start to request strategy...");
        // Pending single-key requests are dropped because the all-strategy request replaces them.
        reportHandler.removeMessages(MSG_REQUEST_SINGLE_STRATEGY);
        // The delay is 5000 ms, so isPrior has no effect; removeSameWhat still clears any older
        // all-strategy message first.
        ReusablePool.obtain(ReportMsg.class).isPrior(true).removeSameWhat(true).what(MSG_REQUEST_ALL_STRATEGY).delayMillis(5000).
                sendTo(reportHandler);
    }



    //=====================================================
    // implement IReportApi
    //=====================================================

    /**
     * !!! 不允许多线程同时init，只能在主线程初始化。
     */
    @Override
    public <T extends AbsCommonLogInfo> void init(Application context, T commonLogInfo) {
        boolean isReportDisable = LogReportUtils.isReportDisable();

        Log.w(TAG, "init() -> isReportDisable = " + isReportDisable);
        if (isReportDisable) {
            //检查report是否已经禁用，若禁用则直接返回
            LogReportUtils.w(TAG, "init() fail", "->", LOG_TIP_REPORT_DISABLE);
            return;
        }
        // The context is checked before commonLogInfo; either failing ends init with nothing
        // queued.
        if (reportHelper.isInErrorState(context)) {
            return;
        } else if (reportHelper.isInErrorState(commonLogInfo)) {
            //检查当前是否在非法状态，若非法则直接返回,并跳出本方法
            return;
        }

        //------------------------------ 一次性初始化 completeCommonLogData的注入和context赋值等------------------------------------------
        if (this.context == null && context != null) {

            // One-time block, entered only while no context is stored. After it, a front-of-queue
            // MSG_INIT_ONCE and a disk read are queued; the disk read is delayed by the strategy
            // delay plus 5 s so it comes after the first strategy request.
            this.context = context;
            // 将这个appKey 自动添加为线上默认的
            //----------------------------
            if (reportConfig == null) {
                releaseUrlAppKeys.add(commonLogInfo.getAppKey());
                // Goes through setReportConfig, which also wires storage, the offline processor
                // and crash handling.
                setReportConfig(new DefaultReportConfig(this.context ,releaseUrlAppKeys, null));
            }

            //------------ MSG初次init ---------------
            ReusablePool.obtain(ReportMsg.class).what(MSG_INIT_ONCE).isPrior(true).removeSameWhat(true).
                    sendTo(reportHandler);

            // 读取磁盘放在请求策略之后
            ReusablePool.obtain(ReportMsg.class).what(MSG_READ_DISK_LOG_INFO).
                    delayMillis(getStrategyDelayTimeInMills() + 5*1000).sendTo(reportHandler);
        }
        //------------------------------ 一次性初始化END ------------------------------------------


        //这个appKey的CommonLogData初始化
        ReusablePool.obtain(ReportMsg.class).what(MSG_INIT_APP_KEY).obj(commonLogInfo).sendTo(reportHandler);
    }

    @Override
    public AbsCommonLogInfo getCommonLogInfo(String appKey) {
        // Returns null while reporting is disabled, even if the appKey was initialised.
        if (LogReportUtils.isReportDisable()) {
            //检查report是否已经禁用，若禁用则直接返回
            LogReportUtils.d(TAG, "getCommonLogInfo() fail", "->", LOG_TIP_REPORT_DISABLE);
            return null;
        } else {
            return appKeyManager.getCommonLogInfo(appKey);
        }

    }

    @Override
    public Context getContext() {
        return context;
    }

    private void handleInitOnce() {

        // Registers this reporter and the storage facade so EventCenter can deliver events to
        // them.
        EventCenter.getInstance().register(this);   //自己注册为事件中心的接收者
        EventCenter.getInstance().register(LogStorageFacade.getInstance());
        LogReportUtils.d(TAG, "handleInitOnce()" , "->", "isUseExternalStorage =" ,
                LogStorageFacade.getInstance().isUseExternalStorage());

        // 自动请求配置信息
        long strategyDelayTimeInMills = getStrategyDelayTimeInMills();
        LogReportUtils.d(TAG, ".handleInitOnce() -> send delay msg -> strategyDelayTimeInMills =" ,strategyDelayTimeInMills);

        // The delay is at least 5000 ms, so isPrior has no effect and the message is delayed
        // normally.
        ReusablePool.obtain(ReportMsg.class).isPrior(true).what(MSG_REQUEST_ALL_STRATEGY).
                delayMillis(strategyDelayTimeInMills).sendTo(reportHandler);
    }

    private long getStrategyDelayTimeInMills() {
        // Clamps the configured delay to between 5000 ms and
        // ReportStrategist.MAX_DELAY_TIME_IN_MILLS. For example, a configured 1200 becomes 5000,
        // which makes init's disk read wait 10000 ms.
        if (reportConfig == null) {
            return 5000L;
        }
        long strategyDelayTimeInMills = reportConfig.getStrategyDelayTimeInMills();
        //最小延时时间是5s
        if (strategyDelayTimeInMills < 0 || strategyDelayTimeInMills < 5000L) {
            strategyDelayTimeInMills = 5000L;
        } else if (strategyDelayTimeInMills > ReportStrategist.MAX_DELAY_TIME_IN_MILLS) {
            strategyDelayTimeInMills = ReportStrategist.MAX_DELAY_TIME_IN_MILLS;
        }
        return strategyDelayTimeInMills;
    }

    private void handleAppKeyInit(AbsCommonLogInfo commonLogInfo) {
        // A false result, logged as "already init", stops here, so sticky logs and strategy
        // requests are triggered only by a successful init.
        if (!appKeyManager.init(commonLogInfo)) {
            LogReportUtils.e(TAG, "handleAppKeyInit() fail", "->", "already init!",
                    "->", "commonLogInfo =", commonLogInfo);
            return;
        }

        // 中间插入数据补发！

        reportStickyAbsLogInfo(commonLogInfo);


        //初始化完成，才请求这个APPkey的配置
        if (reportHandler.hasMessages(MSG_REQUEST_ALL_STRATEGY)) {
            // 请求所有策略的消息存在的时候，就等待
            LogReportUtils.w(TAG,"handleAppKeyInit()", "->", "appKey =", commonLogInfo.getAppKey(),
                            "has MSG_REQUEST_ALL_STRATEGY,wait MSG_REQUEST_ALL_STRATEGY to be triggered...");

        } else {
            // With no all-strategy request pending, only this key's strategy is requested,
            // immediately and under its final appKey.
            LogReportUtils.w(TAG,"handleAppKeyInit()", "->", "no MSG_REQUEST_ALL_STRATEGY now,send MSG_REQUEST_SINGLE_STRATEGY...");
            ReusablePool.obtain(ReportMsg.class).what(MSG_REQUEST_SINGLE_STRATEGY).
                    obj(commonLogInfo.getFinalAppKey()).delayMillis(0).sendTo(reportHandler);
        }

    }

    private void handleSingleStrategyRequest(String appKey) {
        LogReportUtils.d(TAG, "handleSingleStrategyRequest()", "->", "appKey =", appKey);

        reportStrategist.requestStrategy(appKey);
    }

    private void handleAllStrategyRequest() {

        // Reads the key set when the message runs, so keys initialised during the delay are
        // included.
        Set<String> appKeys = appKeyManager.getAppKeys();
        LogReportUtils.d(TAG, "handleAllStrategyRequest()", "->", "appKeys =", appKeys);
        for (String key: appKeys) {      //再请求对应key的所有的策略
            reportStrategist.requestStrategy(key);
        }

    }

    /**
     * 单个立即上传接口
     */
    private void handleOnlineReport(ReportLogInfo reportLogInfo) {
        LogReportUtils.d(TAG, "handleOnlineReport()", "->", "reportLogInfo =", reportLogInfo);
        reporterManager.reportOnline(reportLogInfo);
    }

    private void handleDiskReading() {

        // Polls every 10 s until an offline processor exists, then hands disk reading to it.
        if (offlineLogProcessor != null) {
            offlineLogProcessor.startLooper();
        } else {

            ReusablePool.obtain(ReportMsg.class).what(MSG_READ_DISK_LOG_INFO).delayMillis(10*1000).sendTo(reportHandler);
        }

    }

    private void checkBeforeReport(AbsLogInfo absLogInfo) {
        // Runs on the handler thread. If both checks pass, the log is wrapped and queued for
        // upload; if not, it is parked under its appKey.
        if (!reportHelper.isInErrorState(context) && !reportHelper.isInErrorState(absLogInfo)) {
            // 组装logInfo
            ReportLogInfo reportLogInfo = reportHelper.createReportLogInfo(absLogInfo);
            ReusablePool.obtain(ReportMsg.class).what(MSG_REPORT_ONLINE).obj(reportLogInfo).sendTo(reportHandler);

        } else {
            reportHelper.addStickyAbsLogInfo(absLogInfo); // appkey没初始化的logInfo会被粘住，等待appKey初始化时发出
        }
    }

    private void reportStickyAbsLogInfo(AbsCommonLogInfo commonLogInfo) {

        // Sticky entries are looked up by getAppKey(), not by the final appKey.
        Deque<AbsLogInfo> stickyLogInfoDeque = reportHelper.getStickyLogInfoDeque(commonLogInfo.getAppKey());
        if (stickyLogInfoDeque != null) {
            LogReportUtils.w(TAG, "reportStickyAbsLogInfo()", "->" , "stickyLogInfoDeque.size() =" , stickyLogInfoDeque.size());
        }

        // Drains the deque head first. Each entry becomes its own upload message, appended in that
        // order behind messages already queued.
        while (stickyLogInfoDeque != null && stickyLogInfoDeque.size() > 0) {
            AbsLogInfo stickyAbsLogInfo = stickyLogInfoDeque.poll();

            // 组装logInfo
            ReportLogInfo stickyReportLogInfo = reportHelper.createReportLogInfo(stickyAbsLogInfo);
            ReusablePool.obtain(ReportMsg.class).what(MSG_REPORT_ONLINE).obj(stickyReportLogInfo).sendTo(reportHandler);

            LogReportUtils.d(TAG, "*** seqId ***", "reportStickyAbsLogInfo()", "->", "stickyAbsLogInfo =",
                    LogStringUtils.getSeqIdString(stickyAbsLogInfo));
        }
    }

    private void sendMsgCheckInit(AbsLogInfo absLogInfo) {
        // Posting instead of checking inline means the state check runs after any init messages
        // queued earlier on the same thread.
        ReusablePool.obtain(ReportMsg.class).what(MSG_CHECK_INIT_STATE).obj(absLogInfo).sendTo(reportHandler);
    }

    /**
     * 报告扫描log
     */
    @Override
    public void report(AbsLogInfo absLogInfo) {

        // Order of gates: disabled flag, validity, interceptor, before-handlers, then isOmitted,
        // which is checked only after the before-handlers have run.
        if (LogReportUtils.isReportDisable()) {
            //检查report是否已经禁用，若禁用则直接返回
            LogReportUtils.d(TAG, "report() fail", "->", LOG_TIP_REPORT_DISABLE);
            return;
        }

        if (!ReportUtils.isOK(absLogInfo)) {
            LogReportUtils.e(TAG, "*** illegal_state ***", "error absLogInfo!");
            return;
        }

        if (reportConfig != null) {
            IInterceptHandler interceptHandler = reportConfig.getInterceptHandler();
            // An interceptor returning true drops the log before any before-handler sees it.
            if (interceptHandler != null && interceptHandler.intercept(absLogInfo)) {
                // 如果是intercept的log
                return;
            }
            List<IBeforeHandler> beforeHandlers = reportConfig.getBeforeHandlers();
            if (!NullUtils.isCollectionEmpty(beforeHandlers)) {
                for (IBeforeHandler beforeHandler: beforeHandlers) {
                    beforeHandler.handle(absLogInfo);
                }
            }

        }

        if (absLogInfo.isOmitted()) {
            LogReportUtils.d(TAG, "report() fail", "->", "isOmitted", "->", "absLogInfo =", absLogInfo);
            return;
        }

        sendMsgCheckInit(absLogInfo);

    }

    @Override
    public void reportCrash(AbsLogInfo crashLog) {
        // Does not go through the handler or the disabled check; it builds the info on the
        // caller's thread and passes the current context, which is null before init().
        ReportLogInfo reportLogInfo = reportHelper.createReportLogInfo(crashLog);
        CrashLogHandler.reportCrashLog(reportLogInfo, this.context);
    }

    @Override
    public String getFinalAppKey(String appKey) {
        return appKeyManager.getFinalAppKey(appKey);
    }

    //=====================================================
    // inner class
    //=====================================================

    class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {


            // Defensive guard; every other path goes through realHandleMsg.
            if (msg == null) {
                return;
            }
            realHandleMsg(msg);
        }

        private void realHandleMsg(Message msg) {
            // Cases that need a payload ignore messages whose obj is null.
            switch (msg.what) {
                case MSG_INIT_ONCE :

                    //  MSG_INIT_ONCE只会在刚init()的时候发送，预先进行一些初始化的工作，
                    //  比如请求配置信息等
                    handleInitOnce();
                    break;
                case MSG_INIT_APP_KEY :

                    if (msg.obj != null) {
                        handleAppKeyInit((AbsCommonLogInfo)msg.obj);
                    }
                    break;
                case MSG_CHECK_INIT_STATE :

                    if (msg.obj != null) {
                        checkBeforeReport((AbsLogInfo)msg.obj);
                    }
                    break;
                case MSG_READ_DISK_LOG_INFO :

                    handleDiskReading();
                    break;
                case MSG_REPORT_ONLINE :

                    if (msg.obj != null) {
                        handleOnlineReport((ReportLogInfo)msg.obj);
                    }
                    break;

                case MSG_REQUEST_SINGLE_STRATEGY :

                    if (msg.obj != null) {
                        handleSingleStrategyRequest((String) msg.obj);
                    }

                    break;
                case MSG_REQUEST_ALL_STRATEGY :

                    handleAllStrategyRequest();
                    break;

                case MSG_RENAME_CACHE_FILE :
                    if (msg.obj != null) {
                        LogStorageFacade.getInstance().renameCacheFile((ReportLogInfo)msg.obj);
                    }
                default:
                    break;

            }
        }
    }

    public int getDiskCacheSize(String appKey, int reportType) {

        // Runs on the caller's thread rather than through reportHandler.
        return reporterManager.getDiskCacheSize(appKey,reportType);


    }


}
