/*
 * An upload result listener that adds a boolean onInterceptOfflineReport query.
 */
package com.ju.lib.datareportV2.reporter;

import com.ju.lib.datareportV2.upload.IUploadResultListener;

public interface IReportCallback extends IUploadResultListener {
    boolean onInterceptOfflineReport();
}
