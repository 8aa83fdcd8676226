package com.ju.lib.datareportV2.reporter;

import android.util.SparseArray;

import com.zalmevik.datareport.apt_annotation.InnerReporterUtils;

/**
 * Creates each reporter on its first request and returns the same instance afterwards.
 */
final class ReporterFactory implements IReporterFactory {
    private final SparseArray<BaseInnerReporter> reporterArray;

    public ReporterFactory() {
        // The type count is only an initial capacity.
        this.reporterArray = new SparseArray<>(InnerReporterUtils.getReportTypeCount());
    }

    @Override
    public final BaseInnerReporter getReporter(final int reportType) {
        BaseInnerReporter reporter = this.reporterArray.get(reportType);
        if (reporter != null) {
            return reporter;
        }

        // 0: exception, 1: debug, 2: business, 3: heartbeat
        switch (reportType) {
            case 1:
                reporter = new DebugInnerReporter();
                break;

            case 2:
                reporter = new BusinessInnerReporter();
                break;

            case 0:
                reporter = new ExceptionInnerReporter();
                break;

            case 3:
                reporter = new HeartbeatInnerReporter();
                break;
        }

        if (reporter != null) {
            this.reporterArray.put(reportType, reporter);
        }

        return reporter;
    }
}
