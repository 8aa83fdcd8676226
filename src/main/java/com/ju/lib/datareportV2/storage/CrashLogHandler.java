/*
 * Saves a crash log to its own file under the storage root and starts the report service.
 * reportCrashLog validates the info, then on the storage executor writes the first log map as JSON
 * to a new timestamp-named file and starts the service. If saving fails, it instead builds an
 * upload task through the reporter manager and runs it at once. checkStartService starts the
 * service from a worker thread only when the crash folder has entries. Each service start passes
 * the configured release app keys when there are any.
 */
package com.ju.lib.datareportV2.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ju.lib.datareportV2.api.IReportConfig;
import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.converter.BaseConverter;
import com.ju.lib.datareportV2.converter.MapToJsonStrConverter;
import com.ju.lib.datareportV2.upload.ReportLogInfoUploadTask;
import com.ju.lib.datareportV2.upload.ReportService;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;
import com.ju.lib.utils.thread.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class CrashLogHandler {
    public static final String TAG = "CrashLogHandler";
    public static final String CrashLogDirName = "crashes";
    public static final String LOG_FILE_SUFFIX = ".log";
    /**
     * Bundle key under which release app keys are passed to the service as a string array.
     */
    public static final String ReleaseAppKeys = "appkeys";

    public static void reportCrashLog(final ReportLogInfo crashLogInfo, final Context context) {
        // Only the first log map is validated, because only that map is written to the crash file.
        if (crashLogInfo == null || !crashLogInfo.isOK()
                || !ReportUtils.isLogInfoMapOK(crashLogInfo.getLogInfoMaps().get(0))) {
            LogReportUtils.e(TAG, "reportCrashLog fail -> crashLogInfo =", crashLogInfo);
            return;
        }
        // The write runs as a pooled storage task on the storage executor, tagged with the crash
        // type and app key, so the caller's thread does no disk work.
        LogStorageFacade.getInstance().getExecutor().execute(ReusablePool.obtain(StorageTask.class)
                .setTaskType(StorageTask.TYPE_WRITE_CRASH_LOG)
                .setAppKey(crashLogInfo.getAppKey())
                .setTaskCallback(new ITaskCallback() {
                    @Override
                    public void run() {
                        // isOK is checked again when the task runs, and the log is dropped if it
                        // no longer passes.
                        if (!crashLogInfo.isOK()) {
                            LogReportUtils.e(TAG, " 2.0 crash log disable upload  ", crashLogInfo);
                            return;
                        }
                        if (writeCrashLog(crashLogInfo)) {
                            startReportService(context);
                        } else {
                            // With no saved file, the log is sent directly by a task built with no
                            // listener and run on this executor thread. A null task, meaning no
                            // reporter or no strategy, drops the log.
                            ReportLogInfoUploadTask<ReportLogInfo> reportLogInfoUploadTask = ((LogReporter) LogReporter.getInstance())
                                    .getReporterManager().buildReportTask(crashLogInfo, null);
                            if (reportLogInfoUploadTask != null) {
                                reportLogInfoUploadTask.run();
                            }
                        }
                    }
                }));
    }


    public static void checkStartService(final Context context) {
        LogReportUtils.d(TAG, "checkStartService() -> context =", context);
        if (context == null) {
            return;
        }
        // Listing runs on a pool thread, and the service starts only when the crash folder holds
        // at least one entry.
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                File crashLogDir = getCrashLogDir();
                if (!FileUtils.isFileDirExist(crashLogDir)) {
                    return;
                }
                File[] files = crashLogDir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                LogReportUtils.i(TAG, " has crash log, start looper. ");
                startReportService(context);
            }
        });
    }

    private static void startReportService(Context context) {
        Intent intent = new Intent(context, ReportService.class);
        IReportConfig reportConfig = LogReporter.getInstance().getReportConfig();
        LogReportUtils.i(TAG, "startReportService() -> reportConfig =", reportConfig);
        if (reportConfig != null) {
            Set<String> releaseAppKeys = reportConfig.getReleaseUrlAppKeys();
            LogReportUtils.i(TAG, "startReportService() -> releaseAppKeys =", releaseAppKeys);
            // Keys are attached only when the config exists and the set is non-empty; otherwise
            // the intent has no extras.
            if (releaseAppKeys != null && !releaseAppKeys.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putStringArray(ReleaseAppKeys, releaseAppKeys.toArray(new String[0]));
                intent.putExtras(bundle);
            }
        }
        context.startService(intent);
    }

    public static File getCrashLogDir() {
        // Returns null when the storage root is missing. The crashes folder is created on demand
        // and a failed creation is only logged, so callers check the result again.
        File rootDir = LogStorageFacade.getInstance().getLogInfoRootDir();
        if (!FileUtils.isFileDirExist(rootDir)) {
            return null;
        }
        File crashLogDir = new File(rootDir, CrashLogDirName);
        if (!FileUtils.isFileDirExist(crashLogDir)) {
            boolean isCreateDirSuccess = FileUtils.createNewFileDir(crashLogDir);
            LogReportUtils.i(TAG, " create CrashLogDir success: ", isCreateDirSuccess);
        }
        return crashLogDir;
    }

    //维护一份本地的crash日志文件
    private static boolean writeCrashLog(ReportLogInfo crashLogInfo) {
        File crashLogDir = getCrashLogDir();
        if (!FileUtils.isFileDirExist(crashLogDir)) {
            return false;
        }
        try {
            // Files are named by the current time in milliseconds plus .log, for example
            // 1234567890123.log.
            File crashLogFile = new File(crashLogDir, System.currentTimeMillis() + LOG_FILE_SUFFIX);
            if (!crashLogFile.exists()) {
                boolean isCreateFileSuccess = crashLogFile.createNewFile();
                LogReportUtils.d(TAG," createNewFile ",isCreateFileSuccess);
            }
            // Only the first log map is converted to JSON, so later maps are not saved.
            BaseConverter<Map<String, String>, String> mapToJsonStrConverter = MapToJsonStrConverter.create(crashLogInfo.getLogInfoMaps().get(0));
            String jsonStr = mapToJsonStrConverter.convert();
            boolean isSuccess = FileUtils.writeStringToFile(jsonStr, crashLogFile, false);
            if (isSuccess) {
                LogReportUtils.i(TAG, " save crash log success! ", crashLogInfo);
                // On success the info records the file's absolute path, linking it to its crash
                // file.
                crashLogInfo.filePath = crashLogFile.getAbsolutePath();
            } else {
                LogReportUtils.e(TAG, " save crash log failed! ", crashLogInfo);
            }
            return isSuccess;
        } catch (IOException e) {
            LogReportUtils.e(TAG, " writeCrashLog failed: ", e.getMessage());
            return false;
        }
    }
}
