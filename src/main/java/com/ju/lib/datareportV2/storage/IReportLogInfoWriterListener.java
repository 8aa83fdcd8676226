package com.ju.lib.datareportV2.storage;

import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

import java.io.File;

/**
 * Write log data listener to disk tool
 */
public interface IReportLogInfoWriterListener extends IEventListener {
    /**
     * Write file successfully
     *
     * @param cacheFile The old cache file after the rename
     */
    void onLogInfoWriteSuccess(File cacheFile);

    /**
     * @param reportLogInfo Cache log information
     * @param reason        write fail reason
     */
    void onLogInfoWriteFail(ReportLogInfo reportLogInfo, String reason);

    /**
     * Create the cache file
     *
     * @param cacheTime      The life time of a cache file is unit millisecond
     * @param cacheFilePath  CacheFile path
     * @param reportLogInfos Cache log information
     */
    void onCacheFileCreate(long cacheTime, String cacheFilePath, ReportLogInfo reportLogInfos);
}
