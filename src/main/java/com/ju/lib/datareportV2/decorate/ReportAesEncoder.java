/*
 * Encrypt stage for report data: pairs CipherManager.REPORT_BIZ_TYPE with Cipher.ENCRYPT_MODE,
 * from which AesCoder derives the ID of the cipher it fetches.
 */
package com.ju.lib.datareportV2.decorate;

import com.ju.lib.datareportV2.encrypt.CipherManager;

import javax.crypto.Cipher;

/**
 * @description
 * 自采集数据加密处理
 */
public class ReportAesEncoder extends AesCoder {

    private ReportAesEncoder() {}

    @Override
    protected int getBizType() {
        return CipherManager.REPORT_BIZ_TYPE;
    }

    @Override
    protected int getMode() {
        return Cipher.ENCRYPT_MODE;
    }
}
