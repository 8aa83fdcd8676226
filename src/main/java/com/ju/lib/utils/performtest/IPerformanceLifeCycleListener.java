/*
 * Receives performance-test lifecycle status codes, of which only INIT_COMPLETED is defined.
 */
package com.ju.lib.utils.performtest;

/**
 * 性能测试生命周期监听
 *
 */

public interface IPerformanceLifeCycleListener {

	public static int INIT_COMPLETED  = 1;

	public void onLifeStatus(int status);

}
