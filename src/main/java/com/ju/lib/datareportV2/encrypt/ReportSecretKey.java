/*
 * Supplies the AES key and IV for report traffic, fetched by key id from the encryption library.
 * The values are kept in static fields, so every instance shares them, and they are returned as
 * UTF-8 bytes.
 */
package com.ju.lib.datareportV2.encrypt;

import com.ju.encryption.api.KeyId;
import com.ju.encryption.imp.EncryptionManager;
import com.ju.lib.datareportV2.utils.NullUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;

/**
 * 上报打点
 */
public class ReportSecretKey implements ISecretKey {

    private static String R_A_K = "";
    private static String R_A_V = "";

    /* package */ReportSecretKey() {

        // A value is fetched only while it is still empty, so an empty result is retried on the
        // next construction and a loaded value is never fetched again.
        if (NullUtils.isEmpty(R_A_K)) {
            R_A_K = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_DATA_REPORT_POSTER_AK);
        }

        if (NullUtils.isEmpty(R_A_V)) {
            R_A_V = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_DATA_REPORT_POSTER_AV);
        }
    }

    @Override
    public byte[] getSak() {
        // Encodes on each call, so every caller gets a new array whose length is the key string's
        // UTF-8 byte length.
        return (R_A_K.getBytes(ReportUtils.getCharsetUft8()));
    }

    @Override
    public byte[] getSav() {
        return (R_A_V.getBytes(ReportUtils.getCharsetUft8()));
    }

    @Override
    public boolean isOK() {
        // Both values must be non-empty; CipherManager refuses to build a Cipher otherwise.
        return (!NullUtils.isEmpty(R_A_K) && !NullUtils.isEmpty(R_A_V));
    }
}
