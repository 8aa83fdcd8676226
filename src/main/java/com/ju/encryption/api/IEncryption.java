/*
 * Declares the text operations fa, fb, fc and fe, and a lookup of a secret string for a KeyId.
 */
package com.ju.encryption.api;

import java.util.List;

public interface IEncryption {

    String fa(String plainText, String secretKey);

    String fb(String encryptText);

    String fc(String plainText);

    List<String> fe(String encryptText);

    String getSecretKey(KeyId keyId);
}
