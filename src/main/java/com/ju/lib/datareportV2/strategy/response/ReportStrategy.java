/*
 * Holds one report strategy: int settings, a report URL, an app key and a tag set, each assigned
 * once from the nested Builder and read through getters. Several int flags are exposed as
 * booleans, and their rules differ. Upload is on only at exactly 1, and status counts as on only
 * at 1. Encrypt and compress are on at any non-zero value. isOK depends only on the report URL
 * passing RegexUtils.isUrlValid.
 */
package com.ju.lib.datareportV2.strategy.response;

import com.ju.lib.datareportV2.loginfo.IDataCheck;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.RegexUtils;

import java.util.Collections;
import java.util.Set;

/**
 * 策略返回对象，策略的请求结果
 *
 */
public class ReportStrategy implements IDataCheck {

    private final int reportType;
    private final int status;
    private final int uploadEnable;
    private final int fileSize;
    private final int duration;
    private final int encrypt;
    private final int compress;
    private final String reportUrl;
    private final String appKey;
    /**
     * Holds the same Set reference the builder was given, so later changes by the caller show
     * through; may be null, which getWhiteTags turns into an empty set.
     */
    private final Set<String> whiteTags;
    private final int netType;

    /**
     * Not final but assigned only in the constructor; it copies the builder flag and is separate
     * from isOK, which looks only at the URL.
     */
    private boolean isStrategyResponseObjOK;

    public int getReportType() {
        return reportType;
    }

    public int getStatus() {
        return status;
    }

    public boolean isUploadEnable() {
        // True only for exactly 1; 0, 2 or negative values all read as disabled.
        return uploadEnable == 1;
    }

    public boolean isOff() {
        // Any status other than 1 counts as off, so a builder that never set status (0) yields a
        // strategy that is off.
        return status != 1;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getDuration() {
        return duration;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public int getCompress() {
        return compress;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    /**
     * Removes one trailing endStr from dest only when something is left: "api/" with "/" gives
     * "api", while "/" with "/" has a divide point of 0 and comes back unchanged. If NullUtils
     * reports either argument empty, dest is returned as is.
     */
    private String deleteEndStr(String dest, String endStr) {
        if (NullUtils.isAnyEmpty(dest, endStr)) {
            return dest;
        }
        if (dest.endsWith(endStr)) {
            int dividePoint = dest.length() - endStr.length();
            if (dividePoint > 0) {
                return dest.substring(0, dividePoint);
            }
        }
        return dest;
    }

    public boolean isEncrypt() {
        // Any non-zero value enables encryption, unlike uploadEnable, which needs exactly 1.
        return encrypt != 0;
    }

    public boolean isCompress() {
        return compress != 0;
    }

    public int getNetType() {
        return netType;
    }

    public Set<String> getWhiteTags() {
        // A missing tag set reads as an immutable empty set, so callers can iterate without a null
        // check.
        return whiteTags == null ? Collections.<String>emptySet() : whiteTags;
    }

    public boolean isStrategyResponseObjOK() {
        return isStrategyResponseObjOK;
    }

    /**
     * Reachable only through Builder.build; each builder field is copied once.
     */
    private ReportStrategy(Builder builder) {
        appKey = builder.appKey;
        reportType = builder.reportType;
        status = builder.status;
        uploadEnable = builder.uploadEnable;
        fileSize = builder.fileSize;
        duration = builder.duration;
        encrypt = builder.encrypt;
        compress = builder.compress;
        netType = builder.netType;
        reportUrl = builder.reportUrl;
        whiteTags = builder.whiteTags;
        isStrategyResponseObjOK = builder.isStrategyResponseObjOK;
    }

    @Override
    public boolean isOK() {
        // Checks only the report URL; status, app key and the other settings do not change this
        // result.
        return RegexUtils.isUrlValid(reportUrl);
    }

    @Override
    public String toString() {
        // Leaves out appKey, uploadEnable and the response-object flag.
        return "ReportStrategy{" +
                "reportType=" + reportType +
                ", status=" + status +
                ", fileSize=" + fileSize +
                ", duration=" + duration +
                ", encrypt=" + encrypt +
                ", compress=" + compress +
                ", netType=" + netType +
                ", reportUrl='" + reportUrl + '\'' +
                ", whiteTags=" + whiteTags +
                '}';
    }

    /**
     * Mutable collector whose setters return the same builder for chaining; any setter left
     * uncalled leaves its default (0, null or false) in the built object.
     */
    public static final class Builder {

        private int reportType;
        private int status;
        private int uploadEnable;
        private int fileSize;
        private int duration;
        private int encrypt;
        private int compress;
        private String reportUrl;
        private String appKey;
        private int netType;
        private Set<String> whiteTags;
        private boolean isStrategyResponseObjOK;

        public Builder() {
        }

        public Builder isStrategyResponseObjOK(boolean isStrategyResponseObjOK) {
            this.isStrategyResponseObjOK = isStrategyResponseObjOK;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder reportType(int reportType) {
            this.reportType = reportType;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder uploadEnable(int uploadEnable) {
            this.uploadEnable = uploadEnable;
            return this;
        }

        public Builder fileSize(int fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder encrypt(int encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder compress(int compress) {
            this.compress = compress;
            return this;
        }

        public Builder netType(int netType) {
            this.netType = netType;
            return this;
        }

        public Builder reportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
            return this;
        }

        public Builder whiteTags(Set<String> whiteTags) {
            this.whiteTags = whiteTags;
            return this;
        }

        public ReportStrategy build() {
            // Each call makes a new ReportStrategy from the current values, but the whiteTags set
            // stays shared by reference between the results.
            return new ReportStrategy(this);
        }
    }
}
