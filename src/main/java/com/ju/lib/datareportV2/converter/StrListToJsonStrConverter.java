/*
 * Serializes a list of strings into one JSON array string with HTML escaping turned off, with
 * pooled instances made only through create.
 */
package com.ju.lib.datareportV2.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.util.List;

/**
 * 将字符串列表数据转换成一个表示字符串列表的json字符串.
 */
public class StrListToJsonStrConverter extends BaseConverter<List<String>, String> {


    private StrListToJsonStrConverter() {
    }



    @Override
    protected String subConvert(List<String> strList) {
        String resultJsonStr = "";
        // Null or empty input gives "" rather than "[]".
        if (strList == null || strList.isEmpty()) {
            return resultJsonStr;
        }

        // Exceptions from Gson are not caught here, so one would leave convert before afterConvert
        // runs.
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Example: a list of a and b gives ["a","b"].
        resultJsonStr = gson.toJson(strList);
        return resultJsonStr;
    }




    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<List<String>, String> create() {
        return ReusablePool.obtain(StrListToJsonStrConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param strList 输入的字符串列表.
     * @return
     */
    public static BaseConverter<List<String>, String> create(List<String> strList) {
        final BaseConverter<List<String>, String> converter = create();
        converter.setIn(strList);
        return converter;
    }
}
