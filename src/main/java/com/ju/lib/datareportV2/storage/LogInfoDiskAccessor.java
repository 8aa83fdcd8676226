/*
 * Stores report log entries on disk through tasks queued on an IExecutor. A write task turns the
 * entry's maps into JSON lines and appends them to a temp.cache file in a root/appKey/scene
 * directory. Before each append, that file is renamed to a timestamped .log file if it is too old
 * or too large. renameCacheFile queues a separate task that renames the file once it has sat idle
 * too long. Each renamed .log file is recorded as a LogFileInfo and handed to the offline
 * processor, or held in cachedFileLogInfo until one is set. Listeners are notified through
 * EventCenter.
 */
package com.ju.lib.datareportV2.storage;

import android.text.TextUtils;

import com.zalmevik.datareport.apt_annotation.InnerReporterUtils;
import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.converter.MapToJsonStrConverter;
import com.ju.lib.datareportV2.upload.IOfflineLogProcessor;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Log statistical data reading and writing tool program
 */
class LogInfoDiskAccessor implements ILogInfoDiskAccessor {
    private static final String LOG_FILE_SUFFIX = ".log";

    /**
     * Fallback size in bytes (20480), used when the configured per-scene size is out of range.
     */
    static final long DEFAULT_CACHE_SIZE = 20 * 1024; //20 KB
    /**
     * Upper bound that getDiskCacheSize compares against the configured value, which it reads in
     * KB.
     */
    private static final long MAX_CACHE_SIZE = 30 * 1024;

    static final String TAG = "LogInfoDiskAccessor";

    /**
     * Bounds used by getCacheTime to clamp the configured value: for example, 3000 ms becomes
     * 10000 ms and 600000 ms becomes 300000 ms.
     */
    private static final long MAX_CACHE_TIME = 5 * 60 * 1000; //5min
    private static final long MIN_CACHE_TIME = 10 * 1000; //10s

    /**
     * Name of the single active cache file in each appKey/scene directory. Rolled files get .log
     * names, so an exact-name lookup only ever finds the current one.
     */
    private static String CACHE_FILE_NAME = "temp.cache";
    private static final String CACHE_FILE_SUFFIX = ".cache";

    /**
     * The retry loop uses <=, so after the first attempt it tries suffixes _0 through _10, which
     * makes up to 12 rename attempts in all.
     */
    private static final int MAX_RENAME_COUNT = 10;

    private final IExecutor executor;
    /**
     * Holds renamed log files until an offline processor is set. The list also serves as the lock
     * that orders adding to it against draining it.
     */
    private List<ILogFileInfo> cachedFileLogInfo = new ArrayList<>();
    private volatile IOfflineLogProcessor offlineLogProcessor;

    /**
     * Log tool class for reading and writing data
     *
     * @param executor Log task executor, the execution location can be another thread
     */
    public LogInfoDiskAccessor(IExecutor executor) {
        if (executor == null) {
            throw new IllegalArgumentException("executor cannot be null!");
        }
        this.executor = executor;
    }

    /**
     * Serious problem
     * The cache file cannot be renamed for a long time if the rename times exceed the limit;
     * {@link LogInfoDiskAccessor#renameCacheToLogFile }
     */
    private synchronized File renameCacheToLogFile(File cacheFile, ReportLogInfo reportLogInfo, String method) {
        // A path that does not exist yet, such as a fresh temp.cache path, cannot be renamed; the
        // method returns null and the caller keeps its current file.
        if (!cacheFile.exists()) {
            return null;
        }
        File logFile;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        String logFileName = format.format(new Date());
        File logFileDir = cacheFile.getParentFile();
        logFile = new File(logFileDir, logFileName + LOG_FILE_SUFFIX);
        boolean renameSuccess = cacheFile.renameTo(logFile);
        int renameCount = 0;
        while (!renameSuccess && renameCount <= MAX_RENAME_COUNT) {
            logFile = new File(logFileDir, logFileName + "_" + renameCount + LOG_FILE_SUFFIX);
            renameSuccess = cacheFile.renameTo(logFile);
            renameCount++;
        }

        if (renameSuccess) {
            // Checking the processor and adding to the list under the same lock used by
            // setOfflineLogProcessor means a file cannot be added after the drain and then be left
            // behind.
            synchronized (cachedFileLogInfo) {
                ILogFileInfo logFileInfo = new LogFileInfo(logFile.getAbsolutePath(), logFile.lastModified(), reportLogInfo.getAppKey());
                if (offlineLogProcessor == null) {
                    cachedFileLogInfo.add(logFileInfo);
                } else {
                    offlineLogProcessor.enqueue(logFileInfo);
                }
            }
        }
        LogReportUtils.writeLog(TAG, "renameCacheToLogFile() for", method, "->", "rename", renameSuccess ? "success" : "fail", "->", "logFile =", logFile);
        // Returns null on failure, so callers neither switch to a new cache path nor fire
        // onLogInfoWriteSuccess.
        return renameSuccess ? logFile : null;
    }

    /**
     * Returns the existing temp.cache if it is present. Otherwise it returns a File for that path,
     * built by createNewCacheFile, which creates nothing on disk.
     */
    private File getCacheFile(File fileDir) {
        if (!FileUtils.isFileDirExist(fileDir)) {
            return createNewCacheFile(fileDir);
        }
        File[] listFiles = fileDir.listFiles();
        File targetFile = null;
        if (listFiles == null || listFiles.length == 0) {
            targetFile = createNewCacheFile(fileDir);
        } else {
            for (File file : listFiles) {
                if (CACHE_FILE_NAME.equals(file.getName())) {
                    targetFile = file;
                    break;
                }
            }
            if (targetFile == null) {
                targetFile = createNewCacheFile(fileDir);
            }
        }
        return targetFile;
    }

    /**
     * Finds the appKey from the directory's position under the root. For root R and directory
     * R/abc/2, the relative path is "abc/2" and the appKey is "abc". If no separator follows, or
     * it comes first, indexOf gives -1 or 0 and the appKey is "".
     */
    private long getCacheTime(File cacheFileDir) {
        long cacheTime;

        if (!FileUtils.isFileDirExist(cacheFileDir)) {
            cacheTime = MAX_CACHE_TIME;
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "->", "getCacheTime()", "->", "nonexistent cacheFileDir =", cacheFileDir);
            return cacheTime;
        }

        File logFileDir = LogStorageFacade.getInstance().getLogInfoRootDir();
        int logFileDirStartIndex = logFileDir.getAbsolutePath().length() + 1;
        String cacheFileDirPath = cacheFileDir.getAbsolutePath();
        // The directory is the root itself or lies outside it, so no appKey can be cut out; the
        // upper bound is used instead.
        if (logFileDirStartIndex >= cacheFileDirPath.length()) {
            cacheTime = MAX_CACHE_TIME;
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "->", "getCacheTime()", "->", "logFileDirStartIndex >= cacheFileDirPath.length()", "cacheFileDirPath =", cacheFileDirPath, "logFileDir =", logFileDir);
            return cacheTime;
        }

        String relativeDirPath = cacheFileDirPath.substring(logFileDirStartIndex);
        int separatorIndex = relativeDirPath.indexOf(File.separator);
        String appKey = relativeDirPath.substring(0, separatorIndex <= 0 ? 0 : separatorIndex);
        cacheTime = LogStorageFacade.getInstance().getCacheTime(appKey);
        // clamp the configured cache time into [MIN_CACHE_TIME, MAX_CACHE_TIME]
        if (cacheTime < MIN_CACHE_TIME) {
            cacheTime = MIN_CACHE_TIME;
        } else if (cacheTime > MAX_CACHE_TIME) {
            cacheTime = MAX_CACHE_TIME;
        }
        LogReportUtils.writeLog(TAG, "getCacheTime()", "->", "appKey =", appKey, "cacheTime =", cacheTime);
        return cacheTime;
    }

    /**
     * Only builds the path object. A null directory gives null, which writeLogInfoToDisk reports
     * as a write failure.
     */
    private File createNewCacheFile(File fileDir) {
        File tempFile = null;
        if (fileDir == null) {
            return tempFile;
        }

        tempFile = new File(fileDir, CACHE_FILE_NAME);

        return tempFile;
    }

    /**
     * Write log information data to disk
     *
     * @param reportLogInfo Log statistical information
     */
    @Override
    public void write(final ReportLogInfo reportLogInfo) {
        // Only queues the work. Disk access happens in writeLogInfoToDisk wherever the executor
        // runs the task, so write returns before anything is stored.
        executor.execute(ReusablePool.obtain(StorageTask.class)
                .setTaskType(StorageTask.TYPE_WRITE_LOG_INFO)
                .setAppKey(reportLogInfo.getAppKey())
                .setTaskCallback(new ITaskCallback() {
                    @Override
                    public void run() {
                        writeLogInfoToDisk(reportLogInfo);
                    }
                }));
    }

    /**
     * Write the log data to the cache file on disk
     *
     * @param reportLogInfo Log statistical information
     */
    private void writeLogInfoToDisk(ReportLogInfo reportLogInfo) {
        // An invalid entry, empty maps, or empty JSON are only logged. A missing directory, a
        // missing cache file or a failed append are also reported to IReportLogInfoWriterListener
        // with reportLogInfo.addRetryTimes().
        if (!ReportUtils.isOK(reportLogInfo)) {
            LogReportUtils.writeLog(TAG, "*** seqId ***", "writeLogInfoToDisk() fail", "->", "error reportLogInfo =", reportLogInfo);
            return;
        }

        List<Map<String, String>> logInfoMaps = reportLogInfo.getLogInfoMaps();
        if (NullUtils.isCollectionEmpty(logInfoMaps)) {
            LogReportUtils.writeLog(TAG, "*** seqId ***", "writeLogInfoToDisk() fail", "->", "empty logInfoMaps", "->", "reportLogInfo =", reportLogInfo);
            return;
        }

        Map<String, String> firstLogInfoMap = logInfoMaps.get(0);
        if (NullUtils.isMapEmpty(firstLogInfoMap)) {
            LogReportUtils.writeLog(TAG, "*** seqId ***", "writeLogInfoToDisk() fail", "->", "empty firstLogInfoMap", "->", "reportLogInfo =", reportLogInfo);
            return;
        }

        // appKey and scene are read from the first map only, and every map in the entry is written
        // to that one directory.
        String appKey = firstLogInfoMap.get(AbsLogInfo.APP_KEY);
        int scene = InnerReporterUtils.getReportType(firstLogInfoMap.get(AbsLogInfo.EVENT_CODE));
        File writeFileDir = getWritingFileDir(appKey, scene);
        if (!FileUtils.isFileDirExist(writeFileDir)) {
            String message = "writeFileDir create fail -> writeFileDir =" + (writeFileDir != null ? writeFileDir.getAbsolutePath() : "null");
            EventCenter.getInstance().getEventListener(IReportLogInfoWriterListener.class)
                    .onLogInfoWriteFail(
                            reportLogInfo.addRetryTimes(),
                            message);
            return;
        }
        String logInfoStr = assembleLogInfoStr(logInfoMaps);
        if (NullUtils.isEmpty(logInfoStr)) {
            LogReportUtils.writeErrorLog(TAG, "writeLogInfoToDisk() fail", "->", "empty logInfoSb!");
            return;
        }
        File targetCacheFile = getCacheFile(writeFileDir);
        if (targetCacheFile == null) {
            String message = "targetCacheFile == null -> reportLogInfo =" + (reportLogInfo != null ? reportLogInfo : "");
            EventCenter.getInstance().getEventListener(IReportLogInfoWriterListener.class)
                    .onLogInfoWriteFail(
                            reportLogInfo.addRetryTimes(),
                            message);
            return;
        }
        // The age check runs before the size check. After an age roll the new path does not exist
        // yet, so File.length() is 0 and no size roll follows. For a path that does not exist,
        // lastModified() is 0, so the age test passes, but the rename returns null and the path is
        // kept.
        long cacheTime = getCacheTime(writeFileDir);
        targetCacheFile = checkFileOvertime(targetCacheFile, cacheTime, reportLogInfo);
        targetCacheFile = checkFileOversize(targetCacheFile, getDiskCacheSize(appKey, scene), reportLogInfo);
        if (!FileUtils.isFileExist(targetCacheFile)) {
            targetCacheFile = createNewCacheFile(writeFileDir);
        }

        // The final true makes this an append to the current cache file.
        boolean success = FileUtils.writeStringToFile(logInfoStr, targetCacheFile, true);
        LogReportUtils.writeLog(TAG, "*** seqId ***", "writeLogInfoToDisk()", success ? "successfully" : "fail", "->", "reportLogInfo =", reportLogInfo);
        if (!success) {
            String message = "write fail -> reportLogInfo =" + (reportLogInfo != null ? reportLogInfo : "");
            EventCenter.getInstance().getEventListener(IReportLogInfoWriterListener.class)
                    .onLogInfoWriteFail(
                            reportLogInfo.addRetryTimes(),
                            message);
        } else if (targetCacheFile != null) {
            // Fired after every successful append, not only when a new file is started, with the
            // clamped cacheTime and the cache file path.
            EventCenter.getInstance().getEventListener(IReportLogInfoWriterListener.class)
                    .onCacheFileCreate(
                            cacheTime,
                            targetCacheFile.getAbsolutePath(),
                            reportLogInfo);
        }
    }

    /**
     * Write the files with qualified time to disk
     *
     * @param reportLogInfo Log info
     */
    @Override
    public void renameCacheFile(ReportLogInfo reportLogInfo) {
        // The task's idle test is strict. With cacheTime 60000, a file last modified exactly 60000
        // ms ago is not renamed. Unlike the age and size checks, this path does not fire
        // onLogInfoWriteSuccess.
        if (!ReportUtils.isOK(reportLogInfo)) {
            return;
        }
        executor.execute(ReusablePool.obtain(StorageTask.class)
        .setTaskType(StorageTask.TYPE_WRITE_LOG_INFO)
                .setAppKey(reportLogInfo.getAppKey())
                .setTaskCallback(new ITaskCallback() {
            @Override
            public void run() {
                String filePath = reportLogInfo.filePath;
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                File cacheFile = new File(filePath);
                if (cacheFile.exists()) {
                    long idleTime = System.currentTimeMillis() - cacheFile.lastModified();
                    if (idleTime > reportLogInfo.cacheTime) {
                        renameCacheToLogFile(cacheFile, reportLogInfo, " time over! ");
                    }
                }
            }
        }));
    }

    @Override
    public void setOfflineLogProcessor(IOfflineLogProcessor offlineLogProcessor) {
        // A null processor is ignored. Otherwise, every held file is enqueued and the list is
        // cleared under the list lock, so later renames go straight to the processor.
        if (offlineLogProcessor != null) {
            synchronized (cachedFileLogInfo) {
                this.offlineLogProcessor = offlineLogProcessor;
                for (ILogFileInfo logFileInfo : cachedFileLogInfo) {
                    offlineLogProcessor.enqueue(logFileInfo);
                }
                cachedFileLogInfo.clear();
            }
        }
    }

    /**
     * processing log data
     *
     * @param logInfoMaps Log statistical information
     * @return log data
     */
    private String assembleLogInfoStr(List<Map<String, String>> logInfoMaps) {
        // Writes one JSON object per line with the platform line separator. Maps that convert to
        // empty text are skipped, and if all of them are, the result is "" and the write is
        // abandoned.
        StringBuilder logInfoSb = new StringBuilder("");
        for (Map<String, String> logInfoMap : logInfoMaps) {
            String logInfoJsonStr = MapToJsonStrConverter.create(logInfoMap).convert();
            if (NullUtils.isEmpty(logInfoJsonStr)) {
                continue;
            }
            logInfoSb.append(logInfoJsonStr).append(System.getProperty("line.separator"));
        }
        return logInfoSb.toString();
    }

    /**
     * Check whether the file size exceeds the limit
     *
     * @param cacheFile        cache files
     * @param diskCacheSize   cacheSize
     * @param reportLogInfo Log statistical information
     * @return cache file
     */
    private File checkFileOversize(File cacheFile, long diskCacheSize, ReportLogInfo reportLogInfo) {
        // Checked before the append and with a strict >, so a file can grow past the limit. For
        // example, with a limit of 20480 a file at 20000 bytes takes a 1000-byte append and
        // reaches 21000 bytes, and it is rolled on the next write.
        if (cacheFile.length() > diskCacheSize) {
            File logFile = renameCacheToLogFile(cacheFile, reportLogInfo, "checkFileOversize() exceed cacheSize = " + diskCacheSize);
            if (logFile != null) {
                cacheFile = createNewCacheFile(cacheFile.getParentFile());
                EventCenter.getInstance().getEventListener(IReportLogInfoWriterListener.class)
                        .onLogInfoWriteSuccess(logFile);
            }
        }
        return cacheFile;
    }

    /**
     * Check whether the file has expired
     *
     * @param cacheFile        cache files
     * @param cacheTime     Cached time
     * @param reportLogInfo Log statistical information
     * @return cache file
     */
    private File checkFileOvertime(File cacheFile, long cacheTime, ReportLogInfo reportLogInfo) {
        // Math.abs also rolls a file whose modified time lies in the future, for example after the
        // clock is set back.
        if (Math.abs(System.currentTimeMillis() - cacheFile.lastModified()) >= cacheTime) {
            File logFile = renameCacheToLogFile(cacheFile, reportLogInfo, "checkFileOvertime() exceed cacheTime = " + cacheTime);
            if (logFile != null) {
                cacheFile = createNewCacheFile(cacheFile.getParentFile());
                EventCenter.getInstance().getEventListener(IReportLogInfoWriterListener.class)
                        .onLogInfoWriteSuccess(logFile);
            }
        }
        return cacheFile;
    }

    /**
     * Reading is not supported here; only logs a warning.
     *
     * @param arg ignored
     */
    @Override
    public void read(String arg) {
        LogReportUtils.w(TAG, "*** illegal_state ***", "->", "read() fail", "->", "empty method");
    }

    /**
     * The directory is root/appKey/scene. It is null if createNewFileDir reports failure, which
     * writeLogInfoToDisk treats as a failure to create the directory.
     */
    private File getWritingFileDir(String appKey, int scene) {
        File rootDir = LogStorageFacade.getInstance().getLogInfoRootDir();
        String targetDirPath = appKey + File.separator + scene;
        File tempFileDir = new File(rootDir, targetDirPath);
        if (!FileUtils.createNewFileDir(tempFileDir)) {
            tempFileDir = null;
        }
        return tempFileDir;
    }

    private long getDiskCacheSize(String appKey, int scene) {
        // The configured value is taken as KB: 16 becomes 16384 bytes. Values of zero or below, or
        // above 30720, fall back to 20480 bytes.
        int diskCacheSize = ((LogReporter) LogReporter.getInstance()).getDiskCacheSize(appKey, scene);
        long result;
        if (diskCacheSize <= 0 || (diskCacheSize > MAX_CACHE_SIZE)) {
            result = DEFAULT_CACHE_SIZE;
        } else {
            result = diskCacheSize * 1024L;
        }
        return result;
    }
    private void notifyToDiskLogInfoReaderListeners(DiskLogInfo diskLogInfo) {
        if (ReportUtils.isOK(diskLogInfo)) {
            EventCenter.getInstance().getEventListener(IDiskLogInfoReaderListener.class)
                    .onDiskReadSuccess(diskLogInfo);
        } else {
            //disk read fail
            long delayTime = LogStorageFacade.getInstance().getDelayTimeInMills();
            EventCenter.getInstance().getEventListener(IDiskLogInfoReaderListener.class)
                    .onDiskReadFail(delayTime);
        }
    }
}
