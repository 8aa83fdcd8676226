package com.ju.lib.datareportV2.upload;

import com.ju.lib.datareportV2.reporter.ReporterManager;
import com.ju.lib.datareportV2.storage.ILogFileInfo;
import com.ju.lib.datareportV2.storage.LogFileInfo;
import com.ju.lib.datareportV2.str.IStrEventListener;

/**
 * <pre>
 *     desc   : 文本log上传总控制
 * </pre>
 */
public interface IOfflineLogProcessor extends IStrEventListener {

    /**
     * Call this method before {@link IOfflineLogProcessor#startLooper}
     *
     * @param reporterManager real log reporter manager
     * @param isMainProcess   is main process or not
     */
    void init(ReporterManager reporterManager, boolean isMainProcess);

    /**
     * 启动轮询事件，调用前请先调用 {@link IOfflineLogProcessor#init(ReporterManager, boolean)}
     */
    void startLooper();

    /**
     * 添加本地日志文件到队尾
     *
     * @param logFileInfo The log file
     */
    void enqueue(ILogFileInfo logFileInfo);

    /**
     * 添加本地日志文件到队首
     *
     * @param logFileInfo The log file
     */
    void enqueueFirst(LogFileInfo logFileInfo);

    /**
     * In OfflineLogProcessor the flag is only checked between queue entries. A loop blocked
     * waiting for the next entry stays blocked.
     */
    void setCanceled(boolean canceled);

}
