/*
 * Schedules the upload of log files kept on disk through one background looper thread fed by a
 * blocking deque. After init and then startLooper, the thread scans each appKey directory under
 * the log root, queues up to 500 files per key and deletes those past 3000. It then repeatedly
 * takes an item, parses it into a DiskLogInfo, asks ReporterManager for an upload task, and either
 * hands the task to an idle UploadManager or runs it itself. The shared listener deletes files on
 * success and requeues them on failure, while a failure counter slows the looper and finally parks
 * it on lock until an enqueue call notifies it. Only the main process scans disk, and hasMore
 * triggers a rescan once the queue empties.
 */
package com.ju.lib.datareportV2.upload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.converter.JsonStrToMapConverter;
import com.ju.lib.datareportV2.reporter.ReporterManager;
import com.ju.lib.datareportV2.storage.CrashLogHandler;
import com.ju.lib.datareportV2.storage.DiskLogInfo;
import com.ju.lib.datareportV2.storage.ILogFileInfo;
import com.ju.lib.datareportV2.storage.LogFileInfo;
import com.ju.lib.datareportV2.storage.LogStorageFacade;
import com.ju.lib.datareportV2.str.IStrEventListener;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.thread.WaitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 *     desc   : 离线日志上传统一调度
 * </pre>
 */
public class OfflineLogProcessor implements IOfflineLogProcessor, IStrEventListener {

    private static final String TAG = "OfflineLogProcessor";

    /**
     * Cap on consecutiveFailedTimes. Once it is reached, the looper sleeps 10 s (5 × 2000 ms) and
     * then waits on lock.
     */
    public static final int MAX_RETRY_TIMES = 5;
    /**
     * 15 minutes in ms. A file whose appKey has no strategy is requeued only while the looper has
     * run for less than this; after that it leaves the queue but remains on disk.
     */
    private static final int REQUEST_STRATEGY_MAX_TIME = 15 * 1000 * 60;

    private static final String LOG_FILE_SUFFIX = ".log";
    private static final String CACHE_FILE_SUFFIX = ".cache";
    /**
     * Per appKey, only .log files whose running index is below 500 are queued in one scan.
     */
    private static final int MAX_COUNT_PER_APPKEY_ENQUEUE = 500;
    /**
     * During a scan, files whose running index exceeds 3000 are deleted; indexes 500 to 3000 stay
     * on disk unqueued.
     */
    private static final int MAX_COUNT_PER_APPKEY = 3000;
    /**
     * Below 200 queued items, files are requeued as parsed DiskLogInfo so that the next take skips
     * rereading the file.
     */
    private static final int MAX_FAST_MODE_FILE_COUNT = 200;
    /**
     * enqueue and enqueueFirst drop items once the queue holds more than 10000; the bulk add in a
     * disk scan does not check this.
     */
    private static final int MAX_QUEUE_SIZE = 10000;
    /**
     * During a scan, .cache files last modified more than 5 minutes ago are passed to
     * renameCacheFile.
     */
    private static final long MAX_CACHE_TIME = 300 * 1000;
    private ReporterManager reporterManager;
    /**
     * True when disk may hold log files that were not queued; loopMore then rescans disk once the
     * queue is empty.
     */
    private boolean hasMore = false;
    /**
     * Set once by startLooper. In the main process, enqueue calls are ignored until then.
     */
    private volatile boolean hasInit = false;
    /**
     * Paths handed to UploadManager and not yet reported back. The looper skips queued items with
     * these paths so that one file is not uploaded twice at once.
     */
    private final List<String> onlineUploadFileList = new CopyOnWriteArrayList<>();
    private Thread offlineUploadThread;
    /**
     * Shared by the looper and the listener: reset to 0 on any success, raised by 1 per failure up
     * to MAX_RETRY_TIMES, and read to size the backoff.
     */
    private final AtomicInteger consecutiveFailedTimes = new AtomicInteger(0);
    private boolean isMainProcess = true;
    /**
     * The looper waits on this after too many failures, and every enqueue or enqueueFirst call
     * notifies it.
     */
    private final Object lock = new Object();
    /**
     * Checked only between items, so a looper blocked in queue.take() stops only after the next
     * item arrives.
     */
    private volatile boolean canceled = false;

    public OfflineLogProcessor() {
    }

    @Override
    public void init(ReporterManager reporterManager, boolean isMainProcess) {
        this.reporterManager = reporterManager;
        this.isMainProcess = isMainProcess;
    }

    @Override
    public synchronized void startLooper() {
        LogReportUtils.i(TAG, " start disk report looper, isMainProcess: ", isMainProcess);
        if (reporterManager == null) {
            LogReportUtils.e(TAG, " before init, setReporterManager must be called first! ");
            return;
        }
        // A second call returns here, so at most one looper thread is started per instance.
        if (hasInit) {
            LogReportUtils.e(TAG, " do not init twice! ");
            return;
        }
        hasInit = true;
        startLooperInner();
    }

    @Override
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    private void startLooperInner() {
        // One listener instance serves every task this looper builds, so the counters and
        // lastFailedLogFileInfo it updates are shared across uploads.
        final IUploadListener offlineUploadListener = getOfflineUploadListener();
        offlineUploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Non-main processes pause 5 s before starting. They never scan disk and process
                // only items passed to enqueue.
                if (!isMainProcess) {
                    WaitUtils.waitMills(5 * 1000);
                }
                // Start of the 15-minute window in which strategy-less files are still requeued;
                // elapsedRealtime is unaffected by wall-clock changes.
                long startTime = SystemClock.elapsedRealtime();
                try {
                    // The initial disk scan fills the queue before the first take. An exception
                    // here is logged and the loop still starts.
                    loopAllDiskFiles();
                } catch (Exception e) {
                    LogReportUtils.printException(TAG, e);
                }
                while (!canceled) {
                    try {
                        LogReportUtils.d(TAG, " looper take queue.size()=", queue.size());
                        // Blocks until an item arrives. Items are either LogFileInfo read from
                        // disk or DiskLogInfo requeued in fast mode.
                        final ILogFileInfo logFileInfo = queue.take();

                        // Skips invalid items, paths already in flight, and files deferred behind
                        // a recent failure of the same appKey.
                        if (checkContinueBeforeRead(logFileInfo)) {
                            continue;
                        }
                        DiskLogInfo diskLogInfo = readDiskLogInfo(logFileInfo);
                        // A missing, empty or unparseable file cannot be uploaded, so its path is
                        // deleted rather than retried.
                        if (diskLogInfo == null) {
                            LogReportUtils.w(TAG, " readDiskLogInfo failed, delete: ", logFileInfo);
                            FileUtils.deleteFile(new File(logFileInfo.getFilePath()));
                            continue;
                        }

                        ReportLogInfoUploadTask uploadTask = reporterManager.buildReportTask(diskLogInfo, offlineUploadListener);

                        // With no strategy for this appKey yet, the item is requeued within the
                        // time window and the looper pauses 2 s before the next item.
                        if (uploadTask == null) {
                            LogReportUtils.w(TAG, " has no upload strategy : ", logFileInfo.getAppKey());
                            enqueueToLast(startTime, logFileInfo, diskLogInfo);
                            WaitUtils.waitMills(2000);
                            continue;
                        }

                        // Empty log data or a switched-off strategy means the file is deleted
                        // without being uploaded.
                        if (isSwitchOff(uploadTask, diskLogInfo)) {
                            FileUtils.deleteFile(new File(logFileInfo.getFilePath()));
                            continue;
                        }

                        // 连续失败次数越多，等待越久；达到上限后挂起，直到有新文件入队
                        int extendedTimes = consecutiveFailedTimes.get();
                        // Example: after 3 consecutive failures the looper sleeps 6000 ms; at 5 it
                        // sleeps 10000 ms and then parks until an enqueue call notifies lock.
                        int waitInterval = (extendedTimes * 2000);
                        if (extendedTimes >= MAX_RETRY_TIMES) {
                            WaitUtils.waitMills(waitInterval);
                            synchronized (lock) {
                                LogReportUtils.d(TAG, "startLooperInner", "->", "lock.wait()...");
                                lock.wait();
                            }
                        } else if (extendedTimes > 0) {
                            LogReportUtils.d(TAG, "startLooperInner", "->", "wait", waitInterval, "ms");
                            WaitUtils.waitMills(waitInterval);
                        }
                        startUpload(logFileInfo, uploadTask);
                        // Refills from disk when this upload left the queue empty and earlier
                        // scans left files behind.
                        loopMore();
                    } catch (Exception e) {
                        // Any exception, including an interrupt from take or wait, is logged, and
                        // the loop continues unless canceled.
                        LogReportUtils.printException(TAG, e);
                    }
                }
            }
        });
        offlineUploadThread.start();
    }

    private void startUpload(ILogFileInfo logFileInfo, ReportLogInfoUploadTask uploadTask) {
        // An idle UploadManager gets the task and the path is recorded as in flight; otherwise the
        // looper thread runs the task itself. This matches the listener, which removes a path only
        // when called from a thread other than the looper.
        if (UploadManager.getInstance().isIdle()) {
            onlineUploadFileList.add(logFileInfo.getFilePath());
            UploadManager.getInstance().enqueue(uploadTask);
        } else {
            uploadTask.run();
        }
    }

    private void enqueueToLast(long startTime, ILogFileInfo logFileInfo, DiskLogInfo diskLogInfo) {
        // Once 15 minutes have passed since the looper started, the item is dropped from the
        // queue, though its file remains on disk.
        if (SystemClock.elapsedRealtime() - startTime < REQUEST_STRATEGY_MAX_TIME) {
            // Fast mode requeues the parsed DiskLogInfo, which readDiskLogInfo returns as is;
            // otherwise the lighter LogFileInfo is requeued and reread later.
            if (isFastMode()) {
                enqueue(diskLogInfo);
            } else {
                enqueue(logFileInfo);
            }
        }
    }

    /**
     * Returns true when the caller should delete the file: there are no log maps, or the report
     * strategy is off.
     */
    private boolean isSwitchOff(ReportLogInfoUploadTask uploadTask, DiskLogInfo diskLogInfo) {
        if (NullUtils.isCollectionEmpty(diskLogInfo.getLogInfoMaps())) {
            LogReportUtils.e(TAG, " delete cause logInfoMaps isEmpty : ", diskLogInfo);
            return true;
        }
        if (uploadTask.getReportStrategy().isOff()) {
            LogReportUtils.w(TAG, " delete cause strategy switch off : ", diskLogInfo.getAppKey());
            return true;
        }
        return false;
    }

    private void loopMore() {
        // Both conditions are needed: a scan lists every .log file, so rescanning while items
        // remain would queue them again.
        if (queue.size() == 0 && hasMore) {
            loopAllDiskFiles();
        }
    }

    private boolean checkContinueBeforeRead(ILogFileInfo logFileInfo) {
        if (logFileInfo == null || !logFileInfo.isOK()) {
            LogReportUtils.e(TAG,
                    "readDiskLogInfo() fail", "->", "appKey =", logFileInfo, "->", " logFileInfo not valid!");
            return true;
        } else if (onlineUploadFileList.contains(logFileInfo.getFilePath())) {
            LogReportUtils.w(TAG, " onlineUploadFileList has the same filepath ", onlineUploadFileList);
            return true;
        } else {
            return checkAndAddToLastIfNeeded(logFileInfo);
        }
    }

    private boolean checkAndAddToLastIfNeeded(ILogFileInfo logFileInfo) {
        ILogFileInfo lastFailedLogFileInfo = this.lastFailedLogFileInfo;
        // The field is copied once so that all three checks see the same object. A different file
        // of the same appKey is deferred unless the last failure's count exceeds this file's by 2
        // or more. Example: if the last file failed 3 times and this one 2 times, 1 < 2 and it is
        // deferred; if this one failed once, 2 is not below 2 and it goes ahead.
        if (lastFailedLogFileInfo != null && !TextUtils.equals(logFileInfo.getFilePath(), lastFailedLogFileInfo.getFilePath()) &&
                TextUtils.equals(logFileInfo.getAppKey(), lastFailedLogFileInfo.getAppKey()) &&
                lastFailedLogFileInfo.getFailedTimes() - logFileInfo.getFailedTimes() < 2) {
            // Moved to the tail (which also notifies lock) and skipped this turn.
            enqueue(logFileInfo);
            LogReportUtils.d(TAG, " checkAndAddToLastIfNeeded ", lastFailedLogFileInfo);
            return true;
        }
        return false;
    }

    /**
     * Set when a failed file is requeued and cleared on any success; checkAndAddToLastIfNeeded
     * reads it.
     */
    private ILogFileInfo lastFailedLogFileInfo;

    IUploadListener getOfflineUploadListener() {
        return new IUploadListener<DiskLogInfo>() {

            @Override
            public void onUploadSuccess(DiskLogInfo uploadedData) {
                LogReportUtils.d(TAG, " upload success ", uploadedData.getLogFileInfo());
                // Success deletes the file and clears both the failure backoff and the same-appKey
                // deferral.
                FileUtils.deleteFile(new File(uploadedData.getFilePath()));
                consecutiveFailedTimes.set(0);
                lastFailedLogFileInfo = null;
                // Only handed-off uploads were added to onlineUploadFileList, and those report
                // from a thread other than the looper.
                if (Thread.currentThread() != offlineUploadThread) {
                    onlineUploadFileList.remove(uploadedData.getFilePath());
                }
            }

            @Override
            public void onUploadFail(int errorCode, DiskLogInfo uploadingData) {
                if (uploadingData == null) {
                    return;
                }
                LogFileInfo logFileInfo = uploadingData.getLogFileInfo();

                // Capped so that the backoff interval stops growing at 5 × 2000 ms.
                if (consecutiveFailedTimes.get() < MAX_RETRY_TIMES) {
                    consecutiveFailedTimes.incrementAndGet();
                }
                LogReportUtils.w(TAG, " upload failed ", logFileInfo, ", errorCode:", errorCode);

                // incrementAndJudgeFailedOverTimes runs on every failure because it sits left of
                // &&. The file is deleted only when that limit is passed while more than 5000
                // items are queued, or at once on GSON_ERROR.
                if ((logFileInfo.incrementAndJudgeFailedOverTimes() && queue.size() > 5000)
                        || IUploadListener.GSON_ERROR == errorCode) {
                    LogReportUtils.w(TAG, " upload error and too much file wait, delete: ", logFileInfo);
                    FileUtils.deleteFile(new File(logFileInfo.getFilePath()));
                    if (Thread.currentThread() != offlineUploadThread) {
                        onlineUploadFileList.remove(logFileInfo.getFilePath());
                    }
                } else {
                    // Removed before requeueing; otherwise checkContinueBeforeRead would drop the
                    // requeued item as still in flight.
                    if (Thread.currentThread() != offlineUploadThread) {
                        onlineUploadFileList.remove(logFileInfo.getFilePath());
                    }
                    lastFailedLogFileInfo = logFileInfo;
                    // Requeued at the tail. enqueue also wakes a looper parked after
                    // MAX_RETRY_TIMES failures.
                    if (isFastMode()) {
                        enqueue(uploadingData);
                    } else {
                        enqueue(logFileInfo);
                    }
                }
            }
        };
    }

    private boolean checkAndAddAll(List<LogFileInfo> fileList) {
        // An empty list lets the scan go on to the next appKey.
        if (fileList == null || fileList.size() == 0) {
            return true;
        }
        // This bulk add bypasses checkBeforeEnqueue and does not notify lock. It runs only on the
        // looper thread, which is not waiting at this point.
        queue.addAll(fileList);
        // Returns false once 5000 or more items are queued, which stops the scan.
        return queue.size() < 5000;
    }

    private void loopAllDiskFiles() {
        // Only the main process scans disk.
        if (!isMainProcess) {
            return;
        }
        File diskLogRootDir = LogStorageFacade.getInstance().getLogInfoRootDir();
        if (!FileUtils.isFileDirExist(diskLogRootDir)) {
            return;
        }
        boolean hasMoreBeforeDeleteOverCounts = false;
        File[] appKeyFileDirs = diskLogRootDir.listFiles();
        for (File appKeyFileDir : appKeyFileDirs) {
            List<LogFileInfo> fileList = new ArrayList<>();
            String appKey = appKeyFileDir.getName();
            if (CrashLogHandler.CrashLogDirName.equals(appKey)) { // 跳过 crashes 目录
                continue;
            }
            // Starts the running index at 0 and returns the total .log count for this appKey,
            // counting queued, kept and deleted files alike.
            long size = readAndDeleteOverCountsLogFiles(appKeyFileDir, fileList, appKey, 0);

            LogReportUtils.d(TAG, " appKey: ", appKey, ",Size: ", fileList.size(), ", fileCount: ", size);
            // More than 500 files means some were left unqueued, so a later rescan is needed.
            if (size > MAX_COUNT_PER_APPKEY_ENQUEUE) {
                hasMoreBeforeDeleteOverCounts = true;
            }
            // Orders this appKey's queued files by LogFileInfo.compareTo before they join the
            // queue.
            Collections.sort(fileList, new Comparator<LogFileInfo>() {
                @Override
                public int compare(LogFileInfo fileInfo1, LogFileInfo fileInfo2) {
                    return fileInfo1.compareTo(fileInfo2);
                }
            });
            // The queue reached 5000, so the remaining appKeys are left for the rescan that
            // hasMore triggers.
            if (!checkAndAddAll(fileList)) {
                hasMore = true;
                return;
            }
        }
        // Reached only when every appKey was scanned; hasMore then reflects just the
        // 500-per-appKey cutoff.
        hasMore = hasMoreBeforeDeleteOverCounts;
    }

    /**
     * Walks directories recursively. fileCount is the number of .log files already counted for
     * this appKey before this directory, so indexes continue across nested folders.
     */
    private long readAndDeleteOverCountsLogFiles(File appKeyFileDir, List<LogFileInfo> fileList, String appKey, long fileCount) {
        if (!FileUtils.isFileDirExist(appKeyFileDir)) {
            return 0;
        }
        File[] files = appKeyFileDir.listFiles();
        long size = 0;
        for (File file : files) {
            String filePath = file.getAbsolutePath();
            long fileIndex = fileCount + size;
            if (FileUtils.isFileDirExist(file)) {
                size += readAndDeleteOverCountsLogFiles(file, fileList, appKey, fileIndex);
            } else {
                if (filePath.endsWith(LOG_FILE_SUFFIX)) {
                    size++;
                    // Example: indexes 0 to 499 are queued, 500 to 3000 stay on disk, and 3001 and
                    // up are deleted.
                    if (fileIndex < MAX_COUNT_PER_APPKEY_ENQUEUE) {
                        fileList.add(new LogFileInfo(filePath, file.lastModified(), appKey));
                    } else if (fileIndex > MAX_COUNT_PER_APPKEY) {
                        FileUtils.deleteFile(file);
                    }
                } else if (filePath.endsWith(CACHE_FILE_SUFFIX)) {
                    // Age compares wall-clock time against lastModified. Files other than .log and
                    // .cache are ignored and not counted.
                    if (System.currentTimeMillis() - file.lastModified() > MAX_CACHE_TIME) {
                        ReportLogInfo reportLogInfo = new ReportLogInfo.Builder()
                                .appKey(appKey)
                                .isOnline(false)
                                .build();
                        reportLogInfo.cacheTime = MAX_CACHE_TIME;
                        reportLogInfo.filePath = filePath;
                        LogStorageFacade.getInstance().renameCacheFile(reportLogInfo);
                    }
                }
            }
        }
        // Counts every .log file in this subtree, whatever happened to it.
        return size;
    }

    @Override
    public void enqueueFirst(LogFileInfo logFileInfo) {
        // Insertion at the head makes this file the next one taken.
        if (checkBeforeEnqueue()) {
            queue.addFirst(logFileInfo);
        }
        // lock is notified even when the item was rejected, so any enqueue call wakes a parked
        // looper.
        synchronized (lock) {
            LogReportUtils.d(TAG, "enqueueFirst()", "->", "lock.notify()");
            lock.notifyAll();
        }
    }

    @Override
    public void enqueue(ILogFileInfo logFileInfo) {
        if (checkBeforeEnqueue()) {
            queue.offer(logFileInfo);
        }
        synchronized (lock) {
            LogReportUtils.d(TAG, "enqueue()", "->", "lock.notify()");
            lock.notifyAll();
        }
    }

    private boolean checkBeforeEnqueue() {
        LogReportUtils.d(TAG, " enqueue() queue.size()= ", queue.size());
        // In the main process, items arriving before startLooper are dropped, and the initial scan
        // picks up .log files under the log root instead. Other processes accept items at any
        // time.
        if (!hasInit && isMainProcess) {
            return false;
        }
        // Above 10000 items the new one is dropped and hasMore is set, so a rescan follows once
        // the queue drains.
        if (queue.size() > MAX_QUEUE_SIZE) {
            hasMore = true;
            return false;
        }
        return true;
    }

    private boolean isFastMode() {
        return queue.size() < MAX_FAST_MODE_FILE_COUNT;
    }

    /**
     * Unbounded deque holding LogFileInfo and DiskLogInfo side by side; the 10000 limit is
     * enforced only in checkBeforeEnqueue.
     */
    private final LinkedBlockingDeque<ILogFileInfo> queue = new LinkedBlockingDeque<>();

    private DiskLogInfo readDiskLogInfo(ILogFileInfo logFileInfo) {
        File logFile = new File(logFileInfo.getFilePath());
        if (!FileUtils.isFileExist(logFile)) {
            LogReportUtils.w(TAG, "readDiskLogInfo() fail logFile not exist -> ", logFileInfo);
            return null;
        }

        // Already parsed in fast mode, so it is returned without reading the file.
        if (logFileInfo instanceof DiskLogInfo) {
            return (DiskLogInfo) logFileInfo;
        }

        // Each line holds one JSON object.
        List<String> logInfoMapsStrList = FileUtils.readAllLines(logFile);
        if (NullUtils.isCollectionEmpty(logInfoMapsStrList)) {
            // File created, but no data.
            LogReportUtils.e(TAG, "*** illegal_state ***",
                    "readDiskLogInfo() fail", "->", "logInfoMapsStrList empty", "->", "appKey =", logFileInfo.getAppKey(), "->",
                    "logFile =", logFile);
            return null;
        }
        LogReportUtils.d(TAG, "readDiskLogInfo() success", "->", "logFile =", logFile);

        // 转Map
        List<Map<String, String>> logInfoMaps = new ArrayList<>(logInfoMapsStrList.size());
        // Lines that convert to an empty map are skipped. Afterwards only the first remaining map
        // is validated, and a failure there rejects the whole file.
        for (String logInfoMapsStr : logInfoMapsStrList) {
            Map<String, String> logInfoMap = JsonStrToMapConverter.create(logInfoMapsStr).convert();
            if (!NullUtils.isMapEmpty(logInfoMap)) {
                logInfoMaps.add(logInfoMap);
            }
        }

        // check logInfoMap
        if (logInfoMaps.isEmpty() || !ReportUtils.isLogInfoMapOK(logInfoMaps.get(0))) {
            LogReportUtils.e(TAG, "getInnerReporter() fail", "->", "logInfoMap error!");
            return null;
        }

        // Files from disk get the lowest level, 10, and are marked offline. The cast requires any
        // item that is not a DiskLogInfo to be a LogFileInfo.
        return new DiskLogInfo.Builder()
                .appKey(logFileInfo.getAppKey())
                .level(IUploadLevel.MIN_LEVEL)
                .isOnline(false)
                .retryTimes(0)
                .logFileInfo((LogFileInfo) logFileInfo)
                .logInfoMaps(logInfoMaps)
                .build();
    }

    @Override
    public void onStrPowerOn(String action) {
        // Marks disk as possibly holding unqueued files; the rescan happens after the next upload
        // leaves the queue empty.
        hasMore = true;
    }
}
