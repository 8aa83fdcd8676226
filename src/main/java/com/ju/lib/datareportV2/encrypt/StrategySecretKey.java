/*
 * Supplies the AES key and IV for strategy traffic, fetched by key id from the encryption library.
 * The values are kept in static fields shared by all instances and returned as UTF-8 bytes.
 */
package com.ju.lib.datareportV2.encrypt;

import com.ju.encryption.api.KeyId;
import com.ju.encryption.imp.EncryptionManager;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;

/**
 * 策略
 */
public class StrategySecretKey implements ISecretKey {

    private static String S_A_K = "";
    private static String S_A_V = "";

    /* package */StrategySecretKey() {

        // Fetched only while empty, so a failed lookup is retried by the next constructor call,
        // and a loaded value stays for the life of the process.
        if (NullUtils.isEmpty(S_A_K)) {
            S_A_K = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_AES_DA_KEY);
        }

        if (NullUtils.isEmpty(S_A_V)) {
            S_A_V = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_AES_DA_VALUE);
        }
    }

    @Override
    public byte[] getSak() {
        // A new UTF-8 array is made per call; its length must fit AES for Cipher init to succeed.
        return (S_A_K.getBytes(ReportUtils.getCharsetUft8()));
    }

    @Override
    public byte[] getSav() {
        return (S_A_V.getBytes(ReportUtils.getCharsetUft8()));
    }

    @Override
    public boolean isOK() {
        // Readiness requires both the key and the IV string to be non-empty.
        return (!NullUtils.isEmpty(S_A_K) && !NullUtils.isEmpty(S_A_V));
    }
}
