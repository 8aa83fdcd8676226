/*
 * Builds and serializes a page-view report event. Callers set fields on the nested Builder one by
 * one, or in bulk from a map or IConverter through extraObjMethod, attach the page's View or
 * Activity, then call build(), which copies every builder field into a new instance. The instance
 * flattens itself to a string map in convert(), adding only non-null fields on top of the base map
 * from AbsLogInfo. It exposes the attached view, its id and extra view attributes through
 * IViewNode, while the fixed getters supply the event code, versions and log stamp that the report
 * carries.
 */
package com.ju.loginfo.hitachi_iez;

import android.app.Activity;
import android.view.View;

import com.ju.lib.datareportV2.api.LogReporter;
import com.ju.lib.datareportV2.converter.IConverter;
import com.ju.lib.datareportV2.loginfo.AbsLogInfo;
import com.ju.lib.datareportV2.loginfo.IBuilder;
import com.ju.lib.datareportV2.utils.LogStringUtils;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.view.IViewNode;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PageViewLogInfo extends AbsLogInfo implements IViewNode {
    private String categorycode;
    private String curpageid;
    private String curpagename;
    private String duration;
    private String isfirst;
    private String pagereferrer;
    private String pagereferrertitle;
    private String pagetype;
    private String pageurl;
    /**
     * Held weakly so a logged event does not keep the page's view tree alive; the Builder holds
     * the view strongly only until build().
     */
    private WeakReference<View> pageView;
    /**
     * Identifier reported for the view; the pageActivity methods fill it with the activity's
     * simple class name when no id is given.
     */
    private String pageId;
    private Map<String, String> extendViewMap;

    /**
     * Copies every builder field; extendedMap and addition are fields inherited from AbsLogInfo. A
     * null builder view still yields a non-null WeakReference whose get() returns null.
     */
    private PageViewLogInfo(Builder builder) {
        this.categorycode = builder.categorycode;
        this.curpageid = builder.curpageid;
        this.curpagename = builder.curpagename;
        this.duration = builder.duration;
        this.isfirst = builder.isfirst;
        this.pagereferrer = builder.pagereferrer;
        this.pagereferrertitle = builder.pagereferrertitle;
        this.pagetype = builder.pagetype;
        this.pageurl = builder.pageurl;
        this.pageView = new WeakReference<>(builder.pageView);
        this.pageId = builder.pageId;
        this.extendViewMap = builder.extendViewMap;
        this.extendedMap = builder.extendedMap;
        this.addition = builder.addition;
    }

    /**
     * Mutable accumulator whose setters return the builder for chaining. Later calls overwrite
     * earlier values, so the order of setter, extraObjMethod and pageView/pageActivity calls
     * decides which value ends up in the built event.
     */
    public static class Builder implements IBuilder<PageViewLogInfo> {
        private String categorycode;
        private String curpageid;
        private String curpagename;
        private String duration;
        private String isfirst;
        private String pagereferrer;
        private String pagereferrertitle;
        private String pagetype;
        private String pageurl;
        private View pageView;
        private String pageId;
        private Map<String, String> extendViewMap;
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
         * Bulk-loads fields from an IConverter's converted result or from a raw map. A null
         * argument, any other type, or a converter whose result is not a Map leaves the builder
         * unchanged. The casts are unchecked, so the map is taken to hold String keys and values.
         */
        public Builder extraObjMethod(Object logObj) {
            if (logObj == null) { return this; }
            Map<String, String> inputMap = null;
            // IConverter is tested first, so an object that is both a converter and a Map is read
            // through convert().
            if (logObj instanceof IConverter) {
                Object obj = ((IConverter) logObj).convert();
                if (obj instanceof Map) {
                    inputMap = (Map<String, String>) obj;
                }
            } else if (logObj instanceof Map) {
                inputMap = (Map<String, String>) logObj;
            }

            if (inputMap == null) { return this; }
            String className = "PageViewLogInfo";
            String value;
            // For each key the helper also receives the current field value. A non-null result
            // replaces the field through its setter, while null keeps what was set before; for
            // example, a map without "duration" leaves an earlier duration("30") in place.
            value = extractStringValueFromMap(className, inputMap, "categorycode", categorycode);
            if (value != null) {
                this.categorycode(value);
            }

            value = extractStringValueFromMap(className, inputMap, "curpageid", curpageid);
            if (value != null) {
                this.curpageid(value);
            }

            value = extractStringValueFromMap(className, inputMap, "curpagename", curpagename);
            if (value != null) {
                this.curpagename(value);
            }

            value = extractStringValueFromMap(className, inputMap, "duration", duration);
            if (value != null) {
                this.duration(value);
            }

            value = extractStringValueFromMap(className, inputMap, "isfirst", isfirst);
            if (value != null) {
                this.isfirst(value);
            }

            value = extractStringValueFromMap(className, inputMap, "pagereferrer", pagereferrer);
            if (value != null) {
                this.pagereferrer(value);
            }

            value = extractStringValueFromMap(className, inputMap, "pagereferrertitle", pagereferrertitle);
            if (value != null) {
                this.pagereferrertitle(value);
            }

            value = extractStringValueFromMap(className, inputMap, "pagetype", pagetype);
            if (value != null) {
                this.pagetype(value);
            }

            value = extractStringValueFromMap(className, inputMap, "pageurl", pageurl);
            if (value != null) {
                this.pageurl(value);
            }

            value = extractStringValueFromMap(this.getClass().getSimpleName(), inputMap, "addition", addition);
            if (value != null) {
                this.addition(value);
            }

            return this;
        }

        @Override
        public PageViewLogInfo build() {
            return new PageViewLogInfo(this);
        }



        /**
         * Attaches a page view. Each argument overwrites the stored value only when it is non-null
         * or non-empty, so passing null or an empty id or map keeps the values from an earlier
         * call.
         */
        public Builder pageView(View pageView, String pageId, Map<String, String> extendViewMap) {
            if (pageView != null) {
                this.pageView = pageView;
            }
            if (!NullUtils.isEmpty(pageId)) {
                this.pageId = pageId;
            }
            if (!NullUtils.isMapEmpty(extendViewMap)) {
                this.extendViewMap = extendViewMap;
            }
            return this;
        }

        /**
         * Uses the activity window's decor view as the page view and the activity's simple class
         * name as its id. A null activity changes nothing, and an empty map keeps the previous
         * extendViewMap.
         */
        public Builder pageActivity(Activity activity, Map<String, String> extendViewMap) {
            if (activity != null) {
                this.pageView = activity.getWindow().getDecorView();
                this.pageId = activity.getClass().getSimpleName();
                if (!NullUtils.isMapEmpty(extendViewMap)) {
                    this.extendViewMap = extendViewMap;
                }
            }
            return this;
        }

        /**
         * Like the two-argument form but with an explicit id: a null or empty pageId falls back to
         * the class name, so "" on MainActivity gives "MainActivity". Unlike the other attach
         * methods, extendViewMap is assigned even when it is null or empty.
         */
        public Builder pageActivity(Activity activity, String pageId, Map<String, String> extendViewMap) {
            if (activity != null) {
                this.pageView = activity.getWindow().getDecorView();
                if (pageId == null || pageId.length() == 0) {
                    this.pageId = activity.getClass().getSimpleName();
                } else {
                    this.pageId = pageId;
                }
                this.extendViewMap = extendViewMap;
            }
            return this;
        }
    }

    @Override
    public final Map<String, String> convert() {
        // Starts from the base map built by AbsLogInfo. The keys below are added with put, so they
        // replace any base entries of the same name.
        Map<String, String> convertMap = super.convert();
        // The event type action is 0 for this event, rendered as a string.
        convertMap.put("eventtypeaction", LogStringUtils.intToStr(getEventTypeAction()));
        // withViewNodeInfo always returns true here, so this value is always "1".
        convertMap.put("iscontainspage", withViewNodeInfo() ? "1" : "0");
        // Null fields are left out rather than written as empty values, so a consumer sees a key
        // only when its field was set.
        if (categorycode != null) { convertMap.put("categorycode", categorycode); }
        if (curpageid != null) { convertMap.put("curpageid", curpageid); }
        if (curpagename != null) { convertMap.put("curpagename", curpagename); }
        if (duration != null) { convertMap.put("duration", duration); }
        if (isfirst != null) { convertMap.put("isfirst", isfirst); }
        if (pagereferrer != null) { convertMap.put("pagereferrer", pagereferrer); }
        if (pagereferrertitle != null) { convertMap.put("pagereferrertitle", pagereferrertitle); }
        if (pagetype != null) { convertMap.put("pagetype", pagetype); }
        if (pageurl != null) { convertMap.put("pageurl", pageurl); }
        return convertMap;
    }

    @Override
    public View getView() {
        // Returns null when no view was attached or the view has been garbage collected, so
        // callers must check the result.
        return pageView.get();
    }

    @Override
    public String getViewId() {
        return this.pageId;
    }

    @Override
    public Map<String, String> getExtendViewMap() {
        return this.extendViewMap;
    }

    @Override
    public final String getEventCode() {
        return "202001";
    }

    @Override
    public final String getAppKey() {
        // The app key is resolved through the shared LogReporter singleton, so the result depends
        // on how that reporter was set up.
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
        return 0;
    }

    @Override
    public final int getLogStamp() {
        return 1033;
    }

    @Override
    public final boolean withViewNodeInfo() {
        return true;
    }
}
