package com.ju.lib.datareportV2.strategy.parser;

import com.ju.lib.datareportV2.strategy.response.StrategyResponse;

import java.io.InputStream;

/**
 * 回传策略解析器
 * Returns policy analyzer
 */

public interface IStrategyParser {

    /**
     * 获取解析类型
     * Gets the resolution type
     *
     * @return 获取解析类型 <br/> 0: XML, 1: JSON
     */
    int getParseType();

    /**
     * 解析从策略服务器获取的内容
     * Parsing the content obtained from the policy server
     *
     * @param appKey 应用的appKey
     * @param inputStream 从策略服务器返回的流
     * @return  回传策略
     */
    StrategyResponse parse(String appKey, InputStream inputStream);
}
