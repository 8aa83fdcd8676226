/*
 * Decodes a byte array into a String with the UTF-8 charset from ReportUtils. The private
 * constructor means instances come only from the pool through create.
 */
package com.ju.lib.datareportV2.converter;

import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

/**
 * 从字节数组到字符串.
 */
public class BytesToStrConverter extends BaseConverter<byte[], String> {


    private BytesToStrConverter() {
    }


    @Override
    protected String subConvert(byte[] bytes) {
        // Null and zero-length input both give "" instead of failing.
        return bytes == null || bytes.length == 0
                ? ""
                : new String(bytes, ReportUtils.getCharsetUft8());
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<byte[], String> create() {
        return ReusablePool.obtain(BytesToStrConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param bytesArray 字节数组.
     * @return
     */
    public static BaseConverter<byte[], String> create(byte[] bytesArray) {
        // The caller still has to call convert, which also returns the instance to the pool.
        final BaseConverter<byte[], String> converter = create();
        converter.setIn(bytesArray);
        return converter;
    }
}
