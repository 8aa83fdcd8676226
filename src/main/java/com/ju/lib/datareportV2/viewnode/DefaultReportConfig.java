/*
 * Supplies a fixed report configuration: the two key sets given to the constructor, one offline
 * log processor created with the instance, an empty origin scene map, a strategy delay of -1 and a
 * disk cache time of 1000. The reporter factory, intercept handler, before handlers, view node
 * handler and config, and disk accessor all return null. Only releaseUrlAppKeys can change after
 * construction, through updateReleaseUrlAppKeys.
 */
package com.ju.lib.datareportV2.viewnode;

import android.content.Context;

import com.ju.lib.datareportV2.api.IBeforeHandler;
import com.ju.lib.datareportV2.api.IInterceptHandler;
import com.ju.lib.datareportV2.api.IReportConfig;
import com.ju.lib.datareportV2.reporter.IReporterFactory;
import com.ju.lib.datareportV2.storage.ILogInfoDiskAccessor;
import com.ju.lib.datareportV2.upload.IOfflineLogProcessor;
import com.ju.lib.datareportV2.upload.OfflineLogProcessor;
import com.ju.lib.datareportV2.view.IViewNodeConfig;
import com.ju.lib.datareportV2.view.IViewNodeHandler;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultReportConfig implements IReportConfig {

    private static final String TAG = "DefaultReportConfig";

    /**
     * Not final because updateReleaseUrlAppKeys replaces it; the constructor stores the caller's
     * set by reference.
     */
    private Set<String> releaseUrlAppKeys;
    private final Set<String> logStackTraceEvents;
    /**
     * Created once per config, so every call to getOfflineLogProcessor returns the same instance.
     */
    private final IOfflineLogProcessor offlineLogProcessor = new OfflineLogProcessor();

    public DefaultReportConfig(Context context, Set<String> releaseUrlAppKeys, Set<String> logStackTraceEvents) {
        this.releaseUrlAppKeys = releaseUrlAppKeys;
        this.logStackTraceEvents = logStackTraceEvents;
    }


    @Override
    public void updateReleaseUrlAppKeys(Set<String> appKeys) {
        // Replaces the whole reference, so a null argument makes getReleaseUrlAppKeys return null.
        releaseUrlAppKeys = appKeys;
    }

    @Override
    public Set<String> getLogStackTraceEvents() {
        return logStackTraceEvents;
    }

    @Override
    public Set<String> getReleaseUrlAppKeys() {
        return releaseUrlAppKeys;
    }

    @Override
    public IReporterFactory getReporterFactory() {
        return null;
    }

    @Override
    public IInterceptHandler getInterceptHandler() {
        return null;
    }

    @Override
    public IOfflineLogProcessor getOfflineLogProcessor() {
        return offlineLogProcessor;
    }

    @Override
    public List<IBeforeHandler> getBeforeHandlers() {
        return null;
    }

    @Override
    public Map<String, String> getOriginSceneMap() {
        // Returns the shared immutable empty map rather than null, so callers can read it without
        // a null check.
        return Collections.emptyMap();
    }

    @Override
    public IViewNodeHandler getViewNodeHandler() {
        return null;
    }

    @Override
    public IViewNodeConfig getViewNodeConfig() {
        return null;
    }

    @Override
    public long getStrategyDelayTimeInMills() {
        return -1;
    }

    @Override
    public long getDiskCacheTime() {
        return 1000;
    }

    @Override
    public ILogInfoDiskAccessor getLogInfoDiskAccessor() {
        return null;
    }
}
