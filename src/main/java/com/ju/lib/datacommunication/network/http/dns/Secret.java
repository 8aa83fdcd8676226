/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and carries the ciphertext as lowercase
 * hex text. Both encrypt and decrypt get a fresh Cipher from getCipher, built from the key given
 * at construction and the IV string from KeyStore.getAESIv. A value decrypts only with the same
 * key bytes and the same IV. Encryption runs UTF-8 bytes, then cipher, then hex, and decryption
 * runs the reverse path.
 */
package com.ju.lib.datacommunication.network.http.dns;

import com.ju.lib.datacommunication.network.http.utils.KeyStore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Secret {

    /**
     * Used as given; its length must be one AES accepts (16, 24 or 32 bytes) or cipher init throws
     * InvalidKeyException.
     */
    private final byte[] mKey;

    public Secret(byte[] key) {
        mKey = key;
    }

    public String encrypt(String src) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, UnsupportedEncodingException {
        // A new Cipher is made on each call, so no cipher state carries over between calls.
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        return byteArrayToHexString(cipher.doFinal(src.getBytes("UTF-8")));
    }

    public String decrypt(String src) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, UnsupportedEncodingException {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        return new String(cipher.doFinal(hexStringToByteArray(src)), "UTF-8");
    }

    private Cipher getCipher(final int mode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            UnsupportedEncodingException {
        SecretKeySpec keySpec = new SecretKeySpec(mKey, "AES");
        // The IV string's UTF-8 bytes must total 16, the AES block size, or init throws
        // InvalidAlgorithmParameterException.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(
                KeyStore.getAESIv().getBytes("UTF-8"));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, keySpec, ivParameterSpec);

        return cipher;
    }

    private static byte[] hexStringToByteArray(final String s) {
        final char[] chars = s.toCharArray();
        // Each pair of characters gives one byte, so "a5" gives 0xa5, and an odd-length input's
        // last character is dropped.
        final int len = s.length() / 2;
        final byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (byte) ((Character.digit(chars[i * 2], 16) << 4) |
                    Character.digit(chars[i * 2 + 1], 16));
        }

        return buf;
    }

    private static final char[] HEX = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String byteArrayToHexString(final byte[] buf) {
        final char[] hex = new char[2 * buf.length];
        for (int i = 0; i < buf.length; i++) {
            // The byte is sign-extended, so the 0xf masks matter: byte 0xff gives v = -1, and both
            // nibbles map to 'f', giving "ff".
            int v = buf[i];
            hex[i * 2] = HEX[0xf & (v >> 4)];
            hex[i * 2 + 1] = HEX[0xf & v];
        }

        return new String(hex);
    }
}
