/*
 * Starts the upload of one payload and reports the outcome to the given listener.
 */
package com.ju.lib.datareportV2.upload;

public interface IUploadTask<T> {

    void upload(T uploadData, IUploadResultListener uploadResultListener);
}
