/*
 * Exposes one shared EncryptionImp, built when this class initializes, to every getEncryption
 * caller.
 */
package com.ju.encryption.imp;

import com.ju.encryption.api.IEncryption;

public class EncryptionManager {
    static IEncryption sEncryption = new EncryptionImp();

    public static IEncryption getEncryption() {
        return sEncryption;
    }
}
