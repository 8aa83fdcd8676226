package com.ju.lib.datareportV2.storage;

import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

/**
 * desc: 从磁盘读取日志信息的回调
 */
public interface IDiskLogInfoReaderListener extends IEventListener {

    /**
     * Called with the log info read from disk.
     */
    void onDiskReadSuccess(DiskLogInfo diskLogInfo);

    /**
     * On failure only the delay before the next read is passed.
     */
    void onDiskReadFail(long delayTimeInMills);
}
