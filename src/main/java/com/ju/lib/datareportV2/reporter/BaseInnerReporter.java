/*
 * Base for reporters that each serve one report type, taken from the @InnerReporter annotation on
 * the concrete class. Strategy responses arrive through handleStrategyResponseObj, which has the
 * subclass build a ReportStrategy and caches it per appKey. report later looks that strategy up to
 * decide what happens to a log. It rejects invalid, over-retried or strategy-less logs, and lets
 * the green channel skip the switch, white-list and offline checks. Those checks apply only to the
 * first attempt of an online log, and while UploadManager is busy the log fails with
 * UPLOAD_OVERLOADED. Every outcome other than enqueuing an upload task goes through the listener's
 * onUploadFail.
 */
package com.ju.lib.datareportV2.reporter;

import com.zalmevik.datareport.apt_annotation.InnerReporter;
import com.zalmevik.datareport.apt_annotation.ReporterType;
import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.strategy.response.ReportStrategy;
import com.ju.lib.datareportV2.strategy.response.StrategyResponse;
import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.upload.IUploadListener;
import com.ju.lib.datareportV2.upload.ReportLogInfoUploadTask;
import com.ju.lib.datareportV2.upload.UploadManager;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseInnerReporter implements IReportType, IInnerReporter {
    /**
     * Uses the runtime subclass name, so logs show which concrete reporter wrote them.
     */
    private final String TAG = getClass().getSimpleName();

    /// description appKey -> ReportStrategy
    private final Map<String, ReportStrategy> reportStrategyMap;

    /**
     * Fixed at construction from the class annotation and returned by getReportType.
     */
    private final int reportType;

    protected BaseInnerReporter() {
        this.reportStrategyMap = new HashMap<>();

        {
            // getAnnotation only sees annotations kept at runtime, and without one the type falls
            // back to ReporterType.DEFAULT. BusinessInnerReporter, for example, gets 2.
            final InnerReporter annotation = this.getClass().getAnnotation(InnerReporter.class);
            this.reportType = annotation != null
                    ? annotation.type()
                    : ReporterType.DEFAULT;
        }
    }

    @Override
    public final int getReportType() {
        return this.reportType;
    }

    /**
     * Invalid responses are logged and ignored, leaving any earlier strategy for that appKey in
     * place. A valid response replaces the cached strategy only when the subclass returns one
     * whose isStrategyResponseObjOK is true. whiteTags is handed to the subclass to store in the
     * strategy.
     */
    final void handleStrategyResponseObj(final StrategyResponseObj strategyResponseObj,
                                         final Set<String> whiteTags) {
        if (!ReportUtils.isOK(strategyResponseObj)) {
            // The object may be null on this path, so the app key is read only when the object is
            // present.
            LogReportUtils.e(TAG, "handleStrategyResponseObj() fail",
                    "->", "strategyResponseObj error!",
                    "->", "appkey =", strategyResponseObj != null
                            ? strategyResponseObj.getAppKey()
                            : "");
            return;
        }

        final String appKey = strategyResponseObj.getAppKey();
        final ReportStrategy strategy = extractReportStrategy(strategyResponseObj
                .getStrategyResponse(), whiteTags);
        final boolean isUpdateSuccess = strategy != null
                && strategy.isStrategyResponseObjOK();
        LogReportUtils.e(TAG, "handleStrategyResponseObj() success",
                "appKey =", appKey,
                "isUpdateSuccess =", isUpdateSuccess);
        if (isUpdateSuccess) {
            this.reportStrategyMap.put(appKey, strategy);
        }
    }

    /**
     * Returns null until a valid response has been handled for appKey.
     */
    public ReportStrategy getReportStrategy(final String appKey) {
        LogReportUtils.e(TAG, "getReportStrategy() appKey =", appKey, ",reportStrategyMap =",
                this.reportStrategyMap);
        return this.reportStrategyMap.get(appKey);
    }

    /**
     * Subclasses pick their own type's status, address, duration and file size from the shared
     * response.
     */
    protected abstract ReportStrategy extractReportStrategy(final StrategyResponse strategyResponse,
                                                            final Set<String> whiteTags);

    /// description 开始上报各端数据
    @Override
    public <T extends ReportLogInfo> void report(final T reportRecInfo,
            final IUploadListener<T> listener) {
        // listener must not be null, since every rejection calls it. The checks run in a fixed
        // order: validity, retry limit, then a strategy for the log's appKey.
        if (!ReportUtils.isOK(reportRecInfo)) {
            listener.onUploadFail(IUploadListener.REPORT_LOG_INFO_ERROR, reportRecInfo);
            return;
        }

        // A log already retried MAX_RETRY_TIMES times or more fails with UPLOAD_OVERTIME instead
        // of being sent again.
        if (reportRecInfo.getRetryTimes() >= ReportLogInfo.MAX_RETRY_TIMES) {
            listener.onUploadFail(IUploadListener.UPLOAD_OVERTIME, reportRecInfo);
            return;
        }

        final ReportStrategy strategy = this.reportStrategyMap.get(reportRecInfo.getAppKey());
        if (strategy == null) {
            listener.onUploadFail(IUploadListener.NO_STRATEGY, reportRecInfo);
            return;
        }

        // -------------------------------------- 满足绿色通道的 ------------------------------------
        // 绿色通道不做 on off、白名单、离线上报的过滤
        final boolean greenChannelEnable = LogReportUtils.isGreenChannelEnable();
        LogReportUtils.d(TAG, "report()", "->", "isGreenChannel =",
                greenChannelEnable);
        if (greenChannelEnable) {
            LogReportUtils.writeLog(TAG, "*** seqId ***",
                    "report() by green channel", "->",
                    "trigger uploading", "->",
                    "seqIdStr =", LogStringUtils.getSeqIdString(reportRecInfo),
                    ",reportUrl =", strategy.getReportUrl()
            );
            // 上传忙时，直接回调失败
            if (UploadManager.getInstance().isBusy()) {
                listener.onUploadFail(IUploadListener.UPLOAD_OVERLOADED,
                        reportRecInfo);
                return;
            }

            startUpload(reportRecInfo, strategy, listener);
            return;
        }

        // -------------------------------------- 满足普通通道的 ------------------------------------
        // 仅在线日志的第一次上报才判断 on、off，重试的上报是不会判断的
        if (reportRecInfo.isOnline() && reportRecInfo.getRetryTimes() == 0
                && isOnlineReportDisable(reportRecInfo, listener, strategy)) {
            return;
        }

        // 上传忙时，直接回调失败
        if (UploadManager.getInstance().isBusy()) {
            listener.onUploadFail(IUploadListener.UPLOAD_OVERLOADED,
                    reportRecInfo);
            return;
        }

        LogReportUtils.writeLog(TAG, "*** seqId ***",
                "report() by normal", "->",
                "trigger uploading", "->",
                "reportLogInfo =", reportRecInfo,
                ",reportUrl =", strategy.getReportUrl()
        );
        startUpload(reportRecInfo, strategy, listener);
    }

    /**
     * 上报开关是否关闭，或者日志被过滤掉（仅用于在线实时上报）
     */
    private <T extends ReportLogInfo> boolean isOnlineReportDisable(T reportRecInfo,
                                                                    IUploadListener<T> listener,
                                                                    ReportStrategy strategy) {
        // Returns true after notifying listener of the reason. The order is main switch, then
        // white list, then offline mode. A surviving white-list result replaces the log's maps
        // before the offline check, so a log failed as offline already holds the filtered list.
        LogReportUtils.writeLog(TAG, "report() first time",
                "->", "seqIdStr =", LogStringUtils.getSeqIdString(reportRecInfo));
        if (strategy.isOff()) {
            listener.onUploadFail(IUploadListener.MAIN_SWITCH_OFF, reportRecInfo);
            return true;
        }

        // 白名单过滤
        final List<Map<String, String>> filterLogInfoMapList =
                this.whiteListFiltering(
                        reportRecInfo.getLogInfoMaps(), strategy.getWhiteTags()
                );
        if (NullUtils.isCollectionEmpty(filterLogInfoMapList)) {
            listener.onUploadFail(IUploadListener.WHITE_LIST_FILTER, reportRecInfo);
            return true;
        }
        reportRecInfo.updateLogInfoMaps(filterLogInfoMapList);

        // 实时上报，不支持 offline report
        if (isOfflineReport(strategy)) {
            listener.onUploadFail(IUploadListener.UPLOAD_OFFLINE, reportRecInfo);
            return true;
        }
        return false;
    }

    /// description 加入上传队列
    private <T extends ReportLogInfo> void startUpload(final T reportRecInfo,
                                                       final ReportStrategy strategy,
                                                       final IUploadListener<T> listener) {
        // The task bundles the log, strategy and listener; the upload itself and its callbacks are
        // left to UploadManager.
        UploadManager.getInstance()
                .enqueue(new ReportLogInfoUploadTask<>(reportRecInfo, strategy, listener));
    }
    private boolean isOfflineReport(final ReportStrategy strategy) {
        // A duration or file size above 1 marks the strategy as offline. Duration 60 gives true,
        // while duration 1 with file size 0 gives false.
        return strategy.getDuration() > 1 || strategy.getFileSize() > 1;
    }

    /**
     * Keeps, in input order, each map that passes ReportUtils.isLogInfoMapOK and whose
     * AbsLogInfo.EVENT_CODE value is in whiteTags. Maps with codes A, B and C against whiteTags
     * {A, C} leave two. An empty list or empty white list returns Collections.emptyList(), which
     * is immutable, so callers must not add to it.
     */
    public List<Map<String, String>> whiteListFiltering(final List<Map<String, String>> logInfoMapList,
                                                        final Set<String> whiteTags) {
        if (NullUtils.isCollectionEmpty(logInfoMapList)) {
            LogReportUtils.writeLog(TAG, "whiteListFiltering() fail",
                    "->",
                    "empty logInfoMaps!");
            return Collections.emptyList();
        }

        if (NullUtils.isCollectionEmpty(whiteTags)) {
            LogReportUtils.writeLog(TAG, "whiteListFiltering() fail",
                    "->",
                    "empty whiteTags!");
            return Collections.emptyList();
        }

        // 根据白名单，筛选要上传的 logInfoMap
        final List<Map<String, String>> filterLogInfoMapList = new ArrayList<>(logInfoMapList.size());
        for (final Map<String, String> logInfoMap : logInfoMapList) {
            final boolean logInfoMapOK = ReportUtils.isLogInfoMapOK(logInfoMap);
            final boolean tagInWhiteList = whiteTags.contains(logInfoMap.get(
                    AbsLogInfo.EVENT_CODE));
            if (!logInfoMapOK || !tagInWhiteList) {
                LogReportUtils.writeLog(TAG, "whiteListFiltering()",
                        "->", "logInfoMap is in blackList",
                        "->", "logInfoMap =", logInfoMap
                );
                continue;
            }
            filterLogInfoMapList.add(logInfoMap);
        }
        return filterLogInfoMapList;
    }

    /// description 磁盘上报阈值
    public int getDiskCacheSize(final String appKey) {
        // Returns the strategy's file size, or -1 when no strategy is cached for appKey.
        final ReportStrategy strategy = this.reportStrategyMap.get(appKey);
        return strategy != null
                ? strategy.getFileSize()
                : -1;
    }

    @Override
    public String toString() {
        return TAG + " -> reportType = " + reportType;
    }
}
