package com.ju.lib.datareportV2.decorate;

/**
 * @description
 * 回传策略数据加密处理
 */
public class StrategyAesEncoder extends AesCoder {

    private StrategyAesEncoder() {}

    @Override
    protected int getBizType() {
        // With mode 1 this gives cipher id (2 << 2) | 1 = 9.
        return 2;
    }

    @Override
    protected int getMode() {
        return 1;
    }
}
