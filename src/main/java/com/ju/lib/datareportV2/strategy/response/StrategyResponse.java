/*
 * Holds a strategy reply as fields assigned once from the nested Builder. These are a result code,
 * an app key, global upload, encrypt, compress and network settings, a policy sequence number, and
 * per-group status, duration, file size and address values for the ser, dot, exc and hea groups;
 * log has only a status. Address getters go through getFinalUrl, which trims one trailing slash
 * and blanks short values, while toString prints the raw fields. isOK accepts the reply only when
 * the result code equals RESULT_SUCCESS and the app key is non-empty.
 */
package com.ju.lib.datareportV2.strategy.response;

import android.text.TextUtils;

import com.ju.lib.datareportV2.loginfo.IDataCheck;
import com.ju.lib.datareportV2.utils.NullUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class StrategyResponse implements IDataCheck {

    public static final String TEST_V2_SUFFIX = "sdkcmp";

    /**
     * The builder default is also 0, so a response built without calling resultCode counts as
     * success in isOK as long as appKey is non-empty.
     */
    private final int resultCode;
    private final String appKey;
    private final int uploadEnable;
    private final int encrypt;
    private final int compress;

    //状态
    private final int dotStatus;
    private final int excStatus;
    private final int serStatus;
    private final int logStatus;
    /**
     * Spelled heaStaus here and in its getter, while the builder setter is named heaStatus.
     */
    private final int heaStaus;
    //策略版本
    private final long policySeq;
    // 网络类型
    private final int netType;
    private final int serduration;
    private final int serfileSize;
    private final int dotduration;
    private final int dotfileSize;
    private final int excduration;
    private final int excfileSize;
    private final int headuration;
    private final int heafileSize;
    /**
     * Separate from encrypt: an int flag for the hea group alone, returned raw with no boolean
     * form.
     */
    private final int heaIsEncrypt;

    private final String serAddress;
    private final String dotAddress;
    private final String excAddress;
    private final String heaAddress;
    /**
     * Copied from the builder and returned untouched; isOK and toString ignore it.
     */
    private final String errorCode;

    /**
     * May be null; getExtMaps substitutes an immutable empty map.
     */
    private final Map<String, String> mExtMaps;

    private final Collection<DotExcTag> dotExcTags;
    /**
     * Addresses shorter than this are treated as absent, so a one-character value such as "/"
     * yields "".
     */
    private static final int MIN_URL_LEN = 2;
    /**
     * Separator that getFinalUrl strips from the end of an address.
     */
    public static final String URL_SPLIT = "/";

    public int getResultCode() {
        return resultCode;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getNetType() {
        return netType;
    }

    public int getUploadEnable() {
        return uploadEnable;
    }

    public boolean isUploadEnable() {
        // True only for exactly 1, while getUploadEnable returns the raw value.
        return uploadEnable == 1;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public int getCompress() {
        return compress;
    }

    public int getDotStatus() {
        return dotStatus;
    }

    public int getExcStatus() {
        return excStatus;
    }

    public int getSerStatus() {
        return serStatus;
    }

    public int getLogStatus() {
        return logStatus;
    }

    public int getHeaStaus() {
        return heaStaus;
    }

    public long getPolicySeq() {
        return policySeq;
    }

    public int getSerduration() {
        return serduration;
    }

    public int getSerfileSize() {
        return serfileSize;
    }

    public int getDotduration() {
        return dotduration;
    }

    public int getDotfileSize() {
        return dotfileSize;
    }

    public int getExcduration() {
        return excduration;
    }

    public int getExcfileSize() {
        return excfileSize;
    }

    public int getHeaduration() {
        return headuration;
    }

    public int getHeafileSize() {
        return heafileSize;
    }

    public int getHeaIsEncrypt() {
        return heaIsEncrypt;
    }

    //数据上报地址
    public String getSerAddress() {
        return getFinalUrl(serAddress);
    }

    public String getDotAddress() {
        return getFinalUrl(dotAddress);
    }

    public String getExcAddress() {
        return getFinalUrl(excAddress);
    }

    public String getHeaAddress() {
        return getFinalUrl(heaAddress);
    }

    /**
     * Null, empty or under MIN_URL_LEN characters returns "". Otherwise exactly one trailing "/"
     * is removed: "ab/" gives "ab" and "//" gives "/", while "ab" is returned unchanged. Inner
     * slashes are left alone.
     */
    private String getFinalUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.length() >= MIN_URL_LEN) {
            if (url.endsWith(URL_SPLIT)) {
                return url.substring(0, url.length() - 1);
            }
            return url;
        }
        return "";
    }

    public Collection<DotExcTag> getDotExcTags() {
        // An unset collection reads as an immutable empty set; a set one is returned by reference.
        return dotExcTags == null ? Collections.<DotExcTag>emptySet() : dotExcTags;
    }

    public Map<String, String> getExtMaps() {
        return mExtMaps == null ? Collections.<String, String>emptyMap() : mExtMaps;
    }

    /**
     * Reachable only through Builder.build; the collection and map keep the builder's references.
     */
    private StrategyResponse(Builder builder) {
        appKey = builder.appKey;
        resultCode = builder.resultCode;
        uploadEnable = builder.uploadEnable;
        encrypt = builder.encrypt;
        compress = builder.compress;
        netType = builder.netType;
        dotStatus = builder.dotStatus;
        excStatus = builder.excStatus;
        serStatus = builder.serStatus;
        logStatus = builder.logStatus;
        heaStaus = builder.heaStaus;
        policySeq = builder.policySeq;
        serduration = builder.serduration;
        serfileSize = builder.serfileSize;
        dotduration = builder.dotduration;
        dotfileSize = builder.dotfileSize;
        excduration = builder.excduration;
        excfileSize = builder.excfileSize;
        headuration = builder.headuration;
        heafileSize = builder.heafileSize;
        heaIsEncrypt = builder.heaIsEncrypt;
        serAddress = builder.serAddress;
        dotAddress = builder.dotAddress;
        excAddress = builder.excAddress;
        heaAddress = builder.heaAddress;
        dotExcTags = builder.dotExcTags;
        mExtMaps = builder.mExtMaps;
        errorCode = builder.errorCode;
    }

    @Override
    public boolean isOK() {
        // NullUtils decides what an empty app key is; addresses, statuses and the error code are
        // not checked here.
        return resultCode == StrategyConstants.RESULT_SUCCESS && !NullUtils.isEmpty(appKey);
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Prints the raw address fields, so trailing slashes show here though the getters strip
        // them; appKey and errorCode are left out.
        return "StrategyResponse{" +
                "resultCode=" + resultCode +
                ", uploadEnable=" + uploadEnable +
                ", encrypt=" + encrypt +
                ", compress=" + compress +
                ", dotStatus=" + dotStatus +
                ", excStatus=" + excStatus +
                ", serStatus=" + serStatus +
                ", logStatus=" + logStatus +
                ", heaStaus=" + heaStaus +
                ", policySeq=" + policySeq +
                ", serduration=" + serduration +
                ", serfileSize=" + serfileSize +
                ", dotduration=" + dotduration +
                ", dotfileSize=" + dotfileSize +
                ", excduration=" + excduration +
                ", excfileSize=" + excfileSize +
                ", headuration=" + headuration +
                ", heafileSize=" + heafileSize +
                ", heaIsEncrypt=" + heaIsEncrypt +
                ", serAddress='" + serAddress + '\'' +
                ", dotAddress='" + dotAddress + '\'' +
                ", excAddress='" + excAddress + '\'' +
                ", heaAddress='" + heaAddress + '\'' +
                ", netType=" + netType +
                ", dotExcTags=" + dotExcTags +
                ", mExtMaps=" + mExtMaps +
                '}';
    }

    /**
     * Mutable collector whose setters return this for chaining; every field starts at 0 or null.
     * Several setter names differ in case from their fields, for example serDuration sets
     * serduration.
     */
    public static final class Builder {

        private int resultCode;
        private String appKey;
        private int uploadEnable;
        private int encrypt;
        private int compress;

        private int dotStatus;
        private int excStatus;
        private int serStatus;
        private int logStatus;
        private int heaStaus;
        private long policySeq;
        private int serduration;
        private int serfileSize;
        private int dotduration;
        private int dotfileSize;
        private int excduration;
        private int excfileSize;
        private int headuration;
        private int heafileSize;
        private int heaIsEncrypt;

        private String serAddress;
        private String dotAddress;
        private String excAddress;
        private String heaAddress;
        private int netType;

        private Collection<DotExcTag> dotExcTags;

        /**
         * Public, so it may be assigned directly as well as through extMaps; the value passes
         * unchanged to the built response.
         */
        public Map<String, String> mExtMaps;

        /**
         * Public like mExtMaps, so callers may set it directly or through errorCode(String).
         */
        public String errorCode;

        public Builder() {
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder uploadEnable(int uploadEnable) {
            this.uploadEnable = uploadEnable;
            return this;
        }

        public Builder dotStatus(int dotStatus) {
            this.dotStatus = dotStatus;
            return this;
        }

        public Builder excStatus(int excStatus) {
            this.excStatus = excStatus;
            return this;
        }

        public Builder serStatus(int serStatus) {
            this.serStatus = serStatus;
            return this;
        }

        public Builder logStatus(int logStatus) {
            this.logStatus = logStatus;
            return this;
        }

        /**
         * Named heaStatus but writes the heaStaus field that getHeaStaus reads.
         */
        public Builder heaStatus(int heaStaus) {
            this.heaStaus = heaStaus;
            return this;
        }

        public Builder policySeq(long policySeq) {
            this.policySeq = policySeq;
            return this;
        }

        public Builder serDuration(int serduration) {
            this.serduration = serduration;
            return this;
        }

        public Builder serFileSize(int serfileSize) {
            this.serfileSize = serfileSize;
            return this;
        }

        public Builder dotDuration(int dotduration) {
            this.dotduration = dotduration;
            return this;
        }

        public Builder dotFileSize(int dotfileSize) {
            this.dotfileSize = dotfileSize;
            return this;
        }

        public Builder excDuration(int excduration) {
            this.excduration = excduration;
            return this;
        }

        public Builder excFileSize(int excfileSize) {
            this.excfileSize = excfileSize;
            return this;
        }

        public Builder heaDuration(int headuration) {
            this.headuration = headuration;
            return this;
        }

        public Builder heaFileSize(int heafileSize) {
            this.heafileSize = heafileSize;
            return this;
        }

        public Builder heaIsEncrypt(int heaIsEncrypt) {
            this.heaIsEncrypt = heaIsEncrypt;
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

        public Builder serAddress(String serAddress) {
            this.serAddress = serAddress;
            return this;
        }

        public Builder dotAddress(String dotAddress) {
            this.dotAddress = dotAddress;
            return this;
        }

        public Builder excAddress(String excAddress) {
            this.excAddress = excAddress;
            return this;
        }

        public Builder heaAddress(String heaAddress) {
            this.heaAddress = heaAddress;
            return this;
        }

        public Builder netType(int netType) {
            this.netType = netType;
            return this;
        }

        /**
         * Accepts any Collection and keeps it by reference; the built response reads null as
         * empty.
         */
        public Builder dotExcTagList(Collection<DotExcTag> dotExcTags) {
            this.dotExcTags = dotExcTags;
            return this;
        }

        public Builder extMaps(Map<String, String> extMaps) {
            this.mExtMaps = extMaps;
            return this;
        }

        public Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public StrategyResponse build() {
            // Each call makes a separate response from the current values, though the collection
            // and map stay shared.
            return new StrategyResponse(this);
        }
    }
}
