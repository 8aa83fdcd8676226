/*
 * Per-item upload outcome callback that hands the payload back on success, and on failure together
 * with one of the numeric error codes below.
 */
package com.ju.lib.datareportV2.upload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface IUploadListener<T> {

    // 成功
    void onUploadSuccess(T uploadedData);

    // 失败
    void onUploadFail(@ErrorCode int errorCode, T uploadedData);

    /**
     * 日志上传错误码
     */
    @Target({ElementType.METHOD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorCode {
    }

    /**
     * Codes run from 1 to 11. OfflineLogProcessor deletes a file outright on GSON_ERROR instead of
     * requeuing it.
     */
    int NO_STRATEGY = 1;
    int REPORT_LOG_INFO_ERROR = 2;
    int UPLOAD_LOG_INFO_ERROR = 3;
    int MAIN_SWITCH_OFF = 4;
    int UPLOAD_SWITCH_OFF = 5;
    int WHITE_LIST_FILTER = 6;
    int NETWORK_ERROR = 7;
    int UPLOAD_OVERLOADED = 8;
    int UPLOAD_OVERTIME = 9;
    int UPLOAD_OFFLINE = 10;
    int GSON_ERROR = 11;
}
