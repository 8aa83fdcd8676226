/*
 * Lazily fetches secret strings from the EncryptionManager by KeyId and caches each one in its own
 * static field, so each KeyId is queried only until it first yields a non-null value. Each getter
 * checks its field, queries on null, and returns the cached value. When the lookup yields null,
 * most getters log and return "" (or an empty array) but leave the field null, so the next call
 * queries again. getMd5Key instead caches "" for good, and the three GSLB getters hand the null
 * straight back. getMd5UpdateKeyByte is built on getMd5UpdateKey.
 */
package com.ju.lib.datacommunication.network.http.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.ju.encryption.api.KeyId;
import com.ju.encryption.imp.EncryptionManager;

import java.io.UnsupportedEncodingException;

public class KeyStore {
    private static final String TAG = "KeyStore";
    /**
     * The only cache that stores "" for a missing key, so after one failed lookup it never queries
     * again.
     */
    private static String MD5_KEY;
    /**
     * UTF-8 bytes of MD5_UPDATE_KEYS, filled only by getMd5UpdateKeyByte.
     */
    private static byte[] MD5_UPDATE_KEY_BYTES;
    private static String MD5_UPDATE_KEYS;
    private static String COMMON_SIGN_KEY;
    private static String EDU_SIGN_KEY;
    private static byte[] RSA_SIGN_KEY;
    private static String DYNAMIC_ADDRESS_KEY;
    private static String DYNAMIC_ADDRESS_VALUE;
    private static String AES_IV;
    private static String GSLB_IP_FIT;
    private static String GSLB_IP_SIT;
    private static String GSLB_IP_UT;

    public KeyStore() {
    }

    public static String getMd5Key() {
        if (MD5_KEY == null) {
            MD5_KEY = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_MD5KEY);
            // Storing "" here, unlike the other getters, makes the field non-null, so a missing
            // key is logged once and never fetched again.
            if (MD5_KEY == null) {
                MD5_KEY = "";
                HttpLog.e("KeyStore", "MD5_KEY is null");
            }
        }

        return MD5_KEY;
    }

    public static String getMd5UpdateKey() {
        if (MD5_UPDATE_KEYS == null) {
            MD5_UPDATE_KEYS = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_GSLB_KEYS);
            // The field stays null, so each later call repeats the lookup until a value arrives;
            // callers get "" in the meantime.
            if (MD5_UPDATE_KEYS == null) {
                HttpLog.e("KeyStore", "MD5_UPDATE_KEYS is null");
                return "";
            }
        }

        return MD5_UPDATE_KEYS;
    }

    /**
     * Encodes the update key as UTF-8 and caches the bytes. When the key is null or empty, a new
     * zero-length array is returned and nothing is cached, so a later call can still pick the key
     * up.
     */
    public static byte[] getMd5UpdateKeyByte() {
        if (MD5_UPDATE_KEY_BYTES == null) {
            try {
                String md5UpdateKeys = getMd5UpdateKey();
                if (TextUtils.isEmpty(md5UpdateKeys)) {
                    return new byte[0];
                }

                // The Java platform must support UTF-8, so the catch branch below is not expected
                // to run.
                MD5_UPDATE_KEY_BYTES = md5UpdateKeys.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                HttpLog.e("KeyStore", "MD5_UPDATE_KEY_BYTES UnsupportedEncodingException MD5_UPDATE_KEYS is: " + MD5_UPDATE_KEYS);
                // Clearing the cache keeps the retry-on-next-call behaviour of the other getters.
                MD5_UPDATE_KEY_BYTES = null;
                return new byte[0];
            }
        }

        return MD5_UPDATE_KEY_BYTES;
    }

    public static String getCommonSignKey() {
        if (COMMON_SIGN_KEY == null) {
            COMMON_SIGN_KEY = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_PUBLICKEYSTRING);
            if (COMMON_SIGN_KEY == null) {
                HttpLog.e("KeyStore", "COMMON_SIGN_KEY is null");
                return "";
            }
        }

        return COMMON_SIGN_KEY;
    }

    public static String getEduSignKey() {
        if (EDU_SIGN_KEY == null) {
            EDU_SIGN_KEY = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_PUBLICKEYSTRING_EDU);
            if (EDU_SIGN_KEY == null) {
                HttpLog.e("KeyStore", "EDU_SIGN_KEY is null");
                return "";
            }
        }

        return EDU_SIGN_KEY;
    }

    /**
     * Caches the Base64-decoded bytes rather than the string. If decoding throws, the assignment
     * never completes, so the field stays null and the next call decodes again.
     */
    public static byte[] getRSASignKey() {
        if (RSA_SIGN_KEY == null) {
            String key = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_RSA_PUBLICKEYS);
            if (key == null) {
                HttpLog.e("KeyStore", "RSA_SIGN_KEY is null");
                return new byte[0];
            }
            // The standard alphabet; malformed input throws IllegalArgumentException.
            RSA_SIGN_KEY = Base64.decode(key, Base64.DEFAULT);
        }
        return RSA_SIGN_KEY;
    }

    public static String getDynamicAddressKey() {
        if (DYNAMIC_ADDRESS_KEY == null) {
            DYNAMIC_ADDRESS_KEY = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_AES_DA_KEY);
            if (DYNAMIC_ADDRESS_KEY == null) {
                HttpLog.e("KeyStore", "DYNAMIC_ADDRESS_KEY is null");
                return "";
            }
        }

        return DYNAMIC_ADDRESS_KEY;
    }

    public static String getDynamicAddressValue() {
        if (DYNAMIC_ADDRESS_VALUE == null) {
            DYNAMIC_ADDRESS_VALUE = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_AES_DA_VALUE);
            if (DYNAMIC_ADDRESS_VALUE == null) {
                HttpLog.e("KeyStore", "EDU_SIGN_KEY is null");
                return "";
            }
        }

        return DYNAMIC_ADDRESS_VALUE;
    }

    public static String getAESIv() {
        if (AES_IV == null) {
            AES_IV = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_AES_IV);
            if (AES_IV == null) {
                HttpLog.e("KeyStore", "AES_IV is null");
                return "";
            }
        }

        return AES_IV;
    }

    /**
     * The three GSLB getters have no fallback: a null lookup is returned as null and retried on
     * each call.
     */
    public static String getGslbIpFit() {
        if (GSLB_IP_FIT == null) {
            GSLB_IP_FIT = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_GSLB_IP_FIT);
        }
        return GSLB_IP_FIT;
    }

    public static String getGslbIpSit() {
        if (GSLB_IP_SIT == null) {
            GSLB_IP_SIT = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_GSLB_IP_SIT);
        }
        return GSLB_IP_SIT;
    }

    public static String getGslbIpUT() {
        if (GSLB_IP_UT == null) {
            GSLB_IP_UT = EncryptionManager.getEncryption().getSecretKey(KeyId.BASELIB_COMMUNICATION_GSLB_IP_UT);
        }
        return GSLB_IP_UT;
    }

}
