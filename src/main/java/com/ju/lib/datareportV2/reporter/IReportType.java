/*
 * Exposes the integer report type that an implementer handles.
 */
package com.ju.lib.datareportV2.reporter;

public interface IReportType {
    int getReportType();
}
