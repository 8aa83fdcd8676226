/*
 * Sends a byte payload to a URL with an HTTP PUT, wrapped as one application/octet-stream
 * multipart part and sent through the shared HttpManager API. upload rejects an empty URL or empty
 * data before any request is built, and getHiResponse turns any exception into a logged null, so a
 * caller gets null both for bad input and for a failed send.
 */
package com.ju.lib.datareportV2.upload;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.request.HiMultipartBody;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;

/**
 *
 * 日志上传功能
 *
 *
 */
public class PutUpload implements IUpload<byte[]> {

    private static final String TAG = "PutUpload";

    /**
     * The response is returned whatever its status; only a thrown exception leaves it null, so
     * deciding what counts as success is left to the caller.
     */
    private HiResponse getHiResponse(final String url, final byte[] data) {

        HiResponse response = null;
        try {
            HiMultipartBody body = (new HiMultipartBody.Builder())
                    .setType("application/octet-stream")
                    .addPart(HiRequest.createBody
                            (
                                    "application/octet-stream", data
                            )
                    )
                    .build();

            response =
                    HttpManager.getHttpApi()
                            .put()
                            .url(url)
                            .body(body)
                            .execute();

        } catch(Exception exception) {
            // Any failure while building the body or sending is logged and swallowed, so the
            // method still returns and the response stays null.
            LogReportUtils.writeErrorLog(TAG, "*** illegal_state ***", "upload() fail", "->", "HttpException =", exception);
        }

        return response;
    }

    @Override
    public HiResponse upload(final String reportUrl, final byte[] data) {

        // NullUtils.isEmpty decides what an empty URL is; in that case, and for null or
        // zero-length data below, no request is made and null comes back, which
        // ReportLogInfoUploadTask reports as NETWORK_ERROR.
        if (NullUtils.isEmpty(reportUrl)) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "upload() fail", "->", "empty url");
            return null;
        }

        if ((data == null) || data.length == 0) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "upload() fail", "->", "empty data");
            return null;
        }

        return getHiResponse(reportUrl, data);
    }

    @Override
    public int getCacheSize() {
        return 1;
    }

    @Override
    public void reset() {

    }
}
