/*
 * Android Service that uploads crash logs left on disk, on its own background HandlerThread.
 * onStartCommand records any release app keys from the intent, registers an OfflineLogProcessor
 * and posts MSG_WORK. The handler drops duplicate pending MSG_WORK messages, runs reportCrashLog,
 * then stops the service unless another start arrived during the pass. reportCrashLog turns each
 * valid crash file into a ReportLogInfo, polls for an upload task until the strategy time budget
 * runs out, and runs the task on the worker thread. The offline listener deletes a file once it
 * has uploaded successfully.
 */
package com.ju.lib.datareportV2.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.converter.JsonStrToMapConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.reporter.ReporterManager;
import com.ju.lib.datareportV2.storage.CrashLogHandler;
import com.ju.lib.datareportV2.storage.LogStorageFacade;
import com.ju.lib.datareportV2.strategy.request.DiskStrategyRequest;
import com.ju.lib.datareportV2.util.SystemUtils;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;
import com.ju.lib.datareportV2.utils.thread.WaitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportService extends Service {
    /**
     * Taken from the LogReporter singleton in onCreate; it builds an upload task for each crash
     * file.
     */
    private ReporterManager reporterManager;
    private static final String TAG = "ReportServiceV2";

    /**
     * Milliseconds (20 000) to wait for a task to be built, counted from the start of a whole
     * reportCrashLog pass, not for each file.
     */
    public static final long GET_STRATEGY_OVER_TIME = 20 * 1000;

    private HandlerThread mThread;
    private Handler       mWorkHandler;
    /**
     * Filled on the main thread by onStartCommand and read on the worker thread by reportCrashLog,
     * hence synchronized. A key in this set is uploaded even when its strategy turns uploading
     * off.
     */
    private Set<String> appKeySet = Collections.synchronizedSet(new HashSet<String>());
    static final int MSG_WORK = 1;

    /**
     * On success the source file at filePath is deleted; on failure it is only logged, so the file
     * stays and is tried again on a later pass.
     */
    IUploadListener getOfflineUploadListener() {
        return new IUploadListener<ReportLogInfo>() {
            @Override
            public void onUploadSuccess(final ReportLogInfo uploadData) {
                LogReportUtils.i(TAG, " upload crash log success ", uploadData);
                if (null != uploadData && !TextUtils.isEmpty(uploadData.filePath)) {
                    FileUtils.deleteFile(new File(uploadData.filePath));
                }
            }

            @Override
            public void onUploadFail(int errorCode, final ReportLogInfo uploadData) {
                LogReportUtils.i(TAG, " upload crash log failed errorCode: ", errorCode, ", ", uploadData);
            }
        };
    }

    private void reportCrashLog() {
        // Read once per pass, so every file shares the one GET_STRATEGY_OVER_TIME budget.
        long time = SystemClock.elapsedRealtime();
        File crashDir = CrashLogHandler.getCrashLogDir();
        if (!FileUtils.isFileDirExist(crashDir)) {
            return;
        }


        File[] files = crashDir.listFiles();
        if (null == files || 0 == files.length) {
            return ;
        }

        LogReportUtils.d(TAG, "reportCrashLog() start...");
        for (File file : files) {
            // Any entry without the crash log suffix is deleted, not just skipped.
            if (!file.getAbsolutePath().endsWith(CrashLogHandler.LOG_FILE_SUFFIX)) {
                FileUtils.deleteFile(file);
                continue;
            }

            /* 是：reportLogInfoUploadTask对象  否: null */
            ReportLogInfoUploadTask<ReportLogInfo> reportLogInfoUploadTask = null;

            String logStr = FileUtils.readString(file);
            Map<String, String> oneLog =
                    JsonStrToMapConverter
                            .create(logStr)
                            .convert();
            boolean isLogInfoMapOK = ReportUtils.isLogInfoMapOK(oneLog);
            LogReportUtils.d(TAG, "reportCrashLog()", "->", "isLogInfoMapOK =", isLogInfoMapOK, ", logStr =", logStr);
            // A file that does not parse into a usable log map is deleted so it is not read again
            // on every pass.
            if (!isLogInfoMapOK) {
                LogReportUtils.i(TAG, " crash disk log not ok: ", file.getAbsolutePath(), ", ", oneLog);
                FileUtils.deleteFile(file);
                continue;
            }

            List<Map<String, String>> oneLogs = new ArrayList<Map<String, String>>(1);
            oneLogs.add(oneLog);
            // Crash logs go out at the top level, marked offline with no retries; filePath is set
            // afterwards so the offline listener knows which file to delete.
            ReportLogInfo info = new ReportLogInfo.Builder()
                    .appKey(oneLog.get(AbsLogInfo.APP_KEY))
                    .level(IUploadLevel.MAX_LEVEL)
                    .isOnline(false)
                    .retryTimes(0)
                    .logInfoMaps(oneLogs)
                    .build();
            info.filePath = file.getAbsolutePath();

            // Asks storage to load the saved strategy for this app key, then polls buildReportTask
            // every 500 ms while it returns null. For a file reached 18 s into the pass, the
            // checks at 18, 18.5, 19 and 19.5 s each wait and retry, and the check at 20 s breaks
            // out. Files reached after 20 s get one try only.
            LogStorageFacade.getInstance().readStrategy(new DiskStrategyRequest.Builder().appKey(info.getAppKey()).build());
            reportLogInfoUploadTask = reporterManager.buildReportTask(info, getOfflineUploadListener());
            while (null == reportLogInfoUploadTask) {
                if (SystemClock.elapsedRealtime() - time <  GET_STRATEGY_OVER_TIME) {
                    WaitUtils.waitMills(500);
                    reportLogInfoUploadTask = reporterManager.buildReportTask(info, getOfflineUploadListener());
                    continue;
                }

                break;
            }

            // If no task could be built, the file is neither uploaded nor deleted and stays for a
            // later start.
            if (null != reportLogInfoUploadTask) {
                // The task runs on this worker thread, so files upload one after another. A log
                // that fails isOK, or whose key is not in appKeySet and whose strategy turns
                // uploading off, is deleted.
                if (info.isOK() && (appKeySet.contains(info.getAppKey()) || reportLogInfoUploadTask.getReportStrategy().isUploadEnable())) {
                    reportLogInfoUploadTask.run();
                } else {
                    LogReportUtils.e(TAG, " 2.0 looper crash log disable upload  ", logStr);
                    FileUtils.deleteFile(file);
                }
            }
        }
    }

    private Handler.Callback mWorkCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_WORK) {
                // Clears start requests queued before this pass, since one pass already covers
                // every file.
                mWorkHandler.removeMessages(MSG_WORK);
                reportCrashLog();
                // A MSG_WORK posted during the pass leads to another pass instead of stopping the
                // service.
                if (!mWorkHandler.hasMessages(MSG_WORK)) {
                    LogReportUtils.i(TAG, "stop service! ");
                    stopSelf();
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogReportUtils.i(TAG, "ReportService onCreate");
        // Background-priority thread for all crash uploads; onDestroy quits its looper.
        mThread  = new HandlerThread("REPORT", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();

        mWorkHandler = new Handler(mThread.getLooper(), mWorkCallback);
        reporterManager = ((LogReporter)LogReporter.getInstance()).getReporterManager();
    }

    @Override
    public void onDestroy() {
        LogReportUtils.i(TAG, "ReportService onDestroy");
        mThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            String[] releaseAppKeys = bundle.getStringArray(CrashLogHandler.ReleaseAppKeys);
            LogReportUtils.i(TAG, " releaseAppKeys: ", releaseAppKeys);
            if (null != releaseAppKeys && releaseAppKeys.length > 0) {
                appKeySet.addAll(Arrays.asList(releaseAppKeys));
                // Each start that carries release keys registers a new OfflineLogProcessor with
                // EventCenter.
                IOfflineLogProcessor processor = new OfflineLogProcessor();
                processor.init(reporterManager, SystemUtils.isMainProcess(this));
                EventCenter.getInstance().register(processor);
            }
        }
        // Posted after the keys are added to appKeySet, so the pass this message starts already
        // sees them.
        mWorkHandler.obtainMessage(MSG_WORK).sendToTarget();
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if
        // its process is killed before stopSelf.
        return START_REDELIVER_INTENT;

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }
}
