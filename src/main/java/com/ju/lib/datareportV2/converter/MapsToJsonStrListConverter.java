/*
 * Turns each map in a list into its own JSON string by running a MapToJsonStrConverter per
 * element, keeping only non-empty results. Pooled instances are made only through create.
 */
package com.ju.lib.datareportV2.converter;

import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MapsToJsonStrListConverter extends BaseConverter<List<Map<String, String>>, List<String>> {



    private MapsToJsonStrListConverter() {
    }


    @Override
    protected List<String> subConvert(List<Map<String, String>> mapList) {
        // Returns the immutable empty list for null or empty input.
        if (mapList == null || mapList.isEmpty()) {
            return Collections.emptyList();
        }
        final List<String> resultList = new ArrayList<>(mapList.size());
        String mapJson;
        for (Map<String, String> map : mapList) {
            // A pooled converter is taken for each element, and convert gives it back to the pool
            // before the next one is taken.
            mapJson = MapToJsonStrConverter.create(map).convert();
            // Empty or failed maps are dropped, so positions shift: [{a=1},{},{b=2}] gives two
            // strings, {"a":"1"} and {"b":"2"}.
            if (!NullUtils.isEmpty(mapJson)) {
                resultList.add(mapJson);
            }
        }
        return resultList;
    }



    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<List<Map<String, String>>, List<String>> create() {
        return ReusablePool.obtain(MapsToJsonStrListConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param mapList 输入的map列表对象.
     * @return
     */
    public static BaseConverter<List<Map<String, String>>, List<String>> create(List<Map<String, String>> mapList) {
        final BaseConverter<List<Map<String, String>>, List<String>> converter = create();
        converter.setIn(mapList);
        return converter;
    }
}
