/*
 * Base64-encodes a byte array as one chain stage with Android's DEFAULT flags, so the output is
 * wrapped with newlines; null or empty input yields an empty array.
 */
package com.ju.lib.datareportV2.decorate;

import android.util.Base64;

import com.ju.lib.datareportV2.utils.LogReportUtils;

/**
 * Base64 数据编码器
 */
public class Base64Encoder extends BaseDecorator<byte[]> {
    private Base64Encoder() {}

    @Override
    protected byte[] realDecorate(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            LogReportUtils.w(TAG, "realDecorate() fail -> bytes is empty!");
            return new byte[0];
        }

        // 使用 Base64 编码
        return Base64.encode(bytes, Base64.DEFAULT);
    }
}
