/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the key given at
 * construction and an IV read from KeyStore.getAESIv() on every call. Ciphertext travels as
 * lowercase hex: encrypt returns the hex of the cipher bytes and decrypt expects that same form
 * back, with UTF-8 on the plaintext side.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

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
     * Holds the caller's array, not a copy. AES accepts only 16, 24 or 32 bytes; any other length
     * makes init throw InvalidKeyException.
     */
    private final byte[] mKey;

    public Secret(byte[] dkey) {
        mKey = dkey;
    }

    public String encrypt(String cleartext) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            UnsupportedEncodingException {

        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        byte[] result = cipher.doFinal(cleartext.getBytes("UTF-8"));
        return byteArrayToHexString(result);
    }
    public String decrypt(String ciphertext) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            UnsupportedEncodingException {

        Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        byte[] result = cipher.doFinal(hexStringToByteArray(ciphertext));
        return new String(result, "UTF-8");
    }

    private Cipher getCipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, UnsupportedEncodingException {
        SecretKeySpec skeySpec = new SecretKeySpec(mKey, "AES");
        // The UTF-8 bytes of the IV string must be exactly 16 long for AES CBC, otherwise init
        // throws InvalidAlgorithmParameterException.
        IvParameterSpec ivSpec = new IvParameterSpec(KeyStore.getAESIv().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, skeySpec, ivSpec);
        return cipher;
    }

    /**
     * Reads two characters per byte, high nibble first: "0aff" gives {0x0a, (byte) 0xff}. A
     * trailing character in an odd-length string is ignored.
     */
    private static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        char[] c = hex.toCharArray();
        byte[] b = new byte[len / 2];
        for (int i = 0; i < b.length; i++) {
            int idx = i * 2;
            b[i] = (byte) ((Character.digit(c[idx], 16) << 4) | (Character.digit(c[idx + 1], 16)));
        }
        return b;
    }

    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
        '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String byteArrayToHexString(byte[] raw) {
        char[] hex = new char[2 * raw.length];
        for (int i = 0; i < raw.length; ++i) {
            int value = raw[i];
            // The signed byte is sign-extended, but masking with 0xf keeps only the wanted nibble,
            // so -1 becomes "ff".
            hex[2 * i + 0] = HEX[(value >> 4) & 0xf];
            hex[2 * i + 1] = HEX[(value >> 0) & 0xf];
        }
        return new String(hex);
    }
}
