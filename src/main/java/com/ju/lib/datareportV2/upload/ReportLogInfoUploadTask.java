/*
 * Turns one ReportLogInfo into a request body, uploads it and reports the outcome to a listener.
 * run checks the listener, the data and the strategy in that order, serialises the log maps to
 * JSON and then to bytes, and passes the bytes through optional gzip, AES and Base64 steps. The
 * result is sent with PutUpload to the strategy's report URL. Once the listener is known, each
 * check that fails and the final upload call the listener once, with an error code naming the
 * failed stage or with success.
 */
package com.ju.lib.datareportV2.upload;

import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.converter.MapListToJsonStrConverter;
import com.ju.lib.datareportV2.converter.StrToBytesConverter;
import com.ju.lib.datareportV2.decorate.Base64Encoder;
import com.ju.lib.datareportV2.decorate.DecoratorAssemblyLine;
import com.ju.lib.datareportV2.decorate.GZipCompressor;
import com.ju.lib.datareportV2.decorate.ReportAesEncoder;
import com.ju.lib.datareportV2.strategy.response.ReportStrategy;
import com.ju.lib.datareportV2.utils.LogReportUtils;

import java.util.HashSet;
import java.util.Set;

public class ReportLogInfoUploadTask<T extends ReportLogInfo> extends BaseUploadTask<T> {

    // app keys whose payload is additionally Base64 encoded
    private final Set<String> base64AppKeys = new HashSet<String>(1);

    public ReportLogInfoUploadTask(final T uploadData,
                                   final ReportStrategy reportStrategy,
                                   final IUploadListener<T> uploadResultListener) {

        super(uploadData, reportStrategy, uploadResultListener);

        // Only this one key gets the Base64 step; tasks for any other app key skip it.
        base64AppKeys.add("<APP_KEY>");
    }

    @Override
    public void run() {

        IUploadListener<T> uploadResultListener = getUploadResultListener();
        if (uploadResultListener == null) {
            // With no listener there is no callback to report through, so the problem goes to
            // LogReportUtils instead; the return stops the task if that helper only logs.
            LogReportUtils.throwIllegalArgumentException(TAG, "uploadResultListener==null");
            return;
        }

        T uploadData = getUploadData();
        if (uploadData == null) {
            // Data is passed as null here because there is nothing to hand back to the listener.
            uploadResultListener.onUploadFail(IUploadListener.REPORT_LOG_INFO_ERROR, null);
            return;
        }

        ReportStrategy reportStrategy = getReportStrategy();
        if (reportStrategy == null) {
            uploadResultListener.onUploadFail(IUploadListener.NO_STRATEGY, uploadData);
            return;
        }

        // Two chained converters: the list of maps becomes a JSON string, then a byte array. A
        // null or zero-length result is treated as a serialisation failure just below.
        byte[] logInfoBytes =
                MapListToJsonStrConverter
                        .create(uploadData.getLogInfoMaps())
                        .nextConverter(StrToBytesConverter.create())
                        .convert();

        if (logInfoBytes == null || logInfoBytes.length == 0) {
            LogReportUtils.w(TAG, "MapListToJsonStrConverter.subConvert() error!");
            uploadResultListener.onUploadFail(IUploadListener.GSON_ERROR, uploadData);
            return ;
        } else {
            LogReportUtils.d(TAG, "MapListToJsonStrConverter.subConvert() success", "->", "logInfoBytes.length=", logInfoBytes.length);
        }

        // Decorators are added in the order compress, encrypt, Base64, each picked by a strategy
        // flag or by the app key; a step that is turned off is passed as null.
        byte[] reportLogInfo =
                new DecoratorAssemblyLine<byte[]>()
                        .addDecorator(reportStrategy.isCompress() ? GZipCompressor.class : null)
                        .addDecorator(reportStrategy.isEncrypt() ? ReportAesEncoder.class : null)
                        .addDecorator(base64AppKeys.contains(uploadData.getAppKey()) ? Base64Encoder.class : null)
                        .decorate(logInfoBytes);

        // IUpload.Factory picks the implementation by class; PutUpload here, so the payload goes
        // out with HTTP PUT.
        IUpload<byte[]> upload =
                IUpload.Factory.create(PutUpload.class);

        HiResponse response = upload.upload(reportStrategy.getReportUrl(), reportLogInfo);

        // A null response covers an empty URL, an empty payload and any exception inside
        // PutUpload, so all of those end as NETWORK_ERROR.
        if (response != null && response.isSuccessful()) {
            uploadResultListener.onUploadSuccess(uploadData);
        } else {
            uploadResultListener.onUploadFail(IUploadListener.NETWORK_ERROR, uploadData);
        }
    }
}
