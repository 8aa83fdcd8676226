/*
 * Holds the parameters for reading the strategy saved on disk: url, device id, appKey and app
 * version code. The Builder collects raw values, and the private constructor normalises them once.
 * Empty strings or nulls become empty strings, and an empty url becomes DEFAULT_STRATEGY_URL. The
 * object cannot change after build.
 */
package com.ju.lib.datareportV2.strategy.request;

import com.ju.lib.datareportV2.utils.NullUtils;

/**
 * 获取磁盘上保存的策略（即上次回传策略的响应）
 * Gets the policy saved on the disk (that is, the response of the last reported policy)
 */

public class DiskStrategyRequest implements IStrategyRequest {
    /**
     * 请求URL
     * The requested URL
     */
    private final String url;
    /**
     * 设备id
     * Device Id
     */
    private final String deviceId;
    /**
     * 应用的appKey
     * AppKey of the application
     */
    private final String appKey;
    /**
     * 版本号
     * Version code
     */
    private final String appVersionCode;

    /**
     * Normalising here rather than in the setters means the order of Builder calls does not
     * matter, and a setter called twice keeps its last value.
     */
    private DiskStrategyRequest(Builder builder) {
        appKey = NullUtils.isEmpty(builder.appKey) ? "" : builder.appKey;
        deviceId = NullUtils.isEmpty(builder.deviceId) ? "" : builder.deviceId;
        appVersionCode = !NullUtils.isEmpty(builder.appVersionCode) ? builder.appVersionCode : "";
        // An unset or empty url falls back to DEFAULT_STRATEGY_URL, so getUrl returns a real
        // address even when none was given.
        url = NullUtils.isEmpty(builder.url) ? DEFAULT_STRATEGY_URL : builder.url;
    }

    public String getUrl() {
        return url;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    @Override
    public boolean isOK() {
        // Only appKey is checked, so an empty deviceId or version code still passes.
        // NetStrategyRequest, by contrast, also requires deviceId and a valid url.
        return !NullUtils.isAnyEmpty(appKey);
    }

    @Override
    public String toString() {
        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("DiskStrategyRequest{")
                .append("url =").append(url)
                .append(", deviceId =").append(deviceId)
                .append(", appKey =").append(appKey)
                .append(", appVersionCode =").append(appVersionCode)
                .append("}");
        return strBuilder.toString();
    }

    public static final class Builder {
        /**
         * 请求URL，{@link IStrategyRequest#DEFAULT_STRATEGY_URL}
         * requests URL, {@link IStrategyRequest#DEFAULT_STRATEGY_URL}
         */
        private String url;
        /**
         * 设备id
         * The device id
         */
        private String deviceId;
        /**
         * 应用的appKey
         * appKey Application
         */
        private String appKey;
        /**
         * 应用的版本号，默认为空串
         * Application version code, the default is an empty string
         */
        private String appVersionCode;

        public Builder() {
        }

        /**
         * Null or empty values are accepted here and replaced during build.
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appVersionCode(String appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        /**
         * Each build makes a new request from the Builder's current values, so one Builder can
         * produce several requests.
         */
        public DiskStrategyRequest build() {
            return new DiskStrategyRequest(this);
        }
    }
}
