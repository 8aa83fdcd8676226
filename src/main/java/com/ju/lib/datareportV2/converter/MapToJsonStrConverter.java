/*
 * Serializes one String map into a JSON object string with HTML escaping turned off, with pooled
 * instances made only through create. A null or empty map or a failure gives "", and failures are
 * logged together with the map that caused them.
 */
package com.ju.lib.datareportV2.converter;

import com.google.gson.GsonBuilder;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.util.Map;

/**
 * 从字符串map到对应的json字符串.
 *
 */
public class MapToJsonStrConverter extends BaseConverter<Map<String, String>, String> {


    private Exception exception;


    private MapToJsonStrConverter() {
    }

    @Override
    protected String subConvert(Map<String, String> map) {
        // Stays "" unless serialization succeeds with a non-empty map.
        String resultJsonStr = "";
        if (map != null && !map.isEmpty()) {
            try {
                // A new Gson is built on every call; e.g. {a=1} gives {"a":"1"}.
                final String jsonStr = new GsonBuilder().disableHtmlEscaping().create().toJson(map);
                // In a debuggable build with exception set, it is thrown straight into the catch
                // below, so the JSON is dropped and the error path is logged.
                if (LogReportUtils.isDebuggable() && exception != null) {
                    throw exception;
                }
                resultJsonStr = jsonStr;
            } catch (Exception e) {
                // The log includes the full map contents.
                Object[] logArray = {"*** illegal_state ***", "subConvert() fail", "->", "ex =", e,
                        "->", "error map =", map};
                LogReportUtils.writeErrorLog(TAG, logArray);
            }
        }

        return resultJsonStr;
    }



    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<Map<String, String>, String> create() {
        return ReusablePool.obtain(MapToJsonStrConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param map 输入的map对象.
     * @return
     */
    public static BaseConverter<Map<String, String>, String> create(Map<String, String> map) {
        final BaseConverter<Map<String, String>, String> converter = create();
        converter.setIn(map);
        return converter;
    }
}
