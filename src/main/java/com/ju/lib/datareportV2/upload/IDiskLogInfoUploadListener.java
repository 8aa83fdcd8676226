/*
 * Event-center listener told whether a disk log upload finished or not, with the DiskLogInfo
 * passed in both cases.
 */
package com.ju.lib.datareportV2.upload;

import com.ju.lib.datareportV2.storage.DiskLogInfo;
import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

public interface IDiskLogInfoUploadListener extends IEventListener {

    void onDiskUploadNotFinished(DiskLogInfo diskLogInfo);

    void onDiskUploadFinished(DiskLogInfo diskLogInfo);
}
