/*
 * Flattens one AbsLogInfo and the common log info registered for its app key into a single String
 * map. Both act as map converters and are converted in order, the log info first and the common
 * info second, so a key present in both takes the common info's value. Input that fails
 * ReportUtils.isOK gives an empty map after its sequence id is logged. Unlike the other converters
 * here, the constructor is not private.
 */
package com.ju.lib.datareportV2.converter;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将{@link AbsLogInfo}的对象转换成对应的map, 与{@link AbsLogInfo}对应.
 */
public class LogInfoToMapConverter extends BaseConverter<AbsLogInfo, Map<String, String>>{

    /**
     * This static TAG hides the inherited instance TAG inside this class; both hold the simple
     * class name.
     */
    private static final String TAG = "LogInfoToMapConverter";

    @Override
    protected Map<String, String> subConvert(AbsLogInfo absLogInfo) {
        if (!ReportUtils.isOK(absLogInfo)) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "error baseLogInfo", "=", LogStringUtils.getSeqIdString(absLogInfo));
            // The result is immutable in this case but a mutable HashMap otherwise.
            return Collections.<String, String>emptyMap();
        }

        final String appKey = absLogInfo.getAppKey();
        // List order decides which value wins on a shared key.
        final List<IConverter<Map<String, String>>> converterList = new ArrayList<>(2);
        converterList.add(absLogInfo);
        converterList.add(LogReporter.getInstance().getCommonLogInfo(appKey));

        final Map<String, String> dataMap = new HashMap<>();
        Map<String, String> eleMap;
        for (IConverter<Map<String, String>> converter : converterList) {
            // Skips a null entry, such as a missing common info for this app key.
            if(converter == null) {
                continue;
            }
            eleMap = converter.convert();
            if (!NullUtils.isMapEmpty(eleMap)) {
                // Example: log info {k=a} then common info {k=b} leaves k=b.
                dataMap.putAll(eleMap);
            }
        }

        return dataMap;
    }





    /**
     * 创建{@link BaseConverter}对象.
     * @return
     */
    public static BaseConverter<AbsLogInfo, Map<String, String>> create() {
        return ReusablePool.obtain(LogInfoToMapConverter.class);
    }

    /**
     * 创建{@link BaseConverter}对象.
     * @param baseLogInfo 表示{@link AbsLogInfo}对象.
     * @return
     */
    public static BaseConverter<AbsLogInfo, Map<String, String>> create(AbsLogInfo baseLogInfo) {
        final BaseConverter<AbsLogInfo, Map<String, String>> converter = create();
        converter.setIn(baseLogInfo);
        return converter;
    }
}
