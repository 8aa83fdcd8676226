/*
 * Wraps a String's UTF-8 bytes in an in-memory ByteArrayInputStream, with pooled instances made
 * only through create. Passing the stream through InputStreamToStrConverter gives back the same
 * text for well-formed strings.
 */
package com.ju.lib.datareportV2.converter;

import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StrToInputStreamConverter extends BaseConverter<String, InputStream>{


    private StrToInputStreamConverter() {
    }


    @Override
    protected InputStream subConvert(String str) {
        InputStream inputStream;
        // Null or empty input gives a stream whose first read returns -1, not null.
        if (NullUtils.isEmpty(str)) {
            inputStream = new ByteArrayInputStream(new byte[0]);
        } else {
            // The bytes are held fully in memory, and closing a ByteArrayInputStream has no
            // effect.
            inputStream = new ByteArrayInputStream(str.getBytes(ReportUtils.getCharsetUft8()));
        }

        return inputStream;
    }



    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<String, InputStream> create() {
        return ReusablePool.obtain(StrToInputStreamConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param str 字符串.
     * @return
     */
    public static BaseConverter<String, InputStream> create(String str) {
        final BaseConverter<String, InputStream> converter = create();
        converter.setIn(str);
        return converter;
    }

}
