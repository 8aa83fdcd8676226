/*
 * Inflates GZIP bytes as one chain stage through a GZIPInputStream into a growing in-memory
 * buffer; null or empty input yields an empty array.
 */
package com.ju.lib.datareportV2.decorate;

import com.ju.lib.datareportV2.utils.LogReportUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * GzipDecompressor
 * @description 启用 Gzip的解压缩数据处理类
 */
public class GzipDecompressor extends BaseDecorator<byte[]> {

    private GzipDecompressor() {}

    @Override
    protected byte[] realDecorate(byte[] value) {
        if (value == null || value.length == 0) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "realDecorate() fail -> bytes is empty!");
            return new byte[0];
        }

        // 核心逻辑
        try (ByteArrayInputStream byteStream = new ByteArrayInputStream(value);
             GZIPInputStream gzipStream = new GZIPInputStream(byteStream);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks until read returns -1, so the output size is not bounded by the
            // buffer.
            while ((len = gzipStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // value is replaced only after the whole stream is read, so an IOException at any
            // point, such as a bad header, returns the original bytes.
            value = outputStream.toByteArray();
            LogReportUtils.writeLog(TAG, "unzip success!");
        } catch (IOException e) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "unzip fail", "->", "IOException =", e);
            // 解压失败时，返回原始数据
        }

        return value;
    }

    // 判断是否以 Gzip 魔数开头
    private boolean isCompressed(byte[] data) {
        // Needs at least two bytes; null or shorter input gives false.
        return data != null && data.length > 1 && data[0] == (byte) 0x1F && data[1] == (byte) 0x8B;
    }
}
