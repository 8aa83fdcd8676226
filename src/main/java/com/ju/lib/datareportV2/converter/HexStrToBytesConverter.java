/*
 * Parses a hexadecimal string into bytes, two characters per byte, with pooled instances made only
 * through create.
 */
package com.ju.lib.datareportV2.converter;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

/**
 * 十六进制字符串到字节数组.
 */
public class HexStrToBytesConverter extends BaseConverter<String, byte[]>{


    private HexStrToBytesConverter() {
    }


    @Override
    protected byte[] subConvert(String in) {
        if (NullUtils.isEmpty(in)) {
            return new byte[0];
        }
        final char[] hexChars = in.toCharArray();
        // Integer division drops an odd trailing character, e.g. "abc" gives one byte from "ab".
        byte[] bytes = new byte[in.length() / 2];
        int byteValue;
        for (int i = 0; i < bytes.length; i++) {
            // Example "1F": digit('1') is 1, shifted to 16, OR digit('F') 15 gives 31. Both cases
            // of letters are accepted.
            byteValue = (Character.digit(hexChars[2 * i], 16) << 4) | Character.digit(hexChars[2 * i + 1], 16);
            // an invalid digit on either side makes the combined value negative
            if (byteValue < 0) {
                LogReportUtils.e(TAG, "Character.digit() return -1,which is invalid!");
                // One bad digit discards the whole result, not just the bytes after it.
                return new byte[0];
            }
            // The cast keeps the low 8 bits, so "FF" (255) is stored as -1.
            bytes[i] = (byte) byteValue;
        }
        return bytes;
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<String, byte[]> create() {
        return ReusablePool.obtain(HexStrToBytesConverter.class);
    }


    /**
     * 创建{@link BaseConverter}对象.
     * @param hexStr 十六进制字符串.
     * @return
     */
    public static BaseConverter<String, byte[]> create(String hexStr) {
        final BaseConverter<String, byte[]> converter = create();
        converter.setIn(hexStr);
        return converter;
    }
}
