package com.ju.lib.datareportV2.storage;

import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.upload.IOfflineLogProcessor;

/**
 * Log statistical data reading and writing tool program
 * Interface level: service level
 */
public interface ILogInfoDiskAccessor extends IDiskStore<ReportLogInfo, String> {

    /**
     * Change the name of the good cache file
     *
     * @param reportLogInfo logInfo
     */
    void renameCacheFile(ReportLogInfo reportLogInfo);

    /**
     * A null processor is ignored, and files renamed before a processor is set are handed to it
     * once it is set.
     */
    void setOfflineLogProcessor(IOfflineLogProcessor offlineLogProcessor);
}
