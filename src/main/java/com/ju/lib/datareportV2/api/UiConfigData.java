/*
 * Holds one server-configured UI reporting entry: an app key, an event code, a report URL, a
 * comma-separated field mapping and a list of control identifiers. isOK passes only when the three
 * strings are non-empty and xPaths has at least one element; fieldMapping is not checked there.
 * getSeverToClientFieldMap parses fieldMapping on its first call and keeps the result in a field,
 * so later changes to fieldMapping are not seen by later calls. toString leaves out fieldMapping
 * and xPaths.
 */
package com.ju.lib.datareportV2.api;

import com.ju.lib.datareportV2.loginfo.IDataCheck;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.NullUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiConfigData implements IDataCheck{
    private static final String TAG = "UiConfigData";


    /**
     * 项目的appKey.<p/>
     */
    public String appKey;

    /**
     * 服务端统计的事件编码.<p/>
     */
    public String eventCode;

    /**
     * 服务端统计的事件对应的上报地址.<p/>
     */
    public String eventUrl;


    /**
     * 服务端的字段, 与客户端的字段的匹配映射关系, 用英文逗号分隔.<p/>
     * 例如: {@code field1:val1,field2:val2,field3:val3}. <p/>
     */
    public String fieldMapping;

    /**
     * 配置的UI控件的唯一标识符列表.<p/>
     */
    public List<String> xPaths;



    @Override
    public String toString() {
        return "UiConfigData{" +
                "appKey='" + appKey + '\'' +
                ", eventCode='" + eventCode + '\'' +
                ", eventUrl='" + eventUrl + '\'' +
                '}';
    }


    @Override
    public boolean isOK() {
        return NullUtils.isNoneEmpty(appKey, eventCode, eventUrl) && NullUtils.isCollectionNotEmpty(xPaths);

    }


    /**
     * Parsed mapping cache: null means not parsed yet. After the first getSeverToClientFieldMap
     * call it is never null again.
     */
    private Map<String, String> severToClientFieldMap;


    /**
     * 获取服务端的字段与客户端的字段的映射关系.
     * @return
     */
    public Map<String, String> getSeverToClientFieldMap() {
        // Any earlier result is returned as is, including an empty map left by a failed parse.
        if (severToClientFieldMap != null) {
            return severToClientFieldMap;
        }

        {
            // initialize severToClientFieldMap
            severToClientFieldMap = Collections.emptyMap();
            if (NullUtils.isNotEmpty(fieldMapping)) {
                String[] fieldMappingsArray = fieldMapping.split(",");
                String[] fieldMappingArray;
                // Example: "a:x,b:y" splits into two pairs and ends as {a=x, b=y}. Trailing empty
                // pieces are dropped by split, so "a:x," gives one pair, but "a:" splits into just
                // ["a"] and fails the length check.
                severToClientFieldMap = new HashMap<String, String>(fieldMappingsArray.length);
                for (int i = 0; i < fieldMappingsArray.length; i++) {
                    fieldMappingArray = fieldMappingsArray[i].split(":");
                    // Each pair must have exactly one ':'. A pair like "a" or "a:b:c" makes this
                    // call, and later ones, return an empty map.
                    if (fieldMappingArray.length != 2) {
                        LogReportUtils.e(TAG, "getSeverToClientFieldMap() fail",
                            "->", "fieldMappingArray.length != 2",
                            "->", "fieldMappingsArray[", i , "] =", fieldMappingsArray[i]);
                        return severToClientFieldMap = Collections.<String, String>emptyMap();
                    }
                    // A repeated server field keeps the last client field, e.g. "a:x,a:y" gives
                    // {a=y}.
                    severToClientFieldMap.put(fieldMappingArray[0], fieldMappingArray[1]);
                }
            }
        }

        return severToClientFieldMap;
    }


}
