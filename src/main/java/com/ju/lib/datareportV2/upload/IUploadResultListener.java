/*
 * Payload-free upload outcome callback used by IUploadTask, with a coarser set of five error
 * types.
 */
package com.ju.lib.datareportV2.upload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface IUploadResultListener {

    void onUploadSuccess();

    void onUploadFail(@ErrorType int errorType);

    @Target({ElementType.METHOD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorType {
    }

    /**
     * Codes share names with IUploadListener's but not numbers; for example, NETWORK_ERROR is 4
     * here and 7 there.
     */
    int NO_STRATEGY = 1;
    int DATA_ERROR = 2;
    int SWITCH_OFF = 3;
    int NETWORK_ERROR = 4;
    int UPLOAD_OVERLOADED = 5;
}
