/*
 * Reports parse type 1, the JSON code listed in IStrategyParser, so a caller can tell it apart
 * from the XML parser, which reports 0.
 */
package com.ju.lib.datareportV2.strategy.parser;

import com.ju.lib.datareportV2.strategy.response.StrategyResponse;

import java.io.InputStream;

/**
 * 功能说明: 回传搜集功能-策略请求-json方式解析器
 *        Data Collection-Policy Request-JSON Parser
 */

public class JsonStrategyParser implements IStrategyParser {

    @Override
    public int getParseType() {
        return 1;
    }

    @Override
    public StrategyResponse parse(String appKey, InputStream inputStream) {
        // TODO json数据处理
        return null;
    }
}
