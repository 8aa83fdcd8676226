/*
 * Checks log records and their app keys before they are reported. It merges a valid record with
 * the common info bound to its app key into a single-entry ReportLogInfo, and keeps a bounded
 * queue of sticky records per app key. In debuggable builds, runUiTest compares reported values
 * against mock server JSON. It finds a config entry by app key and event code in
 * ui_test_config.json, loads the mock JSON named after the last segment of that entry's eventUrl,
 * and walks each xPath through the JSON to get expected values. It then compares them with the
 * first log map of the report. The config list, the key-to-config map and the mock file contents
 * are each read once and cached in instance fields, so later edits to those files are not seen by
 * the same instance.
 */
package com.ju.lib.datareportV2.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;
import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.storage.LogStorageFacade;
import com.ju.lib.datareportV2.upload.IUploadLevel;
import com.ju.lib.datareportV2.utils.FileUtils;
import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     目前用于以下3种情景
 * 1、prepare
 *  设置预先准备的absLogInfo(粘性事件)
 * 2、report
 *  检验absLogInfo
 *  检验appKey
 *  创建reportLogInfo实例
 * 3、debug模式下的UI测试
 * </p>
 *
 */
class ReportHelper {
    public static final String TAG = "E2eTest_ReportHelper";
    public static final String LOG_TIP_ERROR_STATE = "isInErrorState()";
    /**
     * Shared empty, immutable result for every failed xPath walk; runUiTest treats an empty
     * expected map as failure and stops checking.
     */
    private static final Map<String, String> XPATH_DEFAULT_VAL = Collections.emptyMap();
    public static final int EXCEED_TIME_IN_MILLS = 1000;

    /**
     * 最大只能缓存20条 粘性事件
     */
    static final int MAX_STICKY_SIZE = 20;

    private final AppKeyManager appKeyManager;


    /**
     * Sticky records per app key, oldest first; getStickyLogInfoDeque hands out the stored deque
     * itself, so callers see and can change the queue held here.
     */
    private final Map<String, Deque<AbsLogInfo>> appKeyToStickyLogInfoMaps;

    /**
     * 此map用于暂存从文件读取的伪造网络数据内容
     * 此map只作为内存缓存使用
     */
    private final Map<String, String> fileNameToMockDataMap;

    public ReportHelper(AppKeyManager appKeyManager) {
        this.appKeyManager = appKeyManager;
        this.appKeyToStickyLogInfoMaps = new ConcurrentHashMap<>();
        // Only debuggable builds get a writable cache; the empty map used otherwise throws on put,
        // which runUiTest never reaches because it returns first when the build is not debuggable.
        fileNameToMockDataMap = LogReportUtils.isDebuggable() ? new HashMap<String, String>() : Collections.<String, String>emptyMap();
    }

    /**
     * Returns true, meaning the call should be refused, only for a null context; in debuggable
     * builds the error log also carries the current stack trace so the caller can be found.
     */
    boolean isInErrorState(Context context) {
        if(context == null) {
            LogReportUtils.writeErrorLog(TAG, LOG_TIP_ERROR_STATE, "->", "context == null", LogReportUtils.isDebuggable() ? LogStringUtils.getStackTrace() : "");
            return true;
        }
        return false;
    }

    <T extends AbsCommonLogInfo> boolean isInErrorState(T commonLogInfo) {
        // Valid common info returns false at once; the two branches below only choose which
        // message is logged before returning true.
        if (ReportUtils.isOK(commonLogInfo)) {
            return false;
        }
        if (commonLogInfo == null) {

            LogReportUtils.e(TAG, "*** illegal_state ***", LOG_TIP_ERROR_STATE, "->", "commonLogInfo == null");
        } else {
            LogReportUtils.e(TAG, "*** illegal_state ***", LOG_TIP_ERROR_STATE, "->", "error commonLogInfo =", commonLogInfo);
        }
        return true;
    }

    /**
     * Returns true when the record fails ReportUtils.isOK or when its app key was never registered
     * with the AppKeyManager, for example when init was not called for that key; false means the
     * record may be reported.
     */
    boolean isInErrorState(AbsLogInfo absLogInfo) {
        if (!ReportUtils.isOK(absLogInfo)) {
            LogReportUtils.e(TAG, "error absLogInfo =" + (absLogInfo != null ? absLogInfo.getClass() : "null"));
            return true;
        }
        String appKey = absLogInfo.getAppKey();
        if (!appKeyManager.isAppKeyExists(appKey)) {
            LogReportUtils.e(TAG, "*** seqId ***", LOG_TIP_ERROR_STATE, "->", "seqId =", LogStringUtils.getSeqIdString(absLogInfo), "appKey =", appKey, "is not initialized before,call init(logReporterConfig) first!");
            return true;
        }
        return false;
    }

    /**
     * Merges the record with the common info bound to its app key into one upload entry, flagged
     * online with zero retries and the highest upload level. A null record gives null, and the
     * null returns below cover the case where the exception helper returns normally.
     */
    ReportLogInfo createReportLogInfo(AbsLogInfo absLogInfo) {
        if (absLogInfo == null) {
            return null;
        }
        String appKey = absLogInfo.getAppKey();
        AbsCommonLogInfo absCommonLogInfo = appKeyManager.getCommonLogInfo(appKey);
        if (!ReportUtils.isOK(absCommonLogInfo)) {
            LogReportUtils.writeErrorLog(TAG, "createReportLogInfo() fail!", "->", "not bind data to commonLogInfo", "->", "appKey =", appKey, ",absCommonLogInfo =", absCommonLogInfo);
            LogReportUtils.throwIllegalArgumentException(TAG, "not bind data to commonLogInfo -> appKey =" + (appKey == null ? "null" : appKey));
            return null;
        }
        // The common info found under the key must report the same final app key; otherwise fields
        // from another app's common data would be merged into this record.
        if (!appKey.equals(absCommonLogInfo.getFinalAppKey())) {
            LogReportUtils.writeErrorLog(TAG, "createReportLogInfo() fail", "->", "commonLogInfo binding to current absLogInfo mismatch", "->", "appKey =", appKey);
            LogReportUtils.throwIllegalArgumentException(TAG, "commonLogInfo binding to current absLogInfo mismatch -> appKey =" + (appKey == null ? "null" : appKey));
            return null;
        }
        //上报给服务端的日志里，将会是合并后的数据
        List<Map<String, String>> logInfoMaps = new ArrayList<>(1);
        // Exactly one merged map is stored; getRuntimeXpathVal later reads only index 0 of this
        // list.
        logInfoMaps.add(ReportUtils.getCompleteLogInfoMap(absLogInfo, absCommonLogInfo));
        return new ReportLogInfo.Builder()
                .appKey(appKey)
                .eventCode(absLogInfo.getEventCode())
                .isOnline(true)
                .retryTimes(0)
                .level(IUploadLevel.MAX_LEVEL)
                .logInfoMaps(logInfoMaps)
                .build();
    }

    /**
     * Returns false for a record that fails isOK; otherwise the queue for its app key is created
     * on first use.
     */
    boolean addStickyAbsLogInfo(AbsLogInfo obj) {
        if (!ReportUtils.isOK(obj)){
            return false;
        }
        Deque<AbsLogInfo> queue = appKeyToStickyLogInfoMaps.get(obj.getAppKey());
        if (queue == null) {
            queue = new LinkedList<>();
            appKeyToStickyLogInfoMaps.put(obj.getAppKey(), queue);
        }
        // The check runs before offer, so a queue never grows past MAX_STICKY_SIZE: with 20
        // entries the oldest is polled and logged, and the new record brings it back to 20.
        if (queue.size() >= MAX_STICKY_SIZE) {
            LogReportUtils.d(TAG, "*** seqId ***", "addStickyAbsLogInfo()", "->", "exceed MAX_STICKY_SIZE =", MAX_STICKY_SIZE, "->", "discardedAbsLogInfo =", queue.poll());
        }
        boolean isSuccess = queue.offer(obj);
        LogReportUtils.d(TAG, "*** seqId ***", "addStickyAbsLogInfo()", isSuccess ? "successfully" : "fail", "->", "absLogInfo =", LogStringUtils.getSeqIdString(obj));
        return isSuccess;
    }

    /**
     * Null for an empty key or for an app key that has no sticky records yet.
     */
    Deque<AbsLogInfo> getStickyLogInfoDeque(String appKey) {
        if (NullUtils.isEmpty(appKey)) {
            return null;
        }
        return appKeyToStickyLogInfoMaps.get(appKey);
    }

    /**
     * Resolves the name inside the UI test root directory; a missing file gives an empty string
     * rather than null, which runUiTest caches and then treats as having no mock data.
     */
    private String readFromTestConfigFile(String fileName) {
        File uiTestMockDir = LogStorageFacade.getInstance().getUiTestRootDir();
        File uiTestMockFile = new File(uiTestMockDir, fileName);
        if (FileUtils.isFileNotExist(uiTestMockFile)) {
            LogReportUtils.e(TAG, "readFromTestConfigFile() fail", "->", "uiTestMockFile =", uiTestMockFile, "not exist!");
            return "";
        }
        return FileUtils.readString(uiTestMockFile);
    }

    /**
     * Runs only in debuggable builds and only for a report whose app key and event code have a
     * config entry; every outcome is logged, never returned or thrown.
     */
    public void runUiTest(ReportLogInfo reportLogInfo) {
        if (LogReportUtils.isNotDebuggable()) {
            LogReportUtils.d(TAG, "runUiTest() skip", "->", "LogReportUtils.isNotDebuggable() return true...");
            return;
        }
        if (ReportUtils.isNotOK(reportLogInfo)) {
            LogReportUtils.w(TAG, "runUiTest() skip", "->", "error reportLogInfo =", reportLogInfo);
            return;
        }
        //获取 ui_test_config.json 里的appKey、eventCode、eventUrl、xPaths
        UiConfigData uiConfigData = getUiConfigData(reportLogInfo);
        if (ReportUtils.isNotOK(uiConfigData)) {
            LogReportUtils.w(TAG, "runUiTest() skip", "->", "error uiConfigData =", uiConfigData);
            return;
        }
        String eventUrl = uiConfigData.eventUrl;
        //根据eventUrl 获取相应的json文件名，如：dtcar_advert_station_sale.json
        int index = eventUrl.lastIndexOf("/");
        if(index < 0) {
            LogReportUtils.w(TAG, "runUiTest() skip", "->", "unallocated eventUrl =", eventUrl);
            return;
        }
        String fileName = eventUrl.substring(index+1) + ".json";

        //读取伪造的网络数据
        //如果在内存中已经存在，则直接拿来用
        String netData = fileNameToMockDataMap.get(fileName);
        // Whatever the read returns is cached, including the empty string for a missing file, so a
        // missing file is looked up only once per instance.
        if (netData == null) {
            //如果内存中没有，则从文件里读取
            netData = readFromTestConfigFile(fileName);
            fileNameToMockDataMap.put(fileName, netData);
        }

        //如果返回为空，则跳过该次UI测试
        if (NullUtils.isEmpty(netData)) {
            LogReportUtils.w(TAG, "runUiTest() fail", "->", "empty mockData", "->", "fileName =", fileName);
            return;
        }

        JSONObject rootJo = null;
        try {
            rootJo = new JSONObject(netData);
        } catch (JSONException e) {
            LogReportUtils.e(TAG, "runUiTest() fail", "->", "JSONException =", e);
        }
        // Malformed mock JSON is logged and ends the check for every xPath of this report.
        if (rootJo == null) {
            return;
        }
        List<String> xPaths = uiConfigData.xPaths;
        Map<String, String> severToClientFieldMap = uiConfigData.getSeverToClientFieldMap();
        String[] xPathArray;
        // Each xPath is checked on its own against the same root JSON; splitting on @ gives one
        // segment per nesting level.
        for(int i = 0 ; i < xPaths.size() ; i++) {
            String xPath = xPaths.get(i);
            // The trailing ) is required because getXpathFieldList takes the fields between the
            // last ( and the last ) of the whole xPath.
            if (NullUtils.isEmpty(xPath) || !xPath.endsWith(")")) {
                LogReportUtils.e(TAG, "runUiTest() fail", "->", "error xPath =", xPath);
                continue;
            }
            Map<String, String> targetMap = Collections.emptyMap();
            xPathArray = xPath.split("@");
            try {
                // rootJo是伪造的网络数据，xPathArray是解析出来具体字段，比如xpath =
                // "activity(request_userid=?,request_mb=sofa)",最终获取最后map结果为是request_userid:userid的值
                targetMap = getTargetXpathVal(rootJo, xPathArray, 0);
            } catch (JSONException e) {
                LogReportUtils.e(TAG, "runUiTest() fail", "->", "uiConfigData=", uiConfigData, "->", "JSONException =", e);
            }
            // An empty expected map, from a bad xPath, no matching JSON element or a
            // JSONException, ends the loop with return, so later xPaths are not checked.
            if (NullUtils.isMapEmpty(targetMap)) {
                LogReportUtils.e(TAG, "runUiTest() fail", "->", "empty targetMap!");
                return;
            }
            Map<String, String> actualMap = getRuntimeXpathVal(reportLogInfo, xPath, severToClientFieldMap);
            // Both maps are keyed by the ? fields of the last segment, so they line up key by key.
            boolean isEqual = isMapsEqual(targetMap, actualMap, severToClientFieldMap);
            LogReportUtils.w(TAG, "runUiTest()", isEqual ? "success" : "fail", "->", "appKey =", uiConfigData.appKey, ", eventCode =", uiConfigData.eventCode, "->", "targetMap =", targetMap, ", actualMap =", actualMap);
        }
    }

    /**
     * map比较，以targetMap的内容为基准进行比较
     * */
    private boolean isMapsEqual(Map<String, String> targetMap, Map<String, String> actualMap, Map<String, String> severToClientFieldMap) {
        // Comparison is driven by targetMap: sizes must match and every target key needs an equal
        // value in actualMap. Values compare case-sensitively, unlike the case-insensitive
        // condition matching in isConditionMet.
        if (targetMap == actualMap) {
            return true;
        }
        if (targetMap == null || actualMap == null || targetMap.size() != actualMap.size()) {
            LogReportUtils.d(TAG, "isMapsEqual() fail", "->", "targetMap =", targetMap, "->", "actualMap =", actualMap);
            return false;
        }
        for (Map.Entry<String, String> entry : targetMap.entrySet()) {
            String serverKey = entry.getKey();
            String targetVal = entry.getValue();
            String actualVal = actualMap.get(serverKey);
            if (targetVal == null && actualVal != null || targetVal != null && !targetVal.equals(actualVal)) {
                // The mapping only names the client field in the log; it does not affect the
                // result.
                String clientKey = severToClientFieldMap.get(serverKey);
                clientKey = NullUtils.isNotEmpty(clientKey) ? clientKey : serverKey;
                LogReportUtils.e(TAG, "isMapsEqual() fail", "->", "serverKey =", serverKey, ",", "clientKey =", clientKey, "->", "targetVal =", targetVal, ",", "actualVal =", actualVal);
                return false;
            }
        }
        return true;
    }

    /**
     * 获取客户端运行时的实际数据<br/>
     * 1、通过xPath解析出xPathFieldArray,如：<p/>
     * xPath = dtcar_detail_abnormal_show(detail=a,detail_source=?)@collect_area_params(collect_view_id=?)<p/>
     * xPathFieldArray = [detail_source, collect_view_id]<br/>
     * 2、根据xPathFieldArray从公共参数和action params参数里拿到对应的value
     */
    private Map<String, String> getRuntimeXpathVal(ReportLogInfo item, String xPath, Map<String, String> severToClientFieldMap) {
        // Reads only the first log map, which is where createReportLogInfo puts the merged record.
        List<String> xpathFieldList = getXpathFieldList(xPath);
        if(NullUtils.isCollectionEmpty(xpathFieldList)) {
            LogReportUtils.e(TAG, "getRuntimeXpathVal() fail", "->", "empty xPathFieldList!");
            return Collections.emptyMap();
        }
        List<Map<String, String>> logInfoMaps = item.getLogInfoMaps();
        if(NullUtils.isCollectionEmpty(logInfoMaps)) {
            LogReportUtils.e(TAG, "getRuntimeXpathVal() fail", "->", "empty logInfoMaps...");
            return Collections.emptyMap();
        }
        Map<String, String> logInfoMap = logInfoMaps.get(0);
        if (NullUtils.isMapEmpty(logInfoMap)) {
            LogReportUtils.e(TAG, "getRuntimeXpathVal() fail", "->", "empty logInfoMap!");
            return Collections.emptyMap();
        }
        return getResultMap(xpathFieldList, logInfoMap, severToClientFieldMap);
    }

    /**
     * Result keys stay server names while lookups use client names: with mapping
     * detail_source:detailSource the entry is detail_source to logInfoMap.get("detailSource"). An
     * unmapped field is looked up under its own name, and an absent one is stored as null.
     */
    private Map<String, String> getResultMap(List<String> xpathFieldList, Map<String, String> logInfoMap, Map<String, String> severToClientFieldMap) {
        Map<String, String> resultMap = new HashMap<>(xpathFieldList.size());
        for(int i = 0; i < xpathFieldList.size(); i++) {
            String serverField = xpathFieldList.get(i);
            String clientField = severToClientFieldMap.get(serverField);
            clientField = NullUtils.isNotEmpty(clientField) ? clientField : serverField;
            resultMap.put(serverField, logInfoMap.get(clientField));
        }
        return resultMap;
    }

    /**
     * 将服务端需要上报字段与客户端字段名称进行一一映射
     * 如：
     * 0、xPath = dtcar_detail_abnormal_show(detail=a,detail_source=?)@collect_area_params(collect_view_id=?)
     * 1、根据xPath，最终可以得到服务端的字段为detail_source、collect_view_id
     * 2、客户端给服务端传参时参数名字还是老的detailSource、collectViewId
     * <p/>
     * 此方法返回值就是为了上面那种情况做一次名称的映射
     */
    private Map<String, String> getSeverToClientFieldMap(String xFieldMappings) {
        Map<String, String> serverToClientFiledMap = Collections.emptyMap();
        if(NullUtils.isNotEmpty(xFieldMappings)) {
            String[] xfieldMappingsArray = xFieldMappings.split(",");
            serverToClientFiledMap = new HashMap<>(xfieldMappingsArray.length);
            for (int i=0; i<xfieldMappingsArray.length; i++) {
                String fieldMappingStr = xfieldMappingsArray[i];
                String[] fieldMappingArray = fieldMappingStr.split(":");
                if (fieldMappingArray.length != 2) {
                    LogReportUtils.e(TAG, "getRuntimeXpathVal() fail", "->", "fieldMappingArray.length != 2", "->", "fieldMappingsArray[", i, "] =", xfieldMappingsArray[i]);
                    continue;
                }
                serverToClientFiledMap.put(fieldMappingArray[0], fieldMappingArray[1]);
            }
        }
        return serverToClientFiledMap;
    }


    /**
     * 根据xPath，返回最终服务端字段(数组），如：
     * 如下的写法，返回的数组应该是包含detail_source和collect_view_id这两项
     * xPath = "dtcar_detail_abnormal_show(detail=a,detail_source=?)@collect_area_params(collect_view_id=?)"
     */
    private List<String> getXpathFieldList(String xPath) {
        if(NullUtils.isEmpty(xPath)) {
            return Collections.emptyList();
        }
        // Only the last segment counts because of lastIndexOf: "a(x=1)@b(y=?,z=2,w=?)" gives
        // "y=?,z=2,w=?" and the list [y, w]. Any part without exactly one = empties the whole
        // list.
        int startIndex = xPath.lastIndexOf("(") + 1;
        int endIndex = xPath.lastIndexOf(")");
        String fieldsStr = xPath.substring(startIndex, endIndex);
        String[] fieldsArray = fieldsStr.split(",");
        List<String> xPathFieldList = new ArrayList<>();
        for (int i=0; i<fieldsArray.length; i++) {
            String fieldStr = fieldsArray[i];
            String[] conditionArray = fieldStr.split("=");
            if (conditionArray.length != 2) {
                LogReportUtils.e(TAG, "getXpathFieldList() fail", "->", "conditionArray.length != 2", "->", "conditionStr =", fieldStr);
                return Collections.emptyList();
            }
            String value = conditionArray[1];
            // Only placeholder fields are collected; fixed conditions such as z=2 serve to pick
            // the JSON element and are not compared here.
            if (!"?".equals(value)) {
                continue;
            }
            String key = conditionArray[0];
            xPathFieldList.add(key);
        }
        return xPathFieldList;
    }

    private String getNetDataFromHttpStackImpl(String eventUrl) {
        if(NullUtils.isEmpty(eventUrl)) {
            LogReportUtils.e(TAG, "getNetDataFromHttpStackImpl() fail", "->", "empty eventUrl");
            return null;
        }
        String netData;
        Map<String, String> urlToResponseMap = Collections.emptyMap();
        try {
            Field field = HttpStackImpl.class.getDeclaredField("URL_TO_RESPONSE_MAP");
            field.setAccessible(true);
            Object object = field.get(null);
            if (object instanceof Map) {
                urlToResponseMap = (Map<String, String>) object;
            }
        } catch (Exception e) {
            LogReportUtils.e(TAG, "getNetDataFromHttpStackImpl() fail", "->", "Exception =", e);
        }
        netData = urlToResponseMap.get(eventUrl);
        return netData;
    }


    /**
     * 从配置文件ui_test_config.json中读取action日志专属xPath
     */
    private UiConfigData getUiConfigData(ReportLogInfo reportLogInfo) {
        // The lookup map is built once from the config list; if the list is empty the map stays
        // null, and later calls get the cached empty list back from readUiConfigData. Later
        // entries with the same key replace earlier ones.
        if(eventCodeToUiConfigDataMap == null) {
            List<UiConfigData> configFileUiConfigDataList = readUiConfigData();
            if(NullUtils.isCollectionEmpty(configFileUiConfigDataList)) {
                return null;
            }
            eventCodeToUiConfigDataMap = new HashMap<>(configFileUiConfigDataList.size());
            for(UiConfigData uiConfigData : configFileUiConfigDataList) {
                if(uiConfigData == null) {
                    continue;
                }
                String curKey = getUiTestKey(uiConfigData.appKey, uiConfigData.eventCode);
                eventCodeToUiConfigDataMap.put(curKey, uiConfigData);
            }
        }
        // The report's key is built the same way, so a report is tested only if some entry has the
        // same app key and event code.
        String curKey = getUiTestKey(reportLogInfo.appKey, reportLogInfo.eventCode);
        UiConfigData uiConfigData = eventCodeToUiConfigDataMap.get(curKey);
        if (uiConfigData == null) {
            LogReportUtils.w(TAG, "getUiConfigData() fail", "->", "curKey =", curKey, "not found in uiConfigData,just skip!");
            return null;
        }
        // Entries without an eventUrl or xPaths are rejected here, so runUiTest can use both
        // directly.
        if(NullUtils.isEmpty(uiConfigData.eventUrl)) {
            LogReportUtils.w(TAG, "getUiConfigData() fail", "->", "curKey =", curKey, "has empty eventUrl!");
            return null;
        }
        if(NullUtils.isCollectionEmpty(uiConfigData.xPaths)) {
            LogReportUtils.w(TAG, "getUiConfigData() fail", "->", "curKey =", curKey, "has empty xPaths!");
            return null;
        }
        return uiConfigData;
    }

    private Map<String, UiConfigData> eventCodeToUiConfigDataMap;
    /**
     * Joins with an underscore: app key "app" and event code "click" give "app_click". Config
     * entries lacking either part all land under the same fallback key, and the last one read
     * wins.
     */
    private String getUiTestKey(String appKey, String eventCode) {
        if (NullUtils.isEmpty(appKey)) {
            LogReportUtils.e(TAG, "getUiTestKey() fail", "->", "empty appKey!");
            return "";
        }
        if (NullUtils.isEmpty(eventCode)) {
            LogReportUtils.w(TAG, "getUiTestKey() fail", "->", "empty eventCode!");
            return "";
        }
        return appKey + "_" + eventCode;
    }

    private static final String UI_TEST_CONFIG_FILE_NAME = "ui_test_config.json";

    /**
     * 此list缓存被用于多次读取ui_test_config.json内容
     */
    private List<UiConfigData> uiConfigDataList;

    private List<UiConfigData> readUiConfigData() {
        if(uiConfigDataList != null) {
            return uiConfigDataList;
        }
        // Set to an empty list before reading, so a missing or unreadable file is tried only once
        // per instance and later calls return this cached list.
        uiConfigDataList = Collections.emptyList();

        File uiTestMockDir = LogStorageFacade.getInstance().getUiTestRootDir();

        File uiTestConfigFile = new File(uiTestMockDir, UI_TEST_CONFIG_FILE_NAME);
        if (FileUtils.isFileNotExist(uiTestConfigFile)) {
            LogReportUtils.e(TAG, "readUiConfigData() fail", "->", "uiTestConfigFile =", uiTestConfigFile, "not exist!");
            return uiConfigDataList;
        }
        // Gson needs the TypeToken to keep the List<UiConfigData> element type; try-with-resources
        // closes the reader whether parsing succeeds or fails.
        try(FileReader fileReader = new FileReader(uiTestConfigFile)) {
            Gson gson = new Gson();
             uiConfigDataList = gson.fromJson(fileReader, new TypeToken<List<UiConfigData>>(){}.getType());
        } catch (Exception e) {
            LogReportUtils.e(TAG, "readUiConfigData() fail", "->", "Exception =", e);
        }
        return uiConfigDataList;
    }

    /**@see ReportHelper#runUiTest(ReportLogInfo)*/
    private Map<String, String> getTargetXpathVal(JSONObject jsonObject, String[] xPathArray, int xPathIndex) throws JSONException {
        // Handles one segment per call. The segment's name selects a child of jsonObject, its
        // conditions pick the matching child, and the walk recurses with xPathIndex + 1 until the
        // last segment, whose ? keys are read from the match. Example:
        // "activity(request_mb=sofa)@user(request_userid=?)" finds activity, keeps the element
        // whose request_mb is sofa, then reads request_userid from that element's user child.
        List<UiCondition> conditionList = getUiConditionList(xPathArray, xPathIndex);
        if (NullUtils.isCollectionEmpty(conditionList)) {
            LogReportUtils.e(TAG, "getTargetXpathVal() fail", "->", "empty conditionList!");
            return XPATH_DEFAULT_VAL;
        }
        String fieldKey = getFieldKey(xPathArray, xPathIndex);
        Object object = getJsonObjectByKey(jsonObject, fieldKey);
        if(object == null) {
            LogReportUtils.e(TAG, "getTargetXpathVal() fail", "->", "key =", fieldKey, "not exists in jsonObject!");
            return XPATH_DEFAULT_VAL;
        }
        // For arrays the first element meeting the conditions wins. No match, or a child that is
        // neither object nor array, gives the empty default. A non-object array element throws
        // JSONException, which runUiTest logs.
        if (object instanceof JSONArray) {
            JSONArray childJsonArray = (JSONArray) object;
            // With only ? conditions every element would pass isConditionMet, so the first element
            // would always be picked; such segments are refused for arrays.
            if (hasAmbiguousCondition(conditionList)) {
                LogReportUtils.e(TAG, "getTargetXpathVal() fail", "->", "conditionList contains ambiguous condition", "->", "conditionList =", conditionList);
                return XPATH_DEFAULT_VAL;
            }
            for (int i=0; i<childJsonArray.length(); i++) {
                JSONObject childJsonObject = childJsonArray.getJSONObject(i);
                if(isConditionMet(childJsonObject, conditionList)) {
                    LogReportUtils.d(TAG, "getTargetXpathVal() JSONArray condition met", "->", "key =", fieldKey);
                    if(xPathIndex < xPathArray.length - 1) {
                        return getTargetXpathVal(childJsonObject, xPathArray, xPathIndex + 1);
                    } else {
                        return getLastConditionResult(conditionList, childJsonObject);
                    }
                }
            }
        } else if (object instanceof JSONObject) {
            JSONObject childJsonObject = (JSONObject) object;
            if(isConditionMet(childJsonObject, conditionList)) {
                LogReportUtils.d(TAG, "getTargetXpathVal() JSONObject condition met", "->", "key =", fieldKey);
                if(xPathIndex < xPathArray.length - 1) {
                    return getTargetXpathVal(childJsonObject, xPathArray, xPathIndex + 1);
                } else {
                    return getLastConditionResult(conditionList, childJsonObject);
                }
            }
        }
        return XPATH_DEFAULT_VAL;
    }

    /**
     * 判断uiCondition是否含有模糊匹配的内容<br/>
     * 如：activity(request_userid=?)<br/>
     *      此时?就是可用的模糊匹配值;<br/>
     *      request_userid=? 就是匹配上了request_userid就行，request_userid的值无所谓可以的任何值，准确点的描述就是匹配到后mapKey=request_userid,mapValue=\u8F66\u4E3B id;<br/>
     * 又如 activity(request_mb=sofa)<br/>
     *      request_userid这个条件就算匹配上了，request_mb的值必须为sofa才行，此时request_userid的mapValue的值只能为null;<br/>
     * 所以,如果uiConditionList里存在value不为?的项，就表示不存在模糊匹配值
     */

    private boolean hasAmbiguousCondition(List<UiCondition> uiConditionList) {
        // True when no condition has a fixed value: (a=?,b=?) is ambiguous, while (a=?,b=x) is
        // not, since b=x can tell array elements apart.
        List<UiCondition> uiList = new ArrayList<>();
        for(UiCondition uiCondition : uiConditionList) {
            if("?".equals(uiCondition.getConditionVal())) {
                continue;
            }
            uiList.add(uiCondition);
        }
        return uiList.size() == 0;
    }

    private String getFieldKey(String[] xPathArray, int xPathIndex) {
        if (xPathIndex >= xPathArray.length) {
            LogReportUtils.e(TAG, "getFieldKey() fail", "->", "xPathIndex =", xPathIndex, "is out of range", "->", ",xPathArray.length=", xPathArray.length);
            return "";
        }
        String xPath = xPathArray[xPathIndex];
        if (NullUtils.isEmpty(xPath)) {
            LogReportUtils.e(TAG, "getFinalKey() fail", "->", "empty key!");
            return "";
        }
        // The segment name is the text before the first (; "user(id=?)" gives "user". Every
        // failure here returns an empty name.
        int index = xPath.indexOf("(");
        if (index < 0) {
            LogReportUtils.e(TAG, "getFinalKey() fail", "->", "key must have (");
            return "";
        }
        if (!xPath.endsWith(")")) {
            LogReportUtils.e(TAG, "getFinalKey() fail", "->", "key =", xPath, "must end with )");
            return "";
        }
        String fieldKey = xPath.substring(0, index);
        if(fieldKey == null || fieldKey.length() == 0) {
            LogReportUtils.e(TAG, "getFinalKey() fail", "->", "empty fieldKey!", "->", "key =", xPath);
            return "";
        }
        return fieldKey;
    }

    private List<UiCondition> getUiConditionList(String[] xPathArray, int xPathIndex) {
        if (xPathIndex >= xPathArray.length) {
            LogReportUtils.e(TAG, "getUiConditionList() fail", "->", "xPathIndex =", xPathIndex, "is out of range", "->", ",xPathArray.length=", xPathArray.length);
            return Collections.emptyList();
        }
        String xPath = xPathArray[xPathIndex];
        if (NullUtils.isEmpty(xPath)) {
            LogReportUtils.e(TAG, "getFinalKey() fail", "->", "empty key!");
            return Collections.emptyList();
        }
        int startIndex = xPath.indexOf("(");
        if (startIndex < 0) {
            LogReportUtils.e(TAG, "getUiConditionList() fail", "->", "xpath must have (");
            return Collections.emptyList();
        }
        // Uses the first ) of the segment, so the conditions end at the first closing bracket.
        int endIndex = xPath.indexOf(")");
        if (endIndex < 0) {
            LogReportUtils.e(TAG, "getUiConditionList() fail", "->", "xpath must have )");
            return Collections.emptyList();
        }
        if (startIndex >= endIndex) {
            LogReportUtils.e(TAG, "getUiConditionList() fail", "->", "xpath error", "->", "leftBracketIndex (", startIndex ,")", ">=", "rightBracketIndex (", endIndex,")");
            return Collections.emptyList();
        }
        // Conditions split on , and then on =, so a value containing either character makes the
        // segment invalid and the whole list empty.
        String conditionsStr = xPath.substring(startIndex + 1, endIndex).trim();
        String[] conditionStrArray = conditionsStr.split(",");
        List<UiCondition> uiConditionList = new ArrayList<>(conditionStrArray.length);
        for (int i=0; i<conditionStrArray.length; i++) {
            String conditionStr = conditionStrArray[i];
            String[] conditionArray = conditionStr.split("=");
            if (conditionArray.length != 2) {
                LogReportUtils.e(TAG, "getUiConditionList() fail", "->", "conditionArray.length != 2", "->", "conditionStr =", conditionStr);
                return Collections.emptyList();
            }
            String key = conditionArray[0];
            String value = conditionArray[1];
            // A ? may appear only in the last segment, because inner segments need fixed values to
            // choose a path; "a(k=?)@b(x=?)" is rejected at segment a.
            if (xPathIndex < xPathArray.length - 1 && value.contains("?")) {
                LogReportUtils.e(TAG, "getUiConditionList() fail", "->", "? can only appear in last @condition", "->", "error conditionStr =", conditionStr);
                return Collections.emptyList();
            }
            uiConditionList.add(new UiCondition(key, value));
        }
        return uiConditionList;
    }

    private Map<String,String> getLastConditionResult(List<UiCondition> uiConditionList, JSONObject jsonObject) throws JSONException {
        // Only conditions whose value is exactly ? become result keys; fixed conditions were
        // already checked by isConditionMet.
        List<UiCondition> queryList = new ArrayList<>();
        for(UiCondition uiCondition : uiConditionList) {
            if("?".equals(uiCondition.getConditionVal())) {
                queryList.add(uiCondition);
            }
        }

        if(queryList.size() <= 0) {
            LogReportUtils.e(TAG, "getXpathVal() fail", "->", "no query key", "do you forget to set it?");
            return XPATH_DEFAULT_VAL;
        }
        Map<String,String> map = new HashMap<>();
        for(int i = 0; i < queryList.size(); i++) {
            String key = queryList.get(i).getConditionKey();
            // A JSON null value comes back as JSONObject.NULL and is stored as the string "null",
            // not as null.
            Object object = getJsonObjectByKey(jsonObject, key);
            // Absent keys give null here, as getResultMap stores for absent client fields.
            String value = object != null ? object.toString() : null;
            // Keys keep the spelling written in the xPath even though the JSON lookup ignores
            // case, so they match the keys from getXpathFieldList.
            map.put(key, value);
        }
        return map;
    }

    /**
     * 判断uiConditionList里的条件是否满足，满足条件必须是:
     * 1、key在json中不存在时，跳过该条件
     * 2、key相等的基础下，value也相等，但当value为?时，表示value的值不管是什么的都返回true
     */
    private boolean isConditionMet(JSONObject jsonObject, List<UiCondition> uiConditionList) throws JSONException {
        // A condition whose key is absent from the object is skipped, so an object lacking every
        // key still passes. Present fixed values compare ignoring case, so request_mb=SOFA matches
        // "sofa".
        for (UiCondition uiCondition : uiConditionList) {
            String key = uiCondition.getConditionKey();
            String value = uiCondition.getConditionVal();
            //先根据key从json中找到值object
            Object object = getJsonObjectByKey(jsonObject, key);
            if(object == null) {
                continue;
            }
            String conditionVal = object != null ? object.toString() : null;
            if ("?".equals(value)) {
                continue;
            } else if (!value.equalsIgnoreCase(conditionVal)) {
                return false;
            }
        }
        return true;
    }

    private Object getJsonObjectByKey(JSONObject jsonObject, String fieldKey) throws JSONException {
        // Linear, case-insensitive scan: the first key in iteration order that matches is used,
        // and null means the key is absent.
        for(Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();){
            String key = iterator.next();
            if(key.equalsIgnoreCase(fieldKey)) {
                return jsonObject.get(key);
            }
        }
        return null;
    }

}
