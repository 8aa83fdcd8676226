/*
 * Serializes a list of String maps into one JSON array string using one shared Gson instance with
 * HTML escaping turned off, with pooled instances made only through create. A null or empty list
 * or a Gson failure all give "", so an empty result does not say which case happened.
 */
package com.ju.lib.datareportV2.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MapListToJsonStrConverter extends BaseConverter<List<Map<String, String>>, String> {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The element type is captured once, so Gson writes each map as a JSON object of string
     * values.
     */
    private static final Type TYPE_LIST_OF_MAPS = 
            new TypeToken<List<Map<String, String>>>(){}.getType();
    
    private MapListToJsonStrConverter() {
    }

    @Override
    protected String subConvert(List<Map<String, String>> mapList) {
        if (mapList != null && !mapList.isEmpty()) {
            try {
                // Example: [{a=1},{b=2}] gives [{"a":"1"},{"b":"2"}].
                return GSON.toJson(mapList, TYPE_LIST_OF_MAPS);
            } catch (Exception e) {
                LogReportUtils.e(TAG, "Failed to convert mapList to JSON", e);
            }
        }
        // Reached for null or empty input and after a logged failure.
        return "";
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<List<Map<String, String>>, String> create() {
        return ReusablePool.obtain(MapListToJsonStrConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param mapList 表示list对象.
     * @return
     */
    public static BaseConverter<List<Map<String, String>>, String> create(List<Map<String, String>> mapList) {
        final BaseConverter<List<Map<String, String>>, String> converter = create();
        converter.setIn(mapList);
        return converter;
    }
}
