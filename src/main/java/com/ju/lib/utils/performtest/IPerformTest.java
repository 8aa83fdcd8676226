/*
 * Declares the performance-test hooks: report-trace and lifecycle-listener registration, key-event
 * timing, string-keyed action callbacks, and init and auto-test status checks.
 */
package com.ju.lib.utils.performtest;

import android.view.KeyEvent;

import java.util.Map;

public interface IPerformTest {
	public void addPerformanceReportTrace(IPerformanceReportTrace callBack);

	public void recordKeyCodeTime(KeyEvent ev);

	public boolean isInit();

	public void addIPerformanceLifeCycleListener(IPerformanceLifeCycleListener listener);

	public Map<String, IActionTestCallBack> getIActionTestCallBackMap();

	public boolean canAutoTest();
}
