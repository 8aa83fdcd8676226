/*
 * GZIP-compresses a byte array as one chain stage, writing it through a GZIPOutputStream into an
 * in-memory buffer sized to the input. Null or empty input yields an empty array.
 */
package com.ju.lib.datareportV2.decorate;

import com.ju.lib.datareportV2.utils.LogReportUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GZipCompressor extends BaseDecorator<byte[]> {
    private static final String TAG = "GZipDecorator";

    private GZipCompressor() {}

    @Override
    protected byte[] realDecorate(byte[] value) {
        // 如果数据为 null 或为空，返回空数组
        if (value == null || value.length == 0) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "realDecorate() fail -> bytes is empty!");
            return new byte[0];
        }

        // 核心逻辑,实现 GZIP 压缩功能
        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream(value.length); // 预分配大小
             GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream)) {

            // 将数据写入 Gzip 输出流
            gzipStream.write(value);
            gzipStream.flush();
            // finish writes the remaining deflated data and the GZIP trailer; reading byteStream
            // before it would give a truncated stream.
            gzipStream.finish(); // 关键：确保压缩完成

            // 压缩成功
            byte[] compressedBytes = byteStream.toByteArray();
            LogReportUtils.writeLog(TAG, "gzip success!");
            return compressedBytes;

        } catch (IOException e) {
            LogReportUtils.printException(TAG, e);
            // Unlike the AES stages, an IOException passes the input on uncompressed, so later
            // stages see the raw bytes.
            return value; // 失败时返回原始数据
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

}
