/*
 * Parses a JSON object string into a map from String to String with Gson, with pooled instances
 * made only through create. Null, empty or unparsable input all end as an empty map, so callers
 * cannot tell them apart from the result alone.
 */
package com.ju.lib.datareportV2.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

public class JsonStrToMapConverter extends BaseConverter<String, Map<String, String>> {

    private static final String RESTORE_STR = "\\u";
    private static final char CHAR_BACKSLASH = '\\';
    private static final String STR_BACKSLASH = "\\";
    private static final String ESCAPE_MSG = "Unterminated escape sequence";


    private JsonStrToMapConverter() {
    }

    @Override
    protected Map<String, String> subConvert(String mapJsonStr) {
        // Returns the immutable empty map, so callers must not add to the result.
        if (NullUtils.isEmpty(mapJsonStr)) {
            return Collections.<String, String>emptyMap();
        }


        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
        // String-to-String map instead of guessing value types.
        final Type mapType = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> map;
        try {
            // Example: {"a":"1","b":"2"} gives a map with a=1 and b=2.
            map = new Gson().fromJson(mapJsonStr, mapType);
        } catch (Exception e) {
            Object[] logArray = {"subConvert()", "->", "exception =", e, ",mapJsonStr =", mapJsonStr};
            // Malformed JSON gives an immutable empty map; the error log carries both the
            // exception and the input text.
            map = Collections.emptyMap();
            LogReportUtils.writeErrorLog(TAG, logArray);
        }
        return map;
    }



    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<String, Map<String, String>> create() {
        return ReusablePool.obtain(JsonStrToMapConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param mapJsonStr 表示{@link Map}的json字符串.
     * @return
     */
    public static BaseConverter<String, Map<String, String>> create(String mapJsonStr) {
        final BaseConverter<String, Map<String, String>> converter = create();
        converter.setIn(mapJsonStr);
        return converter;
    }


}
