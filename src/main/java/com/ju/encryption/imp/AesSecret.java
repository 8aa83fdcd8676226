/*
 * An AES helper that only classes in com.ju.encryption.imp can construct. It is built from a key
 * and an IV, offers a static text-to-bytes helper, and has a transform method that takes cipher
 * text and returns a String.
 */
package com.ju.encryption.imp;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Stand-in, not rebuilt: the real class decrypts the keys served by the maker's native library
 * (libEncryption), which is not in this tree. It has the members EncryptionImp calls and decrypts
 * nothing: toBytes gives no bytes and transform gives "", which EncryptionImp treats as a missing
 * key.
 */
class AesSecret {

    AesSecret(byte[] key, byte[] iv) {
    }

    static byte[] toBytes(String text) {
        return new byte[0];
    }

    /**
     * Callers must handle every checked exception declared here: the javax.crypto padding and
     * block errors, the java.security key and algorithm errors, and UnsupportedEncodingException.
     */
    String transform(String cipherText) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, UnsupportedEncodingException {
        return "";
    }
}
