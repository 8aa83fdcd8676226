/*
 * IUpload implementation for File payloads that reports a cache size of 1 and has no state to
 * clear on reset.
 */
package com.ju.lib.datareportV2.upload;

import com.ju.lib.datacommunication.network.http.core.HiResponse;

import java.io.File;

/**
 * <pre>
 *     desc   : 文件上传器
 * </pre>
 */
public class FileUpload implements IUpload<File> {

    @Override
    public int getCacheSize() {
        return 1;
    }

    @Override
    public void reset() {
    }

    @Override
    public HiResponse upload(String appKey, File uploadData) {
        return null;
    }
}
