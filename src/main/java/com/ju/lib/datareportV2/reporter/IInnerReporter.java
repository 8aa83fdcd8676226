/*
 * Declares the single entry point that reports one log and tells the given upload listener.
 */
package com.ju.lib.datareportV2.reporter;

import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.upload.IUploadListener;

public interface IInnerReporter {
    <T extends ReportLogInfo> void report(final T reportRecInfo, final IUploadListener<T> listener);
}
