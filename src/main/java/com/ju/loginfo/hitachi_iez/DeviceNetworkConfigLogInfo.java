/*
 * Builds one device network setup event record and flattens it into the string map used by the
 * reporting library. Values are collected in the nested Builder, either one setter at a time or
 * copied from an IConverter or Map by extraObjMethod, and build() passes them to the private
 * constructor. convert() starts from the base class map, adds the fixed event type and page flag,
 * then adds each of the fifteen event fields only when it is non-null. The other overrides return
 * fixed values, except getAppKey, which asks the shared LogReporter instance.
 */
package com.ju.loginfo.hitachi_iez;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IBuilder;
import com.ju.lib.datareportV2.utils.LogStringUtils;

import java.util.Map;

/**
 * 日志埋点：设备配网
 */
public class DeviceNetworkConfigLogInfo extends AbsLogInfo {
    private String wifirssi;
    /**
     * Kept as Integer rather than int so that null can mean never set; convert() then leaves the
     * key out instead of sending 0.
     */
    private Integer wifitype;
    private String duration;
    private String eventresult;
    private String bssid;
    private String mix;
    private String stepdetail;
    private String userstepdetail;
    private String userresult;
    private String oip;
    private String blerssi;
    private String deviceid;
    private String routerssid;
    /**
     * Boxed for the same reason as wifitype: null means the key is not sent.
     */
    private Integer configtype;
    private String errormsg;

    /**
     * Private, so instances come only from Builder.build(); fields are read once here, so later
     * builder changes do not reach this object, except through extendedMap, whose reference is
     * assigned as is and so shared with the builder.
     */
    private DeviceNetworkConfigLogInfo(Builder builder) {
        this.wifirssi = builder.wifirssi;
        this.wifitype = builder.wifitype;
        this.duration = builder.duration;
        this.eventresult = builder.eventresult;
        this.bssid = builder.bssid;
        this.mix = builder.mix;
        this.stepdetail = builder.stepdetail;
        this.userstepdetail = builder.userstepdetail;
        this.userresult = builder.userresult;
        this.oip = builder.oip;
        this.blerssi = builder.blerssi;
        this.deviceid = builder.deviceid;
        this.routerssid = builder.routerssid;
        this.configtype = builder.configtype;
        this.errormsg = builder.errormsg;
        // The last two assignments go to fields inherited from AbsLogInfo rather than to fields
        // declared in this class.
        this.extendedMap = builder.extendedMap;
        this.addition = builder.addition;
    }

    @Override
    public final int getLogStamp() {
        // Fixed for every instance, with the same value as in ExceptionLogInfo and
        // PageExitLogInfo.
        return 1033;
    }

    @Override
    public final Map<String, String> convert() {
        // Base entries come first; any key put below that equals a base key replaces the base
        // value.
        Map<String, String> results = super.convert();

        // Always present: the event type action 4 is turned into text by LogStringUtils.intToStr.
        results.put("eventtypeaction", LogStringUtils.intToStr(getEventTypeAction()));
        // Always present; withViewNodeInfo() is false here, so the flag is "0".
        results.put("iscontainspage", withViewNodeInfo() ? "1" : "0");

        // Each field is added only when non-null, so a field that was never set is absent from the
        // map rather than sent empty; an empty string that was set is still sent.
        if (null != this.wifirssi) {
            results.put("wifirssi", this.wifirssi);
        };
        if (null != this.wifitype) {
            // The boxed value is rendered with Integer.toString, so wifitype(2) gives "2".
            results.put("wifitype", this.wifitype.toString());
        };
        if (null != this.duration) {
            results.put("duration", this.duration);
        };
        if (null != this.eventresult) {
            results.put("eventresult", this.eventresult);
        };
        if (null != this.bssid) {
            results.put("bssid", this.bssid);
        };
        if (null != this.mix) {
            results.put("mix", this.mix);
        };
        if (null != this.stepdetail) {
            results.put("stepdetail", this.stepdetail);
        };
        if (null != this.userstepdetail) {
            results.put("userstepdetail", this.userstepdetail);
        };
        if (null != this.userresult) {
            results.put("userresult", this.userresult);
        };
        if (null != this.oip) {
            results.put("oip", this.oip);
        };
        if (null != this.blerssi) {
            results.put("blerssi", this.blerssi);
        };
        if (null != this.deviceid) {
            results.put("deviceid", this.deviceid);
        };
        if (null != this.routerssid) {
            results.put("routerssid", this.routerssid);
        };
        if (null != this.configtype) {
            results.put("configtype", this.configtype.toString());
        };
        if (null != this.errormsg) {
            results.put("errormsg", this.errormsg);
        };

        return results;
    }


    @Override
    public final String getEventCode() {
        // Same code for every instance; final, so subclasses cannot change it.
        return "204001";
    }

    @Override
    public final String getAppKey() {
        // Not a fixed value: the literal is handed to the shared LogReporter, and whatever
        // getFinalAppKey returns is used.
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
        return false;
    }

    /**
     * Mutable collector whose setters return the builder itself for chaining; build() can be
     * called more than once, each time making a new record from the current values.
     */
    public static class Builder implements IBuilder<DeviceNetworkConfigLogInfo> {
        private String wifirssi;
        private Integer wifitype;
        private String duration;
        private String eventresult;
        private String bssid;
        private String mix;
        private String stepdetail;
        private String userstepdetail;
        private String userresult;
        private String oip;
        private String blerssi;
        private String deviceid;
        private String routerssid;
        private Integer configtype;
        private String errormsg;

        private Map<String, String> extendedMap;

        private String addition;

        public Builder wifirssi(String wifirssi) {
            this.wifirssi = wifirssi;
            return this;
        }

        /**
         * Takes a primitive int, boxed on assignment; once called, this setter cannot put the
         * field back to null, so the key will be sent.
         */
        public Builder wifitype(int wifitype) {
            this.wifitype = wifitype;
            return this;
        }

        public Builder duration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder eventresult(String eventresult) {
            this.eventresult = eventresult;
            return this;
        }

        public Builder bssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        public Builder mix(String mix) {
            this.mix = mix;
            return this;
        }

        public Builder stepdetail(String stepdetail) {
            this.stepdetail = stepdetail;
            return this;
        }

        public Builder userstepdetail(String userstepdetail) {
            this.userstepdetail = userstepdetail;
            return this;
        }

        public Builder userresult(String userresult) {
            this.userresult = userresult;
            return this;
        }

        public Builder oip(String oip) {
            this.oip = oip;
            return this;
        }

        public Builder blerssi(String blerssi) {
            this.blerssi = blerssi;
            return this;
        }

        public Builder deviceid(String deviceid) {
            this.deviceid = deviceid;
            return this;
        }

        public Builder routerssid(String routerssid) {
            this.routerssid = routerssid;
            return this;
        }

        public Builder configtype(int configtype) {
            this.configtype = configtype;
            return this;
        }

        public Builder errormsg(String errormsg) {
            this.errormsg = errormsg;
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
            // A null source returns the builder unchanged; so do a source that is neither an
            // IConverter nor a Map and an IConverter whose convert() result is not a Map.
            if (null == extraObj) {
                return this;
            }
            Map objMap = null;
            // IConverter is tested first, so an object that is both a converter and a Map is read
            // through its convert() result, not as a map itself.
            if (extraObj instanceof IConverter) {
                Object converted = ((IConverter)extraObj).convert();
                // A non-Map result leaves objMap null, which ends the method at the check below.
                objMap = (converted instanceof Map ? (Map)converted : null);
            } else if (extraObj instanceof Map) {
                objMap = (Map)extraObj;
            }
            if (null == objMap) {
                return this;
            }

            final String clsName = DeviceNetworkConfigLogInfo.class.getSimpleName();
            String val = null;
            // Holder for the two Integer fields, which go through extractIntValueFromMap instead
            // of the string helper.
            Integer val_integer = null;

            // Each lookup also gets the field's current value; only a non-null result is applied
            // through the setter, so when the helper returns null the builder keeps what it
            // already holds.
            val = extractStringValueFromMap(clsName, objMap, "wifirssi", wifirssi);
            if (null != val) {
                wifirssi(val);
            }
            val_integer = extractIntValueFromMap(clsName, objMap, "wifitype", wifitype);
            // The null check must come before wifitype(int): passing a null Integer would throw a
            // NullPointerException on unboxing.
            if (null != val_integer) {
                wifitype(val_integer);
            }
            val = extractStringValueFromMap(clsName, objMap, "duration", duration);
            if (null != val) {
                duration(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "eventresult", eventresult);
            if (null != val) {
                eventresult(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "bssid", bssid);
            if (null != val) {
                bssid(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "mix", mix);
            if (null != val) {
                mix(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "stepdetail", stepdetail);
            if (null != val) {
                stepdetail(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "userstepdetail", userstepdetail);
            if (null != val) {
                userstepdetail(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "userresult", userresult);
            if (null != val) {
                userresult(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "oip", oip);
            if (null != val) {
                oip(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "blerssi", blerssi);
            if (null != val) {
                blerssi(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "deviceid", deviceid);
            if (null != val) {
                deviceid(val);
            }
            val = extractStringValueFromMap(clsName, objMap, "routerssid", routerssid);
            if (null != val) {
                routerssid(val);
            }
            val_integer = extractIntValueFromMap(clsName, objMap, "configtype", configtype);
            if (null != val_integer) {
                configtype(val_integer);
            }
            val = extractStringValueFromMap(clsName, objMap, "errormsg", errormsg);
            if (null != val) {
                errormsg(val);
            }
            // Unlike the calls above, the name passed here is the builder's own runtime simple
            // name, "Builder" for this class, not clsName.
            val = extractStringValueFromMap(this.getClass().getSimpleName(), objMap, "addition", this.addition);
            if (null != val) {
                this.addition(val);
            }

            // Returns the same builder, so setters called afterwards override extracted values
            // before build().
            return this;
        }

        @Override
        public DeviceNetworkConfigLogInfo build() {
            // Each call makes a new record from the builder's current values.
            return new DeviceNetworkConfigLogInfo(this);
        }

    }
}
