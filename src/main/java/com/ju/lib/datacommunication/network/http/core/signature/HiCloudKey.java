/*
 * Holds the app key and secret used to sign request parameters and to decrypt responses, together
 * with RSA public keys that are loaded lazily from KeyStore. Signing first flattens a parameter
 * map with getSignData into sorted "key=value" pairs joined by "&", then either takes an MD5
 * digest of that text with the secret appended, or RSA-encrypts its MD5 digest. All state is
 * static, so init must run before the MD5 and AES paths can use the configured secret; until then
 * they fall back to a key derived from KeyStore or to EncryptionManager.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import android.text.TextUtils;
import android.util.Base64;

import com.ju.encryption.imp.EncryptionManager;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;
import com.ju.lib.datacommunication.network.http.utils.KeyStore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HiCloudKey {
    private static final String PARAM_AES = "AES";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    public static final String ENCODE = "UTF-8";
    private static volatile PublicKey publicKey;
    private static volatile PublicKey publicKey_edu;
    private static String sAppKey;
    private static String sAppSecret;

    /**
     * Empty input is rejected without touching earlier values, so a bad second call keeps the
     * previous key and secret; a valid call also sets the default secret used by JsonSignature.
     */
    public static void init(String appKey, String appSecret) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            HttpLog.e("HiCloudKey", "appKey or appSecret is null: ", appKey);
            return;
        }

        sAppKey = appKey;
        sAppSecret = appSecret;
        JsonSignature.setDefaultAppSecret(appSecret);
    }

    public static String getAppKey() {
        return sAppKey;
    }

    private static PublicKey loadCommonPublicKey() throws Exception {
        String sKey = KeyStore.getCommonSignKey();
        byte[] decodeBytes = Base64.decode(sKey, Base64.DEFAULT);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(new X509EncodedKeySpec(decodeBytes));
    }

    private static PublicKey loadEduPublicKey() throws Exception {
        String sKey = KeyStore.getEduSignKey();
        byte[] decodeBytes = Base64.decode(sKey, Base64.DEFAULT);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(new X509EncodedKeySpec(decodeBytes));
    }

    /**
     * Double-checked locking on a volatile field builds the key once; if loading throws, the field
     * stays null, null is returned and the next call tries again.
     */
    public static PublicKey getPublicKey() {
        if (publicKey == null) {
            synchronized (HiCloudKey.class) {
                if (publicKey == null) {
                    try {
                        publicKey = loadCommonPublicKey();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return publicKey;
    }

    public static PublicKey getPublicKey_edu() {
        if (publicKey_edu == null) {
            synchronized (HiCloudKey.class) {
                if (publicKey_edu == null) {
                    try {
                        publicKey_edu = loadEduPublicKey();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return publicKey_edu;
    }

    /**
     * 对数据进行RSA解密
     *
     * @param data
     *            远端返回被加密的有效数据
     * @param key
     *            公钥
     * @return 解密的数据
     * @throws Exception
     */
    public static String decyptRSA(String data, Key key) throws Exception {
        // 对数据进行解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // 需要进行BASE64解码
        return getString(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
    }

    /**
     * Encrypts the 16-byte MD5 digest of the UTF-8 data with the given key, not the data itself,
     * and returns the result as single-line Base64.
     */
    public static String encyptRSA(String data, Key key) {
        String sign = "";
        try {
            // 对数据的MD5摘要进行加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // 结果进行BASE64编码
            MessageDigest crypt = MessageDigest.getInstance("MD5");
            crypt.reset();
            sign = Base64.encodeToString(cipher.doFinal(crypt.digest(data.getBytes("UTF-8"))), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
        return sign;
    }

    /**
     * 对map中的数据进行加密，并将Sign字段置空，再将加密数据放在Sign字段中， 返回所有剩余的字段
     */
    public static Map<String, String> encyptMapRSA(Map<String, String> resultMap, Key key, String signName) {
        // The caller's map is never changed: a copy has the sign field removed so the old
        // signature is not part of what is signed, and the new value is put into that copy. Null
        // or empty maps and a null key return the input unchanged.
        if (resultMap != null && !resultMap.isEmpty() && key != null) {
            Map<String, String> tmpMap = new HashMap<>();
            tmpMap.putAll(resultMap);
            tmpMap.remove(signName);
            String source = HiCloudKey.getSignData(tmpMap);
            String signValue = null;
            try {
                signValue = HiCloudKey.encyptRSA(source, key);
            } catch (Exception e) {
                e.printStackTrace();
                return resultMap;
            }

            tmpMap.put(signName, signValue);

            return tmpMap;
        }
        return resultMap;
    }

    /**
     * Unlike the overload above, this one removes no sign field, signs every entry, and returns
     * only the signature, or null for a null or empty map or a null key.
     */
    public static String encyptMapRSA(Map<String, String> resultMap, Key key) {
        if (resultMap != null && !resultMap.isEmpty() && key != null) {
            Map<String, String> tmpMap = new HashMap<String, String>();
            tmpMap.putAll(resultMap);
            String source = HiCloudKey.getSignData(tmpMap);
            String signValue = null;
            try {
                signValue = HiCloudKey.encyptRSA(source, key);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return signValue;
        }
        return null;
    }

    public static Map<String, String> encyptMapMD5(Map<String, String> resultMap, String signName) {
        // Uses the secret stored by init; before init it is null and the signing step falls back
        // to the KeyStore-derived key.
        return encyptMapMD5WithAppSecret(resultMap, signName, sAppSecret);
    }

    /**
     * Same copy, remove, sign and put pattern as the RSA variant, but the signature is the MD5 and
     * secret digest from the String overload.
     */
    public static Map<String, String> encyptMapMD5WithAppSecret(Map<String, String> resultMap, String signName, String appSecret) {
        if (resultMap != null && !resultMap.isEmpty()) {
            Map<String, String> tmpMap = new HashMap<String, String>();
            tmpMap.putAll(resultMap);
            tmpMap.remove(signName);
            String signValue = encyptMapMD5WithAppSecret(tmpMap, appSecret);
            tmpMap.put(signName, signValue);
            return tmpMap;
        }
        return resultMap;
    }

    public static String encyptMapMD5(Map<String, String> resultMap) {
        return encyptMapMD5WithAppSecret(resultMap, sAppSecret);
    }

    public static String encyptMapMD5WithAppSecret(Map<String, String> resultMap, String appSecret) {
        if (resultMap == null || resultMap.isEmpty()) {
            return null;
        }

        Map<String, String> tmpMap = new HashMap<>();
        tmpMap.putAll(resultMap);
        String source = HiCloudKey.getSignData(tmpMap);

        return encyptMapMD5WithAppSecret(source, appSecret);
    }

    public static String getMD5KEY() {
        return "null";
    }

    public static String encyptStringMD5(String source) {
        return encyptMapMD5WithAppSecret(source, sAppSecret);
    }

    /**
     * Derives an MD5 digest from KeyStore bytes and uses it as the key for Secret to decrypt the
     * stored MD5 key; a missing MD5 algorithm is rethrown unchecked, and any other crypto failure
     * returns null.
     */
    private static String getMd5Key() {
        try {
            MessageDigest pass = MessageDigest.getInstance("MD5");
            pass.update(KeyStore.getMd5UpdateKeyByte());
            Secret cipher = new Secret(pass.digest());
            return cipher.decrypt(KeyStore.getMd5Key());
        } catch (NoSuchAlgorithmException e) { // 初始化message digest 失败时
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encyptMapMD5WithAppSecret(String source, String appSecret) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        // on failure the unsigned source is returned
        String sign = source;
        // An empty appSecret, such as the unset value before init, switches to the key from
        // getMd5Key.
        String keystr = TextUtils.isEmpty(appSecret) ? getMd5Key() : appSecret;
        source += keystr;
        try {
            MessageDigest crypt = MessageDigest.getInstance("MD5");
            crypt.reset();
            // The signature is the Base64 (no line breaks) MD5 digest of the source with the
            // secret appended; for example, source "a=1" and secret "s" digest the UTF-8 bytes of
            // "a=1s".
            sign = Base64.encodeToString(crypt.digest(source.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * 将map中value不为空的数据按key的字典顺序连接作为源数据
     */
    public static String getSignData(Map<String, String> resultMap) {

        StringBuffer source = new StringBuffer();
        List<String> keys = new ArrayList<>(resultMap.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = resultMap.get(key);
            if (!TextUtils.isEmpty(value)) {
                source.append("&" + key + "=" + value);
            }
        }
        String data = source.toString();
        return data.startsWith("&") ? data.replaceFirst("&", "") : data;
    }

    /**
     * Appends each byte's signed decimal value with no separator, so the bytes {1, -2} become
     * "1-2".
     */
    public static String getString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(bytes[i]);

        }
        return sb.toString();
    }

    public static String decryptBase64(String dataStr, boolean isAes) {
        // Without the AES flag or a stored secret, decryption is handed to EncryptionManager's
        // encryption object instead.
        if (!isAes || TextUtils.isEmpty(sAppSecret)) {
            return EncryptionManager.getEncryption().fb(dataStr);
        }
        String result = null;
        try {
            // 被加密的数据
            byte[] dataByte = dataStr.getBytes(ENCODE);
            byte[] encodedStartBytes = Base64.decode(dataByte, Base64.DEFAULT);
            // The UTF-8 bytes of the secret are the AES key and its first 16 characters are the
            // IV, so the secret must be at least 16 characters and its byte length a valid AES key
            // size; otherwise the exception is caught and null is returned.
            SecretKeySpec secretKeySpec = new SecretKeySpec(sAppSecret.getBytes(ENCODE), PARAM_AES);

            String iv = sAppSecret.substring(0, 16);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(ENCODE));

            // 初始化解密
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            byte[] decodedStartBytes = cipher.doFinal(encodedStartBytes);
            // Decodes the plaintext bytes with the platform default charset; any Base64, padding
            // or key failure leaves result null.
            result = new String(decodedStartBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
