/*
 * Callback pair, notified with an app id at start and a source string at end.
 */
package com.ju.lib.utils.base;

public interface IRunProbe {
	public void onStart(String appId);
	
	public void onEnd(String source);
}
