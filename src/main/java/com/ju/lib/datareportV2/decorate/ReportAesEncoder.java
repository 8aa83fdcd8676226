package com.ju.lib.datareportV2.decorate;

/**
 * @description
 * 自采集数据加密处理
 */
public class ReportAesEncoder extends AesCoder {

    private ReportAesEncoder() {}

    @Override
    protected int getBizType() {
        // With mode 1 this gives cipher id (1 << 2) | 1 = 5.
        return 1;
    }

    @Override
    protected int getMode() {
        return 1;
    }
}
