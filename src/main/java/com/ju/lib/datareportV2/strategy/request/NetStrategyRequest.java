/*
 * Carries the parameters for fetching a strategy over the network. The Builder stores raw values,
 * and the private constructor fills in defaults once. An empty url gets DEFAULT_STRATEGY_URL, an
 * empty apiVersion gets DEFAULT_VERSION, and unset tags get the string forms of
 * REPORT_TAG_JSON_CIPHER and RECEIVE_TAG_XML_CIPHER. isOK checks appKey, deviceId and the url
 * format, while isPreRequestOK is only carried through as set. The object cannot change after
 * build.
 */
package com.ju.lib.datareportV2.strategy.request;

import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.RegexUtils;

/**
 * 从网络获取回传策略时，需要的参数的抽象封装（如此可以避免频繁更改公共方法）
 * When getting an echo policy from the network, the abstract encapsulation of the required parameters
 * (which can avoid frequent changes to common methods)
 */

public class NetStrategyRequest implements IStrategyRequest {
    /**
     * 请求URL
     * The requested URL
     */
    private final String url;

    /**
     * 策略流水号
     * Policy serial number
     */
    private final long policySeq;

    /**
     * 设备id
     * Device Id
     */
    private final String deviceId;
    /**
     * 应用的appKey
     * AppKey Application
     */
    private final String appKey;

    /**
     * 应用的版本号
     * Version code
     */
    private final String appVersionCode;

    /**
     * 接口版本号，默认值为{@link IStrategyRequest#DEFAULT_VERSION}
     * Interface version code, the default value is {@link IStrategyRequest#DEFAULT_VERSION}
     */
    private final String apiVersion;

    /**
     * 回传类型,取值为{@link IStrategyRequest#REPORT_TAG_JSON_CIPHER} 或 {@link IStrategyRequest#REPORT_TAG_JSON_PLAIN}
     * 类型中的一种
     * Uploaded type, value is {@link IStrategyRequest#REPORT_TAG_JSON_CIPHER} or {@link IStrategyRequest#REPORT_TAG_JSON_PLAIN}
     */
    private final String reportTag;
    /**
     * 接收类型,取值为{@link IStrategyRequest#RECEIVE_TAG_JSON_CIPHER}、{@link IStrategyRequest#RECEIVE_TAG_XML_CIPHER}、
     * {@link IStrategyRequest#RECEIVE_TAG_XML_PLAIN} 类型中的一种
     * The value of receiving type is {@link IStrategyRequest#RECEIVE_TAG_JSON_CIPHER},
     * {@link IStrategyRequest#RECEIVE_TAG_XML_CIPHER},
     * {@link IStrategyRequest#RECEIVE_TAG_XML_PLAIN} types
     */
    private final String receiveTag;
    /***********************************状态信息******************************************/


    /**
     * 是否满足回传策略请求的要求
     * Whether or not to meet the requirements of the return policy
     */
    private final boolean isPreRequestOK;

    private NetStrategyRequest(Builder builder) {
        appKey = NullUtils.isEmpty(builder.appKey) ? "" : builder.appKey;
        deviceId = NullUtils.isEmpty(builder.deviceId) ? "" : builder.deviceId;
        appVersionCode = !NullUtils.isEmpty(builder.appVersionCode) ? builder.appVersionCode : "";
        // An empty apiVersion becomes DEFAULT_VERSION, 1.0.
        apiVersion = NullUtils.isEmpty(builder.apiVersion) ? IStrategyRequest.DEFAULT_VERSION : builder.apiVersion;
        // 此处对于url做了容错处理，保证url一定存在。
        url = NullUtils.isEmpty(builder.url) ? DEFAULT_STRATEGY_URL : builder.url;
        // policySeq is copied as it is; a Builder that never called policySeq passes the long
        // default of 0.
        policySeq = builder.policySeq;
        // isPreRequestOK is stored but plays no part in isOK, and it is false when never set.
        isPreRequestOK = builder.isPreRequestOK;
        // 如果外部没有设置，代码中有默认值，保证null也有默认值的目的
        reportTag = builder.reportTag != null ? builder.reportTag : String.valueOf(REPORT_TAG_JSON_CIPHER);
        // The tags fall back only on null, unlike the fields above. An unset reportTag becomes "1"
        // and an unset receiveTag becomes "0", but an empty string from the caller is kept as an
        // empty string.
        receiveTag = builder.receiveTag != null ? builder.receiveTag : String.valueOf(RECEIVE_TAG_XML_CIPHER);
    }

    /**
     * @return 请求地址
     */
    public String getUrl() {
        return url;
    }

    public long getPolicySeq() {
        return policySeq;
    }

    /**
     * @return 设备id
     */
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    /**
     * @return 接口版本号 {@link #DEFAULT_VERSION} or 传入的版本号
     */
    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * {@link #REPORT_TAG_JSON_CIPHER} or {@link #REPORT_TAG_JSON_PLAIN}
     *
     * @return 回传的类型标记
     */
    public String getReportTag() {
        // Holds the tag as text, for example "1" for the default REPORT_TAG_JSON_CIPHER, not as
        // the int constant.
        return reportTag;
    }

    /**
     * {@link #RECEIVE_TAG_JSON_CIPHER} or {@link #RECEIVE_TAG_XML_CIPHER} or {@link #RECEIVE_TAG_XML_PLAIN}
     *
     * @return 接收类型的标识
     */
    public String getReceiveTag() {
        // Holds the tag as text, for example "0" for the default RECEIVE_TAG_XML_CIPHER.
        return receiveTag;
    }

    /**
     * @return 应用的版本号
     */
    public String getAppVersionCode() {
        return appVersionCode;
    }

    @Override
    public boolean isOK() {
        // Both appKey and deviceId must be non-empty, and an empty value fails before the url is
        // examined. After that, RegexUtils.isUrlValid decides on the url, which is
        // DEFAULT_STRATEGY_URL when none was set.
        if (NullUtils.isAnyEmpty(appKey, deviceId)) {
            return false;
        }
        // 校验请求地址是否有效
        return RegexUtils.isUrlValid(url);
    }

    /**
     * Returns the flag exactly as set on the Builder; isOK does not consult it.
     */
    public boolean isPreRequestOK() {
        return isPreRequestOK;
    }

    @Override
    public String toString() {
        // Lists every field except isPreRequestOK, with string values wrapped in single quotes.
        final StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("NetStrategyRequest{")
                .append("url='").append(url).append('\'')
                .append(", policySeq=").append(policySeq)
                .append(", deviceId='").append(deviceId).append('\'')
                .append(", appKey='").append(appKey).append('\'')
                .append(", appVersionCode='").append(appVersionCode).append('\'')
                .append(", version='").append(apiVersion).append('\'')
                .append(", reportTag='").append(reportTag).append('\'')
                .append(", receiveTag='").append(receiveTag).append('\'')
                .append('}');
        return strBuilder.toString();
    }

    /**
     * Setters only store values and return the Builder for chaining. No checking or defaulting
     * happens until build hands the Builder to the private constructor.
     */
    public static final class Builder {
        /**
         * 策略流水号
         */
        private long policySeq;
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
         * 版本号，默认: 1.0
         * Version CODE, the default: 1.0
         */
        private String apiVersion;
        /**
         * 回传类型,取值为{@link IStrategyRequest#REPORT_TAG_JSON_CIPHER} 或 {@link IStrategyRequest#REPORT_TAG_JSON_PLAIN}
         * 类型中的一种,默认为{@link IStrategyRequest#REPORT_TAG_JSON_CIPHER}
         * The return type, value {@link IStrategyRequest#REPORT_TAG_JSON_CIPHER} or {@link IStrategyRequest#REPORT_TAG_JSON_PLAIN}
         * The default value is {@link IStrategyRequest#REPORT_TAG_JSON_CIPHER}
         */
        private String reportTag;
        /**
         * 接收类型,取值为{@link IStrategyRequest#RECEIVE_TAG_JSON_CIPHER}、{@link IStrategyRequest#RECEIVE_TAG_XML_CIPHER}、
         * {@link IStrategyRequest#RECEIVE_TAG_XML_PLAIN} 类型中的一种，默认{@link  IStrategyRequest#RECEIVE_TAG_XML_CIPHER}
         * Receiving type, value {@link IStrategyRequest#RECEIVE_TAG_JSON_CIPHER},
         * {@link IStrategyRequest#RECEIVE_TAG_XML_CIPHER},
         * {@link IStrategyRequest#RECEIVE_TAG_XML_PLAIN},
         * The default value is {@link  IStrategyRequest#RECEIVE_TAG_XML_CIPHER}
         */
        private String receiveTag;
        /**
         * 应用的版本号，默认为空串
         * Application version code, the default is an empty string
         */
        private String appVersionCode;
        /**
         * 是否满足获取策略请求的条件
         * Whether to satisfy the conditions for obtaining policy requests
         */
        public boolean isPreRequestOK;

        public Builder() {
        }

        /**
         * A null or empty url is accepted here and replaced with DEFAULT_STRATEGY_URL at build.
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The value is not range-checked, so any long, including a negative one, is kept.
         */
        public Builder policySeq(long policySeq) {
            this.policySeq = policySeq;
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

        public Builder apiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        /**
         * @param reportTag 回传类型的字符串形式，类型中的一种{@link IStrategyRequest#REPORT_TAG_JSON_CIPHER} 或
         *                  {@link IStrategyRequest#REPORT_TAG_JSON_PLAIN} 默认是{@link IStrategyRequest#REPORT_TAG_JSON_CIPHER}
         */
        public Builder reportTag(String reportTag) {
            // Stored as given; only null is replaced by "1" at build, and an empty string is kept.
            this.reportTag = reportTag;
            return this;
        }

        /**
         * @param receiveTag 接收类型的字符串形式，
         *                   类型中的一种{@link IStrategyRequest#RECEIVE_TAG_JSON_CIPHER} 或
         *                   {@link IStrategyRequest#RECEIVE_TAG_XML_CIPHER} 或
         *                   {@link IStrategyRequest#RECEIVE_TAG_XML_PLAIN},默认是{@link  IStrategyRequest#RECEIVE_TAG_XML_CIPHER}
         */
        public Builder receiveTag(String receiveTag) {
            // Stored as given; only null is replaced by "0" at build.
            this.receiveTag = receiveTag;
            return this;
        }

        public Builder appVersionCode(String appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        /**
         * This field is also public on the Builder, so it can be set directly as well as through
         * this method.
         */
        public Builder isPreRequestOK(boolean isPreRequestOK) {
            this.isPreRequestOK = isPreRequestOK;
            return this;
        }

        /**
         * Each call creates a new request from the current values, so one Builder can be reused
         * after further setter calls.
         */
        public NetStrategyRequest build() {
            return new NetStrategyRequest(this);
        }
    }
}
