/*
 * Resolves an app key to the key used in its place, which AppKeyManager takes from its
 * registrations.
 */
package com.ju.lib.datareportV2.api;

public interface IAdapterAppKey {

	String getFinalAppKey(String appKey);

}
