package com.ju.lib.datareportV2.decorate;

/**
 * @description
 * 自采集数据解密处理
 */
public class ReportAesDecoder extends AesCoder {

    private ReportAesDecoder() {}

    @Override
    protected int getBizType() {
        // With mode 2 this gives cipher id (1 << 2) | 2 = 6.
        return 1;
    }

    @Override
    protected int getMode() {
        return 2;
    }
}
