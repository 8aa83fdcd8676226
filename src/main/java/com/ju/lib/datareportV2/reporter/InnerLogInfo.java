/*
 * Holds one batch of log maps for an appKey, together with its retry count, whether it is an
 * online log, and an optional IReportCallback. Instances are made only through Builder. The
 * private constructor copies the builder's values into the inherited appKey, retryTimes and
 * logInfoMaps fields and into the two final fields here.
 */
package com.ju.lib.datareportV2.reporter;

import com.ju.lib.datareportV2.api.ReportLogInfo;
import com.ju.lib.datareportV2.converter.MapListToJsonStrConverter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class InnerLogInfo extends ReportLogInfo {
    /**
     * Read by BaseInnerReporter.report through isOnline, so the switch, white-list and offline
     * checks apply to the first attempt only.
     */
    private final boolean isOnline;

    private final IReportCallback reportCallback;

    private InnerLogInfo(final Builder builder) {
        this.appKey = builder.appKey;
        // The builder's int becomes a fresh AtomicInteger, starting at 0 when retryTimes was never
        // set.
        this.retryTimes = new AtomicInteger(builder.retryTimes);
        // The list is stored by reference, not copied, so later changes by the caller show up
        // here.
        this.logInfoMaps = builder.logInfoMaps;
        this.isOnline = builder.isOnline;
        this.reportCallback = builder.reportCallback;
    }

    @Override
    public String toString() {
        // Prints the maps as JSON only when there are zero or one. Five maps print as
        // "logInfoMaps.size() = 5", and null maps leave just the appKey prefix.
        String logInfoMapString = appKey + " -> ";
        if (logInfoMaps != null) {
            if (logInfoMaps.size() <= 1) {
                logInfoMapString += "logInfoMaps = "
                        + MapListToJsonStrConverter.create(logInfoMaps).convert();
            }
            else {
                logInfoMapString += "logInfoMaps.size() = " + logInfoMaps.size();
            }
        }

        return "InnerLogInfo{"
                + "appKey =" + appKey
                + ", retryTimes =" + retryTimes
                + ", logInfoMaps =" + logInfoMapString
                + ", isOnline =" + isOnline
                + '}';
    }

    @Override
    public boolean isOnline() {
        return isOnline;
    }

    public IReportCallback getReportCallback() {
        return reportCallback;
    }

    /**
     * Unset fields default to null, 0 and false, and build performs no checks.
     */
    public final static class Builder {
        private String                  appKey;
        private int                     retryTimes;
        private List<Map<String, String>> logInfoMaps;
        private boolean                 isOnline;
        private IReportCallback reportCallback;

        public Builder appKey(final String appKey) {
            this.appKey = appKey;
            return this;
        }
        public Builder retryTimes(final int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }
        public Builder logInfoMaps(final List<Map<String, String>> logInfoMaps) {
            this.logInfoMaps = logInfoMaps;
            return this;
        }
        public Builder isOnline(final boolean isOnline) {
            this.isOnline = isOnline;
            return this;
        }
        public Builder reportCallback(final IReportCallback reportCallback) {
            this.reportCallback = reportCallback;
            return this;
        }

        public InnerLogInfo build() {
            return new InnerLogInfo(this);
        }
    }
}
