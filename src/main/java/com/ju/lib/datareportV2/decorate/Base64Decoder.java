package com.ju.lib.datareportV2.decorate;

import android.util.Base64;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;

/**
 * Base64Decoder
 * @description
 * Base64 数据解码器
 */
public class Base64Decoder extends BaseDecorator<byte[]> {

    private Base64Decoder() {}

    @Override
    protected byte[] realDecorate(byte[] bytes) {
        // Null or empty input yields a new empty array.
        if (bytes == null || bytes.length == 0) {
            LogReportUtils.w(TAG, "realDecorate() fail -> bytes is empty!");
            return new byte[0];
        }

        // If decoding throws, an empty array is returned, as the other stages do on failure.
        try {
            String base64Str = new String(bytes, ReportUtils.getCharsetUft8());
            bytes = Base64.decode(base64Str, Base64.DEFAULT);   // 使用 Android 自带实现
        } catch (Exception e) {
            LogReportUtils.printException(TAG, e);
            bytes = new byte[0];
        }

        return bytes;
    }
}
