/*
 * Event-center listener for disk log uploads; the unfinished callback carries the DiskLogInfo, and
 * the finished one carries nothing.
 */
package com.ju.lib.datareportV2.upload;

import com.ju.lib.datareportV2.storage.DiskLogInfo;
import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

public interface IDiskUploadListener extends IEventListener {

    void onDiskUploadNotFinished(DiskLogInfo diskLogInfo);

    void onDiskUploadFinished();

}
