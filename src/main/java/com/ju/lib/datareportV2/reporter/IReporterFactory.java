/*
 * Maps an integer report type to the BaseInnerReporter that serves it.
 */
package com.ju.lib.datareportV2.reporter;

public interface IReporterFactory {
    BaseInnerReporter getReporter(final int reportType);
}
