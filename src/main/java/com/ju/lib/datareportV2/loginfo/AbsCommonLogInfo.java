/*
 * Base for the common fields sent with each log report: app version name and code, Android SDK
 * level, app key, device id and message, plus any entries a subclass appends. convert builds the
 * fixed fields once and refreshes the device fields and appended entries on every call, always
 * returning the same map. Subclasses supply getAppKey, getDeviceId and getDeviceMsg, and may
 * override getFinalAppKey and getAppendMap; isOK gates reporting on the app keys being present.
 */
package com.ju.lib.datareportV2.loginfo;

import android.os.Build;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.strategy.request.IAppKey;
import com.ju.lib.datareportV2.util.SystemUtils;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.RegexUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共日志信息抽象类
 */

public abstract class AbsCommonLogInfo implements IConverter<Map<String, String>>, IDataCheck, IAppKey, IAdapterAppKey,
        IAppendMap{

    public static final String KEY_APP_VERSION_NAME = "appversionname";

    public static final String KEY_APP_VERSION_CODE = "appversioncode";

    public static final String KEY_ANDROID_SDK_VERSION = "androidsdkversion";

    public static final String KEY_DEVICE_MSG = "devicemsg";

    // 打点上报当前唯一设备标识符 -> UDID
    public static final String KEY_DEVICE_ID = "deviceid";

    /**
     * Uses the runtime subclass name, so log tags differ per concrete class.
     */
    protected final String TAG = getClass().getSimpleName();

    private Map<String, String> fieldMap;
    /**
     * Captured once in the constructor; getAppKey runs there before subclass field initializers,
     * so an override must not depend on subclass instance fields.
     */
    private final String originalAppKey;
    /**
     * Volatile so a URL set on one thread is seen by readers on another.
     */
    protected volatile String reportStrategyUrl;

    public AbsCommonLogInfo() {
        originalAppKey = getAppKey();
    }

    @Override
    public Map<String, String> convert() {

        // Version and app key are computed only on the first call; later changes to them are not
        // reflected in the map.
        if (fieldMap == null) {
            fieldMap = new HashMap<>();

            String versionName = getAppVersionName();
            fieldMap.put(KEY_APP_VERSION_NAME, NullUtils.isEmpty(versionName) ? "unknownAppVersionName" : versionName);

            String versionCode = getAppVersionCode();
            fieldMap.put(KEY_APP_VERSION_CODE, NullUtils.isEmpty(versionCode) ? "unknownAppVersionCode" : versionCode);

            fieldMap.put(KEY_ANDROID_SDK_VERSION, LogStringUtils.intToStr(Build.VERSION.SDK_INT));

            String finalAppKey = getFinalAppKey();
            // Falls back to getAppKey when an override of getFinalAppKey returns empty.
            fieldMap.put(AbsLogInfo.APP_KEY, NullUtils.isEmpty(finalAppKey) ? getAppKey() : finalAppKey);
        }

        // Refreshed every call, and the same map is returned, so earlier callers see updates;
        // appended entries overwrite equal keys and are never removed.
        fieldMap.put(KEY_DEVICE_ID, getDeviceId());
        fieldMap.put(KEY_DEVICE_MSG, getDeviceMsg());

        Map<String, String> appendMap = this.getAppendMap();
        if (!NullUtils.isMapEmpty(appendMap)) {
            fieldMap.putAll(appendMap);
        }

        return fieldMap;
    }

    @Override
    public boolean isOK() {
        // Both the key captured at construction and the current final key must be non-empty.
        return !NullUtils.isAnyEmpty(originalAppKey, getFinalAppKey());
    }

    /**
     * 获取最终上报APPKEY
     * */
    @Override
    public String getFinalAppKey() {
        return getAppKey();
    }

    @Override
    public Map<String, String> getAppendMap() {
        return null;
    }

    public final String getReportStrategyUrl() {
        // An unset or invalid URL falls back to the fixed default strategy address.
        return RegexUtils.isUrlValid(this.reportStrategyUrl) ? reportStrategyUrl
                : "https://log-api.example/log/get_dotexception_strategy";
    }

    public void setReportStrategyUrl(String reportStrategyUrl) {
        this.reportStrategyUrl = reportStrategyUrl;
    }

    /**
     * 获取当前应用版本号
     */
    public String getAppVersionCode() {
        return SystemUtils.getAppVersionCode(LogReporter.getInstance().getContext());
    }

    /**
     * 获取当前应用版本名称
     */
    protected String getAppVersionName() {
        return SystemUtils.getAppVersionName(LogReporter.getInstance().getContext());
    }

    /**
     * 获取当前唯一设备标识符UDID
     */
    public abstract String getDeviceId();

    /**
     * 获取设备品牌型号
     */
    public abstract String getDeviceMsg();

}
