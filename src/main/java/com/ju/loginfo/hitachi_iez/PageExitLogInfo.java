/*
 * Builds one page exit event record and flattens it into the string map sent by the reporting
 * library. The nested Builder collects nine page fields plus the extended map and addition, set
 * one by one or copied from an IConverter or Map by extraObjMethod, and build() passes them to the
 * private constructor. convert() extends the base map with the event type and a page flag, then
 * adds each page field that is non-null. Unlike DeviceNetworkConfigLogInfo and ExceptionLogInfo,
 * withViewNodeInfo() returns true, so the flag is "1".
 */
package com.ju.loginfo.hitachi_iez;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IBuilder;
import com.ju.lib.datareportV2.utils.LogStringUtils;

import java.util.Map;

/**
 * 日志埋点：页面退出日志
 */
public class PageExitLogInfo extends AbsLogInfo {
    private String categorycode;
    private String curpageid;
    private String curpagename;
    private String duration;
    /**
     * Held as text, not as a boolean; convert() sends whatever string was set, unchanged.
     */
    private String isfirst;
    private String pagereferrer;
    private String pagereferrertitle;
    private String pagetype;
    private String pageurl;

    /**
     * Private, so records come only from Builder.build(); extendedMap is taken by reference, not
     * copied.
     */
    private PageExitLogInfo(Builder builder) {
        this.categorycode = builder.categorycode;
        this.curpageid = builder.curpageid;
        this.curpagename = builder.curpagename;
        this.duration = builder.duration;
        this.isfirst = builder.isfirst;
        this.pagereferrer = builder.pagereferrer;
        this.pagereferrertitle = builder.pagereferrertitle;
        this.pagetype = builder.pagetype;
        this.pageurl = builder.pageurl;
        this.extendedMap = builder.extendedMap;
        this.addition = builder.addition;
    }

    @Override
    public final int getLogStamp() {
        return 1033;
    }

    @Override
    public final Map<String, String> convert() {
        // Keys put below replace any equal keys from the base map.
        Map<String, String> results = super.convert();

        // Always sent: event type action 4, turned into text by LogStringUtils.intToStr.
        results.put("eventtypeaction", LogStringUtils.intToStr(getEventTypeAction()));
        // Always "1" here because withViewNodeInfo() returns true, unlike
        // DeviceNetworkConfigLogInfo and ExceptionLogInfo, where it is "0".
        results.put("iscontainspage", withViewNodeInfo() ? "1" : "0");

        // Each key is added only when its field is non-null, so unset fields are absent instead of
        // empty; a record built with only curpageid and duration set gets exactly those two page
        // keys besides the base entries and the two fixed ones.
        if (null != this.categorycode) {
            results.put("categorycode", this.categorycode);
        };
        if (null != this.curpageid) {
            results.put("curpageid", this.curpageid);
        };
        if (null != this.curpagename) {
            results.put("curpagename", this.curpagename);
        };
        if (null != this.duration) {
            results.put("duration", this.duration);
        };
        if (null != this.isfirst) {
            results.put("isfirst", this.isfirst);
        };
        if (null != this.pagereferrer) {
            results.put("pagereferrer", this.pagereferrer);
        };
        if (null != this.pagereferrertitle) {
            results.put("pagereferrertitle", this.pagereferrertitle);
        };
        if (null != this.pagetype) {
            results.put("pagetype", this.pagetype);
        };
        if (null != this.pageurl) {
            results.put("pageurl", this.pageurl);
        };

        return results;
    }


    @Override
    public final String getEventCode() {
        return "202011";
    }

    @Override
    public final String getAppKey() {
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
    public final boolean withViewNodeInfo() {
        // Drives the iscontainspage "1" entry in convert().
        return true;
    }

    /**
     * Setters return the same builder for chaining and check nothing, so a record can be built
     * with every page field null; convert() then sends only the base entries and the two fixed
     * keys.
     */
    public static class Builder implements IBuilder<PageExitLogInfo> {
        private String categorycode;
        private String curpageid;
        private String curpagename;
        private String duration;
        private String isfirst;
        private String pagereferrer;
        private String pagereferrertitle;
        private String pagetype;
        private String pageurl;

        private Map<String, String> extendedMap;

        private String addition;

        public Builder categorycode(String categorycode) {
            this.categorycode = categorycode;
            return this;
        }

        public Builder curpageid(String curpageid) {
            this.curpageid = curpageid;
            return this;
        }

        public Builder curpagename(String curpagename) {
            this.curpagename = curpagename;
            return this;
        }

        public Builder duration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder isfirst(String isfirst) {
            this.isfirst = isfirst;
            return this;
        }

        public Builder pagereferrer(String pagereferrer) {
            this.pagereferrer = pagereferrer;
            return this;
        }

        public Builder pagereferrertitle(String pagereferrertitle) {
            this.pagereferrertitle = pagereferrertitle;
            return this;
        }

        public Builder pagetype(String pagetype) {
            this.pagetype = pagetype;
            return this;
        }

        public Builder pageurl(String pageurl) {
            this.pageurl = pageurl;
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
            // A null source, a source of another type, or an IConverter whose convert() result is
            // not a Map all return the builder unchanged.
            if (null == extraObj) {
                return this;
            }
            Map objMap = null;
            // Checked before Map, so an object that is both is read through its convert() result.
            if (extraObj instanceof IConverter) {
                Object converted = ((IConverter)extraObj).convert();
                objMap = (converted instanceof Map ? (Map)converted : null);
            } else if (extraObj instanceof Map) {
                objMap = (Map)extraObj;
            }
            if (null == objMap) {
                return this;
            }

            final String clsName = PageExitLogInfo.class.getSimpleName();
            String val = null;

            // The current field value goes to the helper with the key; only a non-null result
            // replaces the field, so repeated calls can fill in more fields and overwrite earlier
            // ones but never clear any.
            val = extractStringValueFromMap(clsName, objMap, "categorycode", categorycode);
            if (null != val) {
                categorycode(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "curpageid", curpageid);
            if (null != val) {
                curpageid(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "curpagename", curpagename);
            if (null != val) {
                curpagename(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "duration", duration);
            if (null != val) {
                duration(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "isfirst", isfirst);
            if (null != val) {
                isfirst(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "pagereferrer", pagereferrer);
            if (null != val) {
                pagereferrer(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "pagereferrertitle", pagereferrertitle);
            if (null != val) {
                pagereferrertitle(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "pagetype", pagetype);
            if (null != val) {
                pagetype(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "pageurl", pageurl);
            if (null != val) {
                pageurl(val);
            }
            // Named by the builder's own runtime simple name, "Builder" for this class, not
            // clsName.
            val = extractStringValueFromMap(this.getClass().getSimpleName(), objMap, "addition", this.addition);
            if (null != val) {
                this.addition(val);
            }

            return this;
        }

        @Override
        public PageExitLogInfo build() {
            // A fresh record per call, built from the current builder values.
            return new PageExitLogInfo(this);
        }

    }
}
