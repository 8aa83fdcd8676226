/*
 * Contract for a type that supplies a resolved app key through getFinalAppKey.
 */
package com.ju.lib.datareportV2.loginfo;

public interface IAdapterAppKey {

    String getFinalAppKey();
}
