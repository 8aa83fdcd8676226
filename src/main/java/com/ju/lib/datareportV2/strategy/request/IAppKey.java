/*
 * A one-method interface, so any object or lambda can supply the key it belongs to.
 */
package com.ju.lib.datareportV2.strategy.request;

/**
 * Anything that belongs to one application's logs, named by its appKey.
 */
public interface IAppKey {

    String getAppKey();
}
