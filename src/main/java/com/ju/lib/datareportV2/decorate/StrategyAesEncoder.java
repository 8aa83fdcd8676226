/*
 * Encrypt stage for strategy data: pairs CipherManager.STRATEGY_BIZ_TYPE with Cipher.ENCRYPT_MODE,
 * from which AesCoder derives the ID of the cipher it fetches.
 */
package com.ju.lib.datareportV2.decorate;

import com.ju.lib.datareportV2.encrypt.CipherManager;

import javax.crypto.Cipher;

/**
 * @description
 * 回传策略数据加密处理
 */
public class StrategyAesEncoder extends AesCoder {

    private StrategyAesEncoder() {}

    @Override
    protected int getBizType() {
        return CipherManager.STRATEGY_BIZ_TYPE;
    }

    @Override
    protected int getMode() {
        return Cipher.ENCRYPT_MODE;
    }
}
