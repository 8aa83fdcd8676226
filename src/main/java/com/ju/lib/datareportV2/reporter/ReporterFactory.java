/*
 * Lazily creates and caches one reporter per report type in a SparseArray sized by
 * InnerReporterUtils.getReportTypeCount. getReporter returns the cached instance, or builds the
 * matching subclass and caches it. A type that matches no case returns null and is not cached, so
 * each later call for it goes through the switch again.
 */
package com.ju.lib.datareportV2.reporter;

import android.util.SparseArray;

import com.zalmevik.datareport.apt_annotation.InnerReporterUtils;
import com.zalmevik.datareport.apt_annotation.ReporterType;

final class ReporterFactory implements IReporterFactory {
    private final SparseArray<BaseInnerReporter> reporterArray;

    public ReporterFactory() {
        this.reporterArray = new SparseArray<>(InnerReporterUtils.getReportTypeCount());
    }

    @Override
    public final BaseInnerReporter getReporter(final int reportType) {
        // A cache hit returns the same instance, so the strategies cached inside that reporter
        // persist across calls.
        BaseInnerReporter reporter = this.reporterArray.get(reportType);
        if (reporter != null) {
            return reporter;
        }

        // 0: exception, 1: debug, 2: business, 3: heartbeat
        switch (reportType) {
            case ReporterType.DEBUG:
                reporter = new DebugInnerReporter();
                break;

            case ReporterType.BUSINESS:
                reporter = new BusinessInnerReporter();
                break;

            case ReporterType.EXCEPTION:
                reporter = new ExceptionInnerReporter();
                break;

            case ReporterType.HEARTBEAT:
                reporter = new HeartbeatInnerReporter();
                break;
        }

        if (reporter != null) {
            this.reporterArray.put(reportType, reporter);
        }

        return reporter;
    }
}
