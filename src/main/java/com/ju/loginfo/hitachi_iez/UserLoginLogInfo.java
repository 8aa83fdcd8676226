/*
 * Builds and serializes a user-login report event carrying the errormsg, eventresult, ispname,
 * loginmethod and sid fields. The nested Builder takes these fields one at a time or in bulk
 * through extraObjMethod. build() copies them into a new instance, and convert() lays them over
 * the base map from AbsLogInfo, skipping nulls. Unlike the page-view event, it carries no view, so
 * withViewNodeInfo is false.
 */
package com.ju.loginfo.hitachi_iez;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IBuilder;
import com.ju.lib.datareportV2.utils.LogStringUtils;

import java.util.Map;

public class UserLoginLogInfo extends AbsLogInfo {
    private String errormsg;
    private String eventresult;
    private String ispname;
    private String loginmethod;
    private String sid;

    /**
     * Copies all builder fields, including extendedMap and addition, which are inherited from
     * AbsLogInfo. Changing the builder afterwards does not alter this instance's string fields.
     */
    private UserLoginLogInfo(Builder builder) {
        this.errormsg = builder.errormsg;
        this.eventresult = builder.eventresult;
        this.ispname = builder.ispname;
        this.loginmethod = builder.loginmethod;
        this.sid = builder.sid;
        this.extendedMap = builder.extendedMap;
        this.addition = builder.addition;
    }

    public static class Builder implements IBuilder<UserLoginLogInfo> {
        private String errormsg;
        private String eventresult;
        private String ispname;
        private String loginmethod;
        private String sid;
        private Map<String, String> extendedMap;
        private String addition;

        public Builder errormsg(String errormsg) {
            this.errormsg = errormsg;
            return this;
        }

        public Builder eventresult(String eventresult) {
            this.eventresult = eventresult;
            return this;
        }

        public Builder ispname(String ispname) {
            this.ispname = ispname;
            return this;
        }

        public Builder loginmethod(String loginmethod) {
            this.loginmethod = loginmethod;
            return this;
        }

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder extendedMap(Map<String, String> extendedMap) {
            this.extendedMap = extendedMap;
            return this;
        }

        public Builder addition(String addition) {
            this.addition = addition;
            return this;
        }

        /**
         * Reads fields from an IConverter's converted Map or from a Map passed directly. A null
         * argument, any other type, or a conversion result that is not a Map leaves the builder as
         * it was.
         */
        public Builder extraObjMethod(Object logObj) {
            if (logObj == null) { return this; }
            Map<String, String> inputMap = null;
            if (logObj instanceof IConverter) {
                Object obj = ((IConverter) logObj).convert();
                if (obj instanceof Map) {
                    inputMap = (Map<String, String>) obj;
                }
            } else if (logObj instanceof Map) {
                inputMap = (Map<String, String>) logObj;
            }

            if (inputMap == null) { return this; }
            String className = "UserLoginLogInfo";
            String value;

            // A non-null extracted value replaces the field through its setter. Null keeps the
            // current value, which is also handed to the helper, so fields set before this call
            // survive keys the map lacks.
            value = extractStringValueFromMap(className, inputMap, "errormsg", errormsg);
            if (value != null) {
                this.errormsg(value);
            }

            value = extractStringValueFromMap(className, inputMap, "eventresult", eventresult);
            if (value != null) {
                this.eventresult(value);
            }

            value = extractStringValueFromMap(className, inputMap, "ispname", ispname);
            if (value != null) {
                this.ispname(value);
            }

            value = extractStringValueFromMap(className, inputMap, "loginmethod", loginmethod);
            if (value != null) {
                this.loginmethod(value);
            }

            value = extractStringValueFromMap(className, inputMap, "sid", sid);
            if (value != null) {
                this.sid(value);
            }

            value = extractStringValueFromMap(this.getClass().getSimpleName(), inputMap, "addition", addition);
            if (value != null) {
                this.addition(value);
            }

            return this;
        }

        @Override
        public UserLoginLogInfo build() {
            return new UserLoginLogInfo(this);
        }
    }

    @Override
    public final Map<String, String> convert() {
        // Base keys from AbsLogInfo come first, and the puts below replace any base entries of the
        // same name.
        Map<String, String> convertMap = super.convert();
        // The event type action is 4 for login events.
        convertMap.put("eventtypeaction", LogStringUtils.intToStr(getEventTypeAction()));
        // withViewNodeInfo returns false, so this value is always "0".
        convertMap.put("iscontainspage", withViewNodeInfo() ? "1" : "0");
        // Only non-null fields are written; an unset errormsg, for instance, produces no errormsg
        // key at all.
        if (errormsg != null) { convertMap.put("errormsg", errormsg); }
        if (eventresult != null) { convertMap.put("eventresult", eventresult); }
        if (ispname != null) { convertMap.put("ispname", ispname); }
        if (loginmethod != null) { convertMap.put("loginmethod", loginmethod); }
        if (sid != null) { convertMap.put("sid", sid); }
        return convertMap;
    }

    @Override
    public final String getEventCode() {
        return "201001";
    }

    @Override
    public final String getAppKey() {
        // Resolved through the shared LogReporter instance on every call.
        return LogReporter.getInstance().getFinalAppKey("YOUR_APP_KEY");
    }

    @Override
    public final String getVersion() {
        return "1.0";
    }

    @Override
    public final String getAppDevVersion() {
        return "1.0.3";
    }

    @Override
    public final int getEventTypeAction() {
        return 4;
    }

    @Override
    public final int getLogStamp() {
        return 1033;
    }

    /**
     * Tells the reporting library that this event has no attached page view; convert() also reads
     * it to set iscontainspage.
     */
    @Override
    public final boolean withViewNodeInfo() {
        return false;
    }
}
