/*
 * Builds one exception event record for the reporting library and flattens it into a string map. A
 * nested Builder gathers five text fields plus the extended map and addition, by setters or by
 * extraObjMethod reading an IConverter or Map, and build() hands them to the private constructor.
 * convert() extends the base map with the event type and page flag and adds each text field only
 * when it is non-null; the other overrides return fixed values, except getAppKey, which asks
 * LogReporter.
 */
package com.ju.loginfo.hitachi_iez;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IBuilder;
import com.ju.lib.datareportV2.utils.LogStringUtils;

import java.util.Map;

/**
 * 日志埋点：异常日志（iez客户端）
 */
public class ExceptionLogInfo extends AbsLogInfo {
    private String crashreason;
    private String exceptionlog;
    private String exceptiontime;
    private String exceptiontype;
    private String ispname;

    /**
     * Reachable only through Builder.build(); string fields are taken once, while extendedMap is
     * assigned by reference and stays shared with the builder.
     */
    private ExceptionLogInfo(Builder builder) {
        this.crashreason = builder.crashreason;
        this.exceptionlog = builder.exceptionlog;
        this.exceptiontime = builder.exceptiontime;
        this.exceptiontype = builder.exceptiontype;
        this.ispname = builder.ispname;
        this.extendedMap = builder.extendedMap;
        this.addition = builder.addition;
    }

    @Override
    public final int getLogStamp() {
        return 1033;
    }

    @Override
    public final Map<String, String> convert() {
        // Entries added below replace any base entries with the same key.
        Map<String, String> results = super.convert();

        // Always sent: event type action 6 as text, followed by iscontainspage "0" because
        // withViewNodeInfo() is false.
        results.put("eventtypeaction", LogStringUtils.intToStr(getEventTypeAction()));
        results.put("iscontainspage", withViewNodeInfo() ? "1" : "0");

        // Keys whose fields are null are left out; an empty string that was set is still sent.
        if (null != this.crashreason) {
            results.put("crashreason", this.crashreason);
        };
        if (null != this.exceptionlog) {
            results.put("exceptionlog", this.exceptionlog);
        };
        if (null != this.exceptiontime) {
            results.put("exceptiontime", this.exceptiontime);
        };
        if (null != this.exceptiontype) {
            results.put("exceptiontype", this.exceptiontype);
        };
        if (null != this.ispname) {
            results.put("ispname", this.ispname);
        };

        return results;
    }


    @Override
    public final String getEventCode() {
        return "001001";
    }

    @Override
    public final String getAppKey() {
        // The key comes from LogReporter.getFinalAppKey, not straight from the literal, unlike
        // HitachiIezCommonLogInfo.getAppKey.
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
        return 6;
    }

    @Override
    public final boolean withViewNodeInfo() {
        return false;
    }

    /**
     * Setters store values as given, nulls included, and return the builder for chaining; build()
     * may be called repeatedly, each call giving a new record.
     */
    public static class Builder implements IBuilder<ExceptionLogInfo> {
        private String crashreason;
        private String exceptionlog;
        private String exceptiontime;
        private String exceptiontype;
        private String ispname;

        private Map<String, String> extendedMap;

        private String addition;

        public Builder crashreason(String crashreason) {
            this.crashreason = crashreason;
            return this;
        }

        public Builder exceptionlog(String exceptionlog) {
            this.exceptionlog = exceptionlog;
            return this;
        }

        public Builder exceptiontime(String exceptiontime) {
            this.exceptiontime = exceptiontime;
            return this;
        }

        public Builder exceptiontype(String exceptiontype) {
            this.exceptiontype = exceptiontype;
            return this;
        }

        public Builder ispname(String ispname) {
            this.ispname = ispname;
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
         * 从IConverter或Map中提取同名字段填充到Builder
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Builder extraObjMethod(Object extraObj) {
            // Returns unchanged when the source is null, is neither an IConverter nor a Map, or
            // converts to something other than a Map.
            if (null == extraObj) {
                return this;
            }
            Map objMap = null;
            // The IConverter branch wins when an object is both, so its convert() result is read
            // rather than the object itself.
            if (extraObj instanceof IConverter) {
                Object converted = ((IConverter)extraObj).convert();
                objMap = (converted instanceof Map ? (Map)converted : null);
            } else if (extraObj instanceof Map) {
                objMap = (Map)extraObj;
            }
            if (null == objMap) {
                return this;
            }

            final String clsName = ExceptionLogInfo.class.getSimpleName();
            String val = null;

            // Each field's current value is passed to the helper; a non-null result overwrites the
            // field and a null result keeps it, so the source only fills in what it yields.
            val = extractStringValueFromMap(clsName, objMap, "crashreason", crashreason);
            if (null != val) {
                crashreason(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "exceptionlog", exceptionlog);
            if (null != val) {
                exceptionlog(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "exceptiontime", exceptiontime);
            if (null != val) {
                exceptiontime(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "exceptiontype", exceptiontype);
            if (null != val) {
                exceptiontype(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "ispname", ispname);
            if (null != val) {
                ispname(val);
            }
            // Uses the builder's own runtime simple name, "Builder" here, instead of clsName.
            val = extractStringValueFromMap(this.getClass().getSimpleName(), objMap, "addition", this.addition);
            if (null != val) {
                this.addition(val);
            }

            return this;
        }

        @Override
        public ExceptionLogInfo build() {
            return new ExceptionLogInfo(this);
        }

    }
}
