package com.ju.encryption.api;

import java.util.List;

public interface IEncryption {

    String fa(String plaiText, String secretKey);

    String fb(String encryptText);

    String fc(String plaiText);

    List<String> fe(String encryptText);

    String getSecretKey(KeyId keyId);
}
