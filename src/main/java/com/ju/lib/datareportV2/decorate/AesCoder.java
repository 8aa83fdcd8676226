/*
 * Base for the AES chain stages: a subclass supplies a business type and a Cipher mode, and
 * realDecorate passes the whole input through one doFinal call. Empty input, a missing cipher or
 * an exception each yield an empty array, not the input.
 */
package com.ju.lib.datareportV2.decorate;

import com.ju.lib.datareportV2.encrypt.CipherManager;
import com.ju.lib.datareportV2.utils.LogReportUtils;

import javax.crypto.Cipher;

public abstract class AesCoder extends BaseDecorator<byte[]> {
    private final String TAG = getClass().getSimpleName();
    /**
     * Fetched from CipherManager on first use and then reused; doFinal returns the cipher to its
     * initialized state for the next call.
     */
    public Cipher cipher;

    protected AesCoder() {}

    protected abstract int getBizType();
    protected abstract int getMode();

    @Override
    public int getCacheSize() { return 1; }

    @Override // 核心逻辑：AES加解密的实现
    protected byte[] realDecorate(byte[] value) {
        if (value == null || value.length == 0) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "realDecorate() fail", "->", "bytes is empty!");
            return new byte[0];
        }

        // 将业务类型和模式组合成 Cipher 的标识
        int cipherId = (getBizType() << 2) | getMode();
        // cipherId keeps the mode in its low two bits; e.g. business type 3 in DECRYPT_MODE (2)
        // gives (3 << 2) | 2 = 14.
        if (cipher == null) {   //如果cipher为null的话，尝试从 CipherManager 中获取相应的cipher实例
            cipher = CipherManager.getInstance().getCipher(cipherId);
        }

        if (cipher == null) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "realDecorate()", "->", "get Cipher fail");
            return new byte[0];
        }
        try {
            // 执行加解密逻辑
            byte[] encryptedBytes = cipher.doFinal(value);

            // 返回加解密后的数据
            LogReportUtils.writeLog(TAG, "realDecorate() success");
            return encryptedBytes;
        } catch (Exception e) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "realDecorate() fail", "->", "Exception =", e);
        }

        // 失败时返回空数组
        return new byte[0];
    }

    @Override
    public void reset() {
        super.reset();
    }
}
