/*
 * Reads an InputStream to its end and decodes the bytes as UTF-8 text, with pooled instances made
 * only through create.
 */
package com.ju.lib.datareportV2.converter;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 输入流到字符串.
 */
public class InputStreamToStrConverter extends BaseConverter<InputStream, String> {


    private InputStreamToStrConverter() {
    }


    @Override
    protected String subConvert(InputStream inputStream) {
        // A null stream gives "", the same as an empty one.
        if (inputStream == null) {
            return "";
        }
        // Reads in 1024-byte chunks until read returns -1.
        byte[] buffer = new byte[1024];
        int len;
        byte[] bytes2Str;
        // Only the ByteArrayOutputStream is closed here; the input stream is left open for the
        // caller to close.
        try(ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            bytes2Str = bos.toByteArray();
        } catch (Exception e) {
            // On a read error every byte read so far is dropped and the result is "".
            bytes2Str = new byte[0];
            LogReportUtils.printException(TAG, e);
        }

        return new String(bytes2Str, ReportUtils.getCharsetUft8());
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<InputStream, String> create() {
        return ReusablePool.obtain(InputStreamToStrConverter.class);
    }


    /**
     * 创建{@link BaseConverter}对象.
     * @param in 输入流.
     * @return
     */
    public static BaseConverter<InputStream, String> create(InputStream in) {
        final BaseConverter<InputStream, String> converter = create();
        converter.setIn(in);
        return converter;
    }
}
