/*
 * Base for writers that write text into a log file under a shared root folder, using a supplied
 * executor. The root is a log_info folder on external storage, falling back to the app's internal
 * files folder, or to an empty path when no context is available. Each write runs asynchronously:
 * the subclass may transform or drop the text, the target file is created, expired files in its
 * folder are pruned when the scan interval has passed, and then the text is written. Subclasses
 * supply the folder name, file name, maximum cache age, scan interval and transform.
 */
package com.ju.lib.datareportV2.storage;

import android.content.Context;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * desc: 读写日志操作类 基类
 */
abstract class BaseLogDiskAccessor implements IDiskStore<String, String> {
    protected final String TAG = getClass().getSimpleName();
    private final ExecutorService logService;
    /**
     * Time of the last scan that found files. It starts at zero, so the first write always scans.
     */
    private long lastScanTime;
    private File rootFileDir;//存储读写文件的根目录

    public BaseLogDiskAccessor(ExecutorService executor) {
        this.logService = executor;
        rootFileDir = new File(FileUtils.getSdRootDir(), "log_info");
        if (!FileUtils.createNewFileDir(rootFileDir)) {
            LogReportUtils.d(TAG, "BaseLogDiskAccessor()", "->", "external fileDir create fail", "->", "rootFileDir =", rootFileDir, "->", "change to internal fileDir!");
            Context context = LogReporter.getInstance().getContext();
            if (context == null) {
                rootFileDir = new File("");
            } else {
                rootFileDir = new File(context.getFilesDir(), "log_info");
            }
        }
        LogReportUtils.d(TAG, "rootFileDir =", rootFileDir);
    }

    @Override
    public void read(String readKey) {
     /*从文件读取数据由具体的子类实现*/
    }

    @Override
    public void write(final String originData) {
        LogReportUtils.d(TAG, "write() start", "->", "originData =", originData);
        // A null executor or empty text ends the call with a log, and nothing is queued.
        if (logService == null) {
            LogReportUtils.d(TAG, "write() fail", "->", "no logService!");
            return;
        }
        if (NullUtils.isEmpty(originData)) {
            LogReportUtils.d(TAG, "write() fail", "->", "empty originData!");
            return;
        }
        logService.execute(new Runnable() {
            @Override
            public void run() {
                // The subclass transform runs on the executor thread, and returning empty text
                // cancels the write.
                String needWritingStr = onInterceptWriting(originData);
                if (NullUtils.isEmpty(needWritingStr)) {
                    return;
                }
                File writeFileDir = new File(rootFileDir, getWriteFileDirName());
                File writeFile = FileUtils.createNewFile(new File(writeFileDir, getWriteFileName()));
                // If the file still does not exist after the create call, the write is abandoned
                // and no scan happens.
                if (!FileUtils.isFileExist(writeFile)) {
                    LogReportUtils.d(TAG, "write() fail", "->", "writeFile not exist!");
                    return;
                }
                // The scan runs on the write folder before writing, and the scan itself decides
                // whether enough time has passed.
                scanAndDeleteExpiredFiles(writeFileDir, System.currentTimeMillis());
                FileUtils.writeStringToFile(needWritingStr, writeFile, true);
            }
        });
    }

    /**
     * 若符合条件,则遍历需要存储的文件目录的所有文件,删除过期(日志超期限制)的文件
     *
     * @param scanFileDir
     * @param currentTime
     */
    private void scanAndDeleteExpiredFiles(File scanFileDir, long currentTime) {
        // Math.abs keeps the gap positive if the clock moved back. For example, with a 3-day
        // interval and a last scan 1 day ago, the scan is skipped.
        long realScanTimeInterval = Math.abs(currentTime - lastScanTime);
        // A scan already under way at this currentTime goes on into the subdirectories.
        if (realScanTimeInterval < getScanTimeInterval() && currentTime != lastScanTime) {//扫描的时间间隔未达到,则不进行扫描
            return;
        }
        if (!FileUtils.isFileDirExist(scanFileDir)) {
            LogReportUtils.d(TAG, "scanAndDeleteExpiredFiles() fail", "->", "fileDir not exist!");
            return;
        }
        File[] files = scanFileDir.listFiles();
        // An empty or unlistable folder returns without updating lastScanTime, so the next write
        // tries again.
        if (files == null || files.length == 0) {
            return;
        }
        lastScanTime = currentTime;
        for (File subFile : files) {
            if (FileUtils.isFileDirExist(subFile)) {
                scanAndDeleteExpiredFiles(subFile, currentTime);
            } else if (FileUtils.isFileExist(subFile)) {
                // A file is deleted when its last-modified time is at least the maximum cache time
                // away from now, in either direction.
                realScanTimeInterval = Math.abs(currentTime - subFile.lastModified());
                if (realScanTimeInterval >= getMaxCacheTime()) {
                    boolean isDeleteSuccess = subFile.delete();
                    LogReportUtils.d(TAG, "scanAndDeleteExpiredFiles() -> isDeleteSuccess =", isDeleteSuccess ? "success" : "fail", "->", "subFile =", subFile);
                }
            }
        }
    }

    /**
     * 日志文件统一存储的目录名字
     */
    protected abstract String getWriteFileDirName();

    /**
     * 本地持久化的日志信息所存储的文件的名字
     */
    protected abstract String getWriteFileName();

    /**
     * 需要保存日志缓存上限时间 ,单位:毫秒
     */
    protected abstract long getMaxCacheTime();

    /**
     * 扫描过期日志文件的时间间隔, 单位:毫秒
     */
    protected abstract long getScanTimeInterval();

    /**
     * 拦截写入的文本的处理 => 最后按此字符串写入到日志文件
     *
     * @param originData 原始的需要写入日志文件的文本
     * @return 处理后的需要真正写入日志文件的文本
     */
    protected abstract String onInterceptWriting(String originData);
}
