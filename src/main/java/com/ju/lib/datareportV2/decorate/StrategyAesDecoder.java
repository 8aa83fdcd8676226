/*
 * Decrypt stage for strategy data: pairs CipherManager.STRATEGY_BIZ_TYPE with Cipher.DECRYPT_MODE,
 * from which AesCoder derives the ID of the cipher it fetches.
 */
package com.ju.lib.datareportV2.decorate;

import com.ju.lib.datareportV2.encrypt.CipherManager;

import javax.crypto.Cipher;

/**
 * @description
 * 回传策略数据解密处理
 */
public class StrategyAesDecoder extends AesCoder {

    private StrategyAesDecoder() {}

    @Override
    public int getBizType() {
        return CipherManager.STRATEGY_BIZ_TYPE;
    }

    @Override
    public int getMode() {
        return Cipher.DECRYPT_MODE;
    }
}
