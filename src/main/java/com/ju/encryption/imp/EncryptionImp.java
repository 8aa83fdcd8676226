/*
 * Implements IEncryption on top of a native library that is loaded with retries when the class
 * initializes. The constructor builds a shared AesSecret from two native-supplied parts, and that
 * object backs decryptText, e3 and getSecretKey. getSecretKey also caches non-empty results per
 * KeyId. The interface methods fa, fb, fc and fe hand their input to native calls after a null
 * check. Static helpers cover AES/CBC with a key-derived IV and a salted MD5 digest, and all of
 * them report failure as null or as their input instead of throwing.
 */
package com.ju.encryption.imp;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ju.encryption.api.IEncryption;
import com.ju.encryption.api.KeyId;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class EncryptionImp implements IEncryption {
    /**
     * Per-KeyId cache filled only by getSecretKey and only with non-empty values, so an empty
     * result is looked up natively again on the next call; the concurrent map lets racing callers
     * both compute a key, with the last put winning.
     */
    Map<KeyId, String> secretCache = new ConcurrentHashMap<>();
    /**
     * Stays null when either native key part is empty, and every method that reads it then returns
     * an empty string instead of transforming.
     */
    AesSecret cipher = null;

    static final String logTag = "EncryptionImp";

    static {
        // An UnsatisfiedLinkError that survives all retries escapes class initialization, so
        // neither this class nor EncryptionManager, whose static field constructs it, becomes
        // usable.
        loadEncryptionLibrary();
    }

    public EncryptionImp() {
        initSecret();
    }

    /**
     * Makes up to 10 load attempts and sleeps 100 ms after each failure, including the last one,
     * so a library that never loads costs about one second before the last error is rethrown.
     */
    public static void loadLibraryWithRetry(String libraryName) {
        int attempts = 0;
        boolean success = false;
        UnsatisfiedLinkError lastError = null;
        while (attempts < 10 && !success) {
            try {
                System.loadLibrary(libraryName);
                success = true;
            } catch (UnsatisfiedLinkError e) {
                lastError = e;
                attempts++;
                Log.w(logTag, " loadLibrary " + libraryName + " failed，try times: " + attempts);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            }
        }
        // The loop ends unsuccessfully only after 10 caught errors, so lastError is always set
        // here when success is false.
        if (!success && lastError != null) {
            Log.w(logTag, " loadLibrary failed after loaded 10 times ");
            throw lastError;
        }
    }

    private native String jniFa(int keyId);

    private native String jniFb();

    private native String jniFc();

    private native String jniFd(String plainText, String secretKey);

    private native String jniFe(String encryptText);

    private native String jniFf(String plainText);

    private native String jniFg(String encryptText);

    static void loadEncryptionLibrary() {
        loadLibraryWithRetry("Encryption");
    }

    /**
     * Both parts must be non-empty; TextUtils.isEmpty treats null and "" alike, so either kind of
     * missing part leaves cipher null.
     */
    void initSecret() {
        String partA = jniFb();
        String partB = jniFc();
        if (!TextUtils.isEmpty(partA) && !TextUtils.isEmpty(partB)) {
            cipher = new AesSecret(AesSecret.toBytes(partA), AesSecret.toBytes(partB));
        }
    }

    /**
     * Returns "" when cipher is null or when one of the listed checked exceptions occurs; an
     * unchecked exception from transform reaches the caller.
     */
    String decryptText(String cipherText) {
        if (cipher == null) {
            Log.e(logTag, "mSecret is null");
            return "";
        }
        try {
            return cipher.transform(cipherText);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
            String msg = e.getMessage() != null ? e.getMessage() : "";
            Log.e(logTag, "Exception:" + msg);
            return "";
        }
    }

    String a1(String cipherText) {
        return decryptText(cipherText);
    }

    /**
     * Runs both key strings through the shared cipher, builds a fresh AesSecret from their UTF-8
     * bytes, and applies it to content; unlike decryptText, any failure here gives null rather
     * than "".
     */
    String e3(String content, String cipherKeyA, String cipherKeyB) {
        try {
            String keyA = decryptText(cipherKeyA);
            String keyB = decryptText(cipherKeyB);
            // This local cipher shadows the field, so the shared instance is not replaced.
            AesSecret cipher = new AesSecret(keyA.getBytes("UTF-8"), keyB.getBytes("UTF-8"));
            return cipher.transform(content);
        } catch (Exception e) {
            Log.e(logTag, "error:", e);
        }
        return null;
    }

    /**
     * Returns null on any failure, including a null argument or a key shorter than 16 characters,
     * where substring throws.
     */
    public static String aesEncrypt(String token, String keys) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(keys.getBytes("UTF-8"), "AES");
            // The IV is the first 16 characters of the key; if those characters encode to more
            // than 16 UTF-8 bytes, cipher.init rejects the IV and the method returns null.
            String ivStr = keys.substring(0, 16);
            IvParameterSpec ivSpec = new IvParameterSpec(ivStr.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // NO_WRAP keeps the Base64 output on a single line, which matches the flag aesDecrypt
            // uses to decode it.
            return Base64.encodeToString(cipher.doFinal(token.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(logTag, "error:", e);
        }
        return null;
    }

    /**
     * Reverses aesEncrypt with the same key and IV rules; malformed Base64, a wrong key or bad
     * padding all end in the catch block and give null.
     */
    static String aesDecrypt(String token, String keys) {
        try {
            byte[] tokenBytes = token.getBytes("UTF-8");
            byte[] src = Base64.decode(tokenBytes, Base64.NO_WRAP);
            SecretKeySpec secretKey = new SecretKeySpec(keys.getBytes("UTF-8"), "AES");
            String ivStr = keys.substring(0, 16);
            IvParameterSpec ivSpec = new IvParameterSpec(ivStr.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decrypted = cipher.doFinal(src);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            Log.e(logTag, "error:", e);
        }
        return null;
    }

    /**
     * Returns null or "" unchanged. Otherwise the 16-byte MD5 digest of str+salt is
     * Base64-encoded, which always gives 24 characters ending in "=="; a null salt is appended as
     * the text "null" by string concatenation.
     */
    private static String md5Salted(String str, String salt) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String salted = str + salt;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            byte[] digestStr = messageDigest.digest(salted.getBytes("UTF-8"));
            return Base64.encodeToString(digestStr, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e(logTag, "error:", e);
            // On a digest or encoding failure the unsalted input comes back, so callers cannot
            // tell a failure from a real hash by the result type.
            return str;
        }
    }

    static String e2(String value, String key) {
        return aesEncrypt(value, key);
    }

    static String e25(String value, String salt) {
        return md5Salted(value, salt);
    }

    static String d10(String value, String key) {
        return aesDecrypt(value, key);
    }

    @Override
    public String fa(String plainText, String secretKey) {
        // A null input gives null without calling into native code; fb and fc follow the same
        // rule.
        if (plainText == null) {
            return null;
        }
        return jniFd(plainText, secretKey);
    }

    @Override
    public String fb(String encryptText) {
        if (encryptText == null) {
            return null;
        }
        return jniFe(encryptText);
    }

    @Override
    public String fc(String plainText) {
        if (plainText == null) {
            return null;
        }
        return jniFf(plainText);
    }

    /**
     * Always returns a non-null list with zero or two elements: empty for null input, a null
     * native result, or a result without the "******" separator.
     */
    @Override
    public List<String> fe(String encryptText) {
        List<String> list = new ArrayList<>();
        if (encryptText == null) {
            return list;
        }
        String nativeContent = jniFg(encryptText);
        if (nativeContent == null) {
            return list;
        }
        // Splits at the first separator only, so "ab******cd" gives ["ab","cd"] and
        // "ab******cd******ef" gives ["ab","cd******ef"].
        if (nativeContent.contains("******")) {
            list.add(nativeContent.substring(0, nativeContent.indexOf("******")));
            list.add(nativeContent.substring(nativeContent.indexOf("******") + "******".length()));
        }
        return list;
    }

    /**
     * Checks the cache first, then asks native code for the key by keyId.getValue() and passes it
     * through the shared cipher. Every failure path returns "" and never null.
     */
    @Override
    public String getSecretKey(KeyId keyId) {
        String result = "";
        if (keyId == null) {
            return result;
        }
        // An entry can never be empty because only non-empty results are stored, so the isEmpty
        // check only matters if the map is changed elsewhere.
        if (secretCache.containsKey(keyId)) {
            result = secretCache.get(keyId);
            if (!TextUtils.isEmpty(result)) {
                return secretCache.get(keyId);
            }
        }
        if (cipher == null) {
            Log.e(logTag, "mSecret is null");
            return result;
        }

        // Needs the shared cipher, so this native lookup is skipped entirely when initSecret did
        // not build it.
        String key = jniFa(keyId.getValue());
        if (TextUtils.isEmpty(key)) {
            Log.e(logTag, "Fail to get key:" + keyId);
            return "";
        }
        try {
            result = cipher.transform(key);
            // Empty results are not cached, so a failed transform is retried on the next request
            // for the same KeyId.
            if (!TextUtils.isEmpty(result)) {
                secretCache.put(keyId, result);
            }
            return result;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
            String msg = e.getMessage() != null ? e.getMessage() : "";
            Log.e(logTag, "Exception in getKey " + keyId.name() + ":" + msg);
            return "";
        }
    }
}
