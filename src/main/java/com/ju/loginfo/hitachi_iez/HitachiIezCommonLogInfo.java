/*
 * Base for a set of common report fields: subclasses supply twelve string values through the
 * abstract getters, and convert() adds them under fixed keys on top of the map from
 * AbsCommonLogInfo, with a fixed app key.
 */
package com.ju.loginfo.hitachi_iez;

import com.ju.lib.datareportV2.loginfo.AbsCommonLogInfo;

import java.util.Map;

public abstract class HitachiIezCommonLogInfo extends AbsCommonLogInfo {

    public abstract String getSessionid();

    public abstract String getEventtime();

    public abstract String getAppid();

    public abstract String getApppackage();

    public abstract String getAppname();

    public abstract String getMdeviceid();

    public abstract String getCustomerid();

    public abstract String getHomeid();

    public abstract String getNetwork();

    public abstract String getBrand();

    public abstract String getOs();

    public abstract String getOsversion();

    @Override
    public final String getAppKey() {
        // Returns the literal directly, without going through LogReporter as the event classes do.
        return "YOUR_APP_KEY";
    }

    @Override
    public final Map<String, String> convert() {
        Map<String, String> results = super.convert();

        // Put without null checks, unlike the event classes, so whatever a subclass getter
        // returns, null included, is handed to put.
        results.put("sessionid", this.getSessionid());
        results.put("eventtime", this.getEventtime());
        results.put("appid", this.getAppid());
        results.put("apppackage", this.getApppackage());
        results.put("appname", this.getAppname());
        results.put("mdeviceid", this.getMdeviceid());
        results.put("customerid", this.getCustomerid());
        results.put("homeid", this.getHomeid());
        results.put("network", this.getNetwork());
        results.put("brand", this.getBrand());
        results.put("os", this.getOs());
        results.put("osversion", this.getOsversion());

        return results;
    }

}
