/*
 * Encodes a String as UTF-8 bytes, with pooled instances made only through create.
 */
package com.ju.lib.datareportV2.converter;

import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

/**
 * 字符串到字节数组.
 */
public class StrToBytesConverter extends BaseConverter<String, byte[]> {

    private StrToBytesConverter() {
    }

    @Override
    protected byte[] subConvert(String str) {
        // Null and empty input both give a new zero-length array, never null.
        if (NullUtils.isEmpty(str)) {
            return new byte[0];
        } else {
            // Characters outside ASCII take several bytes, e.g. "é" gives two.
            return str.getBytes(ReportUtils.getCharsetUft8());
        }
    }


    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<String, byte[]> create() {
        return ReusablePool.obtain(StrToBytesConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param str 字符串.
     * @return
     */
    public static BaseConverter<String, byte[]> create(String str) {
        final BaseConverter<String, byte[]> converter = create();
        converter.setIn(str);
        return converter;
    }

}
