/*
 * Routes report log info to the inner reporter chosen from the report type of its first event
 * code. It handles both online reporting and upload tasks built from disk-cached logs. It also
 * keeps per-type white lists current from strategy responses. On each strategy update the manager
 * first rebuilds the report-type-to-white-list map, then gives every known reporter the response
 * and its own white list. All online reports share one static listener, which, by error code,
 * writes the log to storage, deletes its file, or only logs the loss. The factory can be replaced
 * at any time, and a null replacement is ignored.
 */
package com.ju.lib.datareportV2.reporter;

import android.util.SparseArray;

import com.zalmevik.datareport.apt_annotation.InnerReporterUtils;
import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.storage.LogStorageFacade;
import com.ju.lib.datareportV2.strategy.IStrategyObjListener;
import com.ju.lib.datareportV2.strategy.response.DotExcTag;
import com.ju.lib.datareportV2.strategy.response.ReportStrategy;
import com.ju.lib.datareportV2.strategy.response.StrategyResponse;
import com.ju.lib.datareportV2.strategy.response.StrategyResponseObj;
import com.ju.lib.datareportV2.upload.IUploadListener;
import com.ju.lib.datareportV2.upload.ReportLogInfoUploadTask;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * desc: 上报管理器 ,管理 ReporterFactory
 */
public class ReporterManager implements IStrategyObjListener {
    static final String TAG = "ReporterManager";
    private final OnlineUploadListener onlineUploadListener;
    private IReporterFactory reporterFactory;
    /**
     * Created on the first strategy update with a capacity equal to the number of report types,
     * and cleared on each later update. Each value holds the event codes whose exception tag has
     * OK status.
     */
    private SparseArray<Set<String>> reportTypeToWhiteListMap;//根据上报类别键值取得对应的白名单的键值

    public ReporterManager() {
        // The manager registers itself as an event listener as soon as it is built, and the
        // default factory can later be replaced through setReporterFactory.
        EventCenter.getInstance().register(this);
        reporterFactory = new ReporterFactory();
        onlineUploadListener = new OnlineUploadListener();
    }

    private Set<Integer> getReportTypes() {
        Set<Integer> reportTypes;
        try {
            // If this lookup throws IllegalAccessException, an empty set is returned instead, so a
            // strategy update then reaches no reporter.
            reportTypes = InnerReporterUtils.getReportTypes();
        } catch (IllegalAccessException e) {
            reportTypes = Collections.emptySet();
            LogReportUtils.e(TAG,"getReportTypes() fail -> IllegalAccessException =",e);
        }
        return reportTypes;
    }

    public void setReporterFactory(IReporterFactory iReporterFactory) {
        // A null argument is ignored, so the previous factory, at first the default
        // ReporterFactory, stays in use.
        if (iReporterFactory != null) {
            reporterFactory = iReporterFactory;
        }
    }

    public void reportOnline(ReportLogInfo reportLogInfo) {
        if (reportLogInfo == null) {
            LogReportUtils.e(TAG, "*** illegal_state ***", "reportOnline() fail", "->", "reportLogInfo == null");
            return;
        }
        // If no reporter matches the first event code, the call only logs. Otherwise the chosen
        // reporter reports the info and the shared online listener handles the outcome.
        BaseInnerReporter baseInnerReporter = getInnerReporter(reportLogInfo.getLogInfoMaps());
        if (baseInnerReporter == null) {
            LogReportUtils.e(TAG, "*** illegal_state ***", "reportOnline() fail", "->", "no matched reporter", ",reportLogInfo =", reportLogInfo);
            return;
        }
        LogReportUtils.e(TAG, "reportOnline() start", "->", "reportLogInfo =", reportLogInfo);
        baseInnerReporter.report(reportLogInfo, onlineUploadListener);
    }

    /**
     * Returns null in three cases: null info, no reporter for the first event code, or no strategy
     * for the info's app key. Only the last case tells the listener, with NO_STRATEGY, and only
     * when the listener is non-null.
     */
    public ReportLogInfoUploadTask<ReportLogInfo> buildReportTask(ReportLogInfo diskLogInfo, IUploadListener uploadListener) {
        if (diskLogInfo == null) {
            LogReportUtils.e(TAG, "buildReportTask()", "->", "diskLogInfo == null");
            return null;
        }
        BaseInnerReporter innerReporter = getInnerReporter(diskLogInfo.getLogInfoMaps());
        if (innerReporter == null) {
            LogReportUtils.e(TAG, "buildReportTask()", "->", "innerReporter == null");
            return null;
        }
        ReportStrategy reportStrategy = innerReporter.getReportStrategy(diskLogInfo.getAppKey());
        LogReportUtils.e(TAG, "buildReportTask()", "->", "reportStrategy =", reportStrategy, ",uploadListener=", uploadListener);
        if (reportStrategy == null) {
            if (uploadListener != null) {
                uploadListener.onUploadFail(IUploadListener.NO_STRATEGY, diskLogInfo);
            }
            return null;
        }
        // The info's maps are replaced by the white-list-filtered ones before the task is created,
        // so the passed object itself changes and the task carries only entries allowed by the
        // strategy's white tags.
        diskLogInfo.updateLogInfoMaps(innerReporter.whiteListFiltering(diskLogInfo.getLogInfoMaps(), reportStrategy.getWhiteTags()));
        return new ReportLogInfoUploadTask<ReportLogInfo>(diskLogInfo, reportStrategy, uploadListener);
    }

    private BaseInnerReporter getInnerReporter(List<Map<String, String>> logInfoMaps) {
        if (NullUtils.isCollectionEmpty(logInfoMaps)) {
            LogReportUtils.e(TAG, "getInnerReporter() fail", "->", "logInfoMaps empty!");
            return null;
        }
        // Only the first map decides the reporter: its event code becomes a report type that is
        // looked up in the factory. A batch mixing types therefore goes to the reporter of the
        // first entry's type.
        Map<String, String> logInfoMap = logInfoMaps.get(0);
        if (!ReportUtils.isLogInfoMapOK(logInfoMap)) {
            LogReportUtils.e(TAG, "getInnerReporter() fail", "->", "logInfoMap error!");
            return null;
        }
        String eventCode = logInfoMap.get(AbsLogInfo.EVENT_CODE);
        int reportType = InnerReporterUtils.getReportType(eventCode);
        return reporterFactory.getReporter(reportType);
    }

    /**
     * 提取白名单,并保存在 reportTypeToWhiteListMap 中
     *
     * @param strategyResponseObj
     */
    private void extractWhiteList(StrategyResponseObj strategyResponseObj, Set<Integer> reportTypes) {
        if (reportTypeToWhiteListMap == null) {
            reportTypeToWhiteListMap = new SparseArray<>(reportTypes.size());
        } else {
            // The map is cleared before any null or empty check. An update with no usable response
            // therefore leaves every report type without a white list.
            reportTypeToWhiteListMap.clear();
        }
        if (strategyResponseObj == null) {
            return;
        }
        if (NullUtils.isCollectionEmpty(reportTypes)) {
            LogReportUtils.e(TAG, "extractWhiteList() fail", "->", "empty reportTypes!");
            return;
        }
        StrategyResponse strategyResponse = strategyResponseObj.getStrategyResponse();
        if (strategyResponse == null) {
            return;
        }
        Set<String> whiteSet;
        for (DotExcTag dotExcTag : strategyResponse.getDotExcTags()) {
            int reportType = InnerReporterUtils.getReportType(dotExcTag.getEventCode());
            // Tags whose event code maps to a type outside reportTypes are skipped, and only tags
            // with OK status are added. For example, two OK tags of type 3 and one failed tag give
            // type 3 a set of two event codes.
            if (reportTypes.contains(reportType)) {
                if (dotExcTag.isStatusOK()) {
                    // The set for a type is created the first time an OK tag of that type appears.
                    whiteSet = reportTypeToWhiteListMap.get(reportType);
                    if (whiteSet == null) {
                        whiteSet = new HashSet<>();
                        reportTypeToWhiteListMap.put(reportType, whiteSet);
                    }
                    whiteSet.add(dotExcTag.getEventCode());
                }
            }
        }
    }

    public int getDiskCacheSize(String appKey, int reportType) {
        BaseInnerReporter reporter = reporterFactory.getReporter(reportType);
        if (reporter == null) {
            // A return of -1 marks a report type with no reporter. Otherwise the reporter's own
            // disk cache size for the app key is returned.
            return -1;
        }
        return reporter.getDiskCacheSize(appKey);
    }


    @Override
    public void onStrategyResponseObjUpdate(StrategyResponseObj strategyResponseObj) {
        if (strategyResponseObj == null) {
            LogReportUtils.e(TAG, "*** illegal_state ***", "onStrategyResponseObjUpdate()", "->", "strategyResponseObj == null");
            return;
        }
        Set<Integer> reportTypes = getReportTypes();
        LogReportUtils.e(TAG, "onStrategyResponseObjUpdate() -> reportTypes =", reportTypes, "->", "reportTypes.size() = "
                , reportTypes != null ? reportTypes.size() : 0);
        // The white list has to be rebuilt before the loop, because each reporter gets its entry
        // from reportTypeToWhiteListMap. A type with no OK tags gets null.
        extractWhiteList(strategyResponseObj, reportTypes);
        BaseInnerReporter baseInnerReporter;
        for (Integer reportType : reportTypes) {
            baseInnerReporter = reporterFactory.getReporter(reportType);
            LogReportUtils.e(TAG, "onStrategyResponseObjUpdate()", "->", "baseInnerReporter =", baseInnerReporter);
            if (baseInnerReporter != null) {
                baseInnerReporter.handleStrategyResponseObj(strategyResponseObj, reportTypeToWhiteListMap.get(reportType));
            }
        }
        LogReportUtils.e(TAG, "onStrategyResponseObjUpdate()", "->"
                , "strategyResponseObj.getSource() =", LogStringUtils.getStrategySource(strategyResponseObj.getSource())
                , ",strategyResponseObj.getAppKey() =", strategyResponseObj.getAppKey());
    }

    /**
     * 在线上报的监听器
     */
    private static class OnlineUploadListener implements IUploadListener<ReportLogInfo> {
        @Override
        public void onUploadSuccess(ReportLogInfo reportLogInfo) {
            LogReportUtils.d(TAG, "*** seqId ***", "reportOnline() success", "->", "reportLogInfo =", reportLogInfo);
        }

        @Override
        public void onUploadFail(@ErrorCode int errorCode, ReportLogInfo reportLogInfo) {
            LogReportUtils.e(TAG, "*** seqId ***", "reportOnline() fail", "->", "errorCode =", LogStringUtils.getErrorCodeStr(errorCode), "->", "reportLogInfo =", reportLogInfo);
            switch (errorCode) {
                // These codes are treated as recoverable, so the log is written to storage to be
                // sent later.
                case NO_STRATEGY:
                case NETWORK_ERROR:
                case UPLOAD_OVERLOADED:
                case UPLOAD_OFFLINE:
                    LogStorageFacade.getInstance().writeLogInfo(reportLogInfo);
                    break;
                // These codes mean the log will not be sent. Its backing file is deleted when it
                // has a path, the log is dropped, and a failed delete is only logged.
                case REPORT_LOG_INFO_ERROR:
                case UPLOAD_LOG_INFO_ERROR:
                case MAIN_SWITCH_OFF:
                case UPLOAD_SWITCH_OFF:
                case WHITE_LIST_FILTER:
                case GSON_ERROR:
                    try {
                        if (reportLogInfo != null && NullUtils.isNotEmpty(reportLogInfo.filePath)) {
                            FileUtils.deleteFile(new File(reportLogInfo.filePath));
                        }
                    } catch (Exception e) {
                        LogReportUtils.e(TAG, "reportOnline() fail", "->", "delete file fail", e);
                    }
                    LogReportUtils.d(TAG, "reportOnline() fail", "->", "discard the logInfo!");
                    break;
                // Retries are used up, so the log is dropped without being stored and without
                // deleting its file.
                case UPLOAD_OVERTIME:
                    LogReportUtils.e(TAG, "*** seqId ***", "reportOnline() fail", "->", "try so many times but fail still", "->"
                            , "discarded reportLogInfo =", reportLogInfo);
                    break;
                // Codes not listed above are only written to the error log; the info is neither
                // stored nor deleted.
                default:
                    LogReportUtils.writeErrorLog(TAG, "*** illegal_state ***", "reportOnline() fail", "->", "unknown errorCode =", LogStringUtils.getErrorCodeStr(errorCode));
                    break;
            }
        }
    }
}
