package com.ju.lib.utils.performtest;

/**
 * Receives each report as a short label plus its data string.
 */
public interface IPerformanceReportTrace {
	/**
	 * Performance test trace callback
	 */
	public void onReport(String what, String data);
}
