/*
 * Request whose appKey is always empty and whose isOK always returns true.
 */
package com.ju.lib.datareportV2.strategy.request;

/**
 * 默认策略请求源
 * Default policy requires source
 */

public class DefaultStrategyRequest implements IStrategyRequest {

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public boolean isOK() {
        return true;
    }
}
