/*
 * Checks that a server response carries a valid signature and returns the text the signature
 * covers. A factory or constructor fixes the RSA public key, the JSON field name, whether that
 * field sits last (keyPos 0) or first (keyPos 1), and whether the check is a direct MD5withRSA
 * verify (verifyType 1) or a compare against an RSA-decrypted MD5 digest. The two verifySigner
 * overloads pick the path: a non-null appSecret switches to a keyed MD5 compare, otherwise an RSA
 * check runs, with the key swapped per appId. Every failure reaches the caller as a
 * SignatureException.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import android.text.TextUtils;
import android.util.Base64;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;
import com.ju.lib.datacommunication.network.http.utils.KeyStore;
import com.ju.lib.datacommunication.network.http.utils.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 签名校验，返回签名前的内容，包括签名服务端和签名教育端两种签名方式.
 * @see ISignature
 */
public final class JsonSignature implements ISignature {

    private static final String TAG = "HTTP2." + JsonSignature.class.getSimpleName();

    /**
     * Both keys are read once when the class loads, so all factory instances share the same Base64
     * text, which each constructor then decodes.
     */
    private static final String EDUCATION_KEY; /* 教育端签名秘钥 */
    private static final String COMMON_KEY; /* 通用签名秘钥 */

    static {

        EDUCATION_KEY = KeyStore.getEduSignKey();
        COMMON_KEY = KeyStore.getCommonSignKey();
    }

    /**
     * Decoded X.509 public key bytes for the RSA paths; a call whose appId passes
     * SignatureUtil.isRSA2048 uses KeyStore.getRSASignKey() instead.
     */
    private byte[] key;
    /* 校验返回数据的json字符串的键值 */
    private final String mJsonKey;
    /* 签名key在所在返回json中的位置。0表示在最后一个位置，1表示在第一个位置 */
    private int keyPos;
    /* 签名校验类型，0表示MD5校验，1表示直接校验 */
    private int verifyType;
    /* MD5校验时字符串拼接的 appSecret */
    private String appSecret;

    /**
     * Used only by doCheck, which serves the verifyType 1 path.
     */
    public static final String SIGN_ALGORITHMS = "MD5withRSA"; /* 签名算法。使用 RSA 私钥及 MD5 哈希算法 */

    /**
     * Read when createJsonSignature() or createGoSignature() is called, and null until
     * setDefaultAppSecret runs; instances created earlier keep the value they were given.
     */
    private static String defaultAppSecret;

    /**
     * 默认签名校验方式.
     *
     * @return 签名校验
     */
    public static final JsonSignature createJsonSignature() {
        /* 使用通用RSA加密KEY */
        return new JsonSignature(COMMON_KEY, "signatureServer", 0, 0, defaultAppSecret);
    }

    /**
     * Like the no-argument factory but with the given appSecret; a non-null value makes both
     * verifySigner overloads use the appSecret MD5 check and ignore the RSA key and verifyType.
     */
    public static final JsonSignature createJsonSignature(String appSecret) {
        /* 使用通用RSA加密KEY */
        return new JsonSignature(COMMON_KEY, "signatureServer", 0, 0, appSecret);
    }
    /**
     * 教育端签名校验方式.
     *
     * @return 签名校验
     */
    @Deprecated
    public static final JsonSignature crerateEducationSignature() {
        // The four-argument constructor leaves appSecret null, so this instance always takes the
        // RSA path with the digest compare (verifyType 0).
        return new JsonSignature(EDUCATION_KEY, "signature", 0, 0);
    }

    /**
     * Same configuration as crerateEducationSignature: education key, field "signature" expected
     * last, digest compare.
     */
    public static final JsonSignature createEducationSignature() {
        return new JsonSignature(EDUCATION_KEY, "signature", 0, 0);
    }
    /**
     * 应用商店签名校验方式，签名位于json的第一个位置.
     *
     * @return 签名校验
     */
    public static final JsonSignature createAppStoreSignature() {
        // keyPos 1 makes the field regex require a trailing comma, which matches a signature
        // placed before the other fields.
        return new JsonSignature(COMMON_KEY, "signature", 1, 0);
    }
    /**
     * 用于签名的直接校验.
     *
     * @return 签名校验
     */
    public static final JsonSignature createGoSignature() {
        // verifyType 1 only takes effect while defaultAppSecret is null; otherwise the appSecret
        // path runs and the direct MD5withRSA verify is never reached.
        return new JsonSignature(COMMON_KEY, "signatureServer", 0, 1, defaultAppSecret);
    }

    /**
     * Affects only instances created afterwards by the default and Go factories.
     */
    protected static void setDefaultAppSecret(String appSecret) {
        defaultAppSecret = appSecret;
    }

    /**
     * Rejects a null or empty key or field name; Base64.decode throws IllegalArgumentException on
     * malformed key text. Ranges are not checked: any keyPos other than 1 behaves as 0, and any
     * verifyType other than 1 behaves as 0.
     */
    public JsonSignature(String secretKey, String jsonKey, int keyPos, int verifyType) {
        if (TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("SecretKey is empty! ");
        }
        if (TextUtils.isEmpty(jsonKey)) {
            throw new IllegalArgumentException("JsonKey is empty! ");
        }

        this.key = Base64.decode(secretKey, Base64.DEFAULT);
        this.mJsonKey = jsonKey;

        this.keyPos = keyPos;
        this.verifyType = verifyType;
    }
    /**
     * Same checks as the four-argument form; appSecret may be null, which leaves the RSA paths
     * active.
     */
    public JsonSignature(String secretKey, String jsonKey, int keyPos, int verifyType, String appSecret) {
        if (TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("SecretKey is empty! ");
        }
        if (TextUtils.isEmpty(jsonKey)) {
            throw new IllegalArgumentException("JsonKey is empty! ");
        }

        this.key = Base64.decode(secretKey, Base64.DEFAULT);
        this.mJsonKey = jsonKey;

        this.keyPos = keyPos;
        this.verifyType = verifyType;

        this.appSecret = appSecret;
    }

    @Override
    public final String verifySigner(String response, String appId) throws SignatureException {
        // A set appSecret takes priority over both the key and verifyType.
        if (appSecret != null) {
            return this.verifySignerWithMD5(response);
        }
        byte[] key = this.key;
        // The swap applies to this call only; the instance's own key field is not changed.
        if (SignatureUtil.isRSA2048(appId)) {
            key = KeyStore.getRSASignKey();
        }
        return this.verifySignerWithRSA(response, key);
    }

    /**
     * Variant for a signature delivered apart from the body: the whole response is the signed
     * content and is returned unchanged on success, with the same appSecret priority and key
     * selection as the other overload.
     */
    @Override
    public String verifySigner(String response, String sign, final String appId) throws SignatureException {
        if (appSecret != null) {
            return this.verifySignerWithMD5(response, sign);
        }
        byte[] key = this.key;
        if (SignatureUtil.isRSA2048(appId)) {
            key = KeyStore.getRSASignKey();
        }
        return this.verifySignerWithRSA(response, sign, key);
    }

    /**
     * Parses the key, finds the signature field by regex, strips it out to rebuild the signed
     * text, then verifies that text according to verifyType and returns it.
     */
    private String verifySignerWithRSA(String response, byte[] key) throws SignatureException {

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(key));

            // Thrown inside the try, so it reaches the caller as the cause of another
            // SignatureException.
            if (publicKey == null) {
                throw new SignatureException("PublicKey is null! ");
            }

            // keyPos 0 needs a comma before the field and keyPos 1 needs one after it, so the
            // removed match takes its separating comma along. Example for signatureServer: {"a":1,
            // "signatureServer":"xyz"} yields signature xyz and stripped text {"a":1}.
            String reg =  ",\\s*\"" + mJsonKey + "\":\\s*\"(.*?)\"";
            if (keyPos == 1) {
                reg =  "\\s*\"" + mJsonKey + "\":\\s*\"(.*?)\",";
            }
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(response);
            // 签名在返回数据中
            String signature = null;
            // With several matches only the last group is kept, while replaceAll below removes
            // every match.
            while (matcher.find()) {
                signature = matcher.group(1);
            }

            // Also rejects a field that is present but empty, such as "signatureServer":"".
            if (TextUtils.isEmpty(signature)) {
                throw new SignatureException("Signature verify error ! " + mJsonKey + " is null");
            }

            // replaceAll resets the matcher and scans from the start, so the finished find loop
            // does not affect it.
            String replace = matcher.replaceAll("");

            // Direct mode: doCheck verifies the stripped text with MD5withRSA, and the digest
            // compare below is skipped.
            if (verifyType == 1) {
                if (doCheck(replace, signature, publicKey, "utf-8")) {
                    return replace;
                } else {
                    throw new SignatureException("Signature verify error! ");
                }
            }

            // Digest mode: the MD5 of the stripped UTF-8 text, rendered by getString, must equal
            // the public-key decryption of the signature rendered the same way.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            byte[] bytes = messageDigest.digest(replace.getBytes("UTF-8"));

            // 内容的MD5摘要字符串
            final String sign = getString(bytes);

            /* 再次校验传入的MD5是否相同 */
            if (decypt(signature, publicKey).equals(sign)) {
                return replace;
            } else {
                if (HttpLog.isHttpStackLogAble()) {
                    HttpLog.i(TAG, "verifySignerWithRSA(), signature = ", signature);
                }
            }

            throw new SignatureException("Signature verify error! ");
        } catch (Exception e) {
            // Also catches the SignatureExceptions thrown above, so every failure arrives as a
            // wrapper whose cause carries the detail.
            throw new SignatureException("Signature verify error! ", e);
        }
    }

    /**
     * Same verification as the other RSA method, but the whole response is checked against a
     * separately given sign, with no regex or stripping.
     */
    private String verifySignerWithRSA(String response, String sign, byte[] key) throws SignatureException {

        try {

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(key));

            if (publicKey == null) {
                throw new SignatureException("PublicKey is null! ");
            }

            // Checked after the key is parsed, so an unusable key fails first.
            if (TextUtils.isEmpty(sign)) {
                throw new SignatureException("Signature verify error ! sign is null");
            }

            if (verifyType == 1) {
                if (doCheck(response, sign, publicKey, "utf-8")) {
                    return response;
                } else {
                    throw new SignatureException("Signature verify error! ");
                }
            }

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            byte[] bytes = messageDigest.digest(response.getBytes("UTF-8"));

            // 内容的MD5摘要字符串
            final String signature = getString(bytes);

            /* 再次校验传入的MD5是否相同 */
            if (decypt(sign, publicKey).equals(signature)) {
                return response;
            } else {
                if (HttpLog.isHttpStackLogAble()) {
                    HttpLog.i(TAG, "verifySignerWithRSA(), sign = ", sign);
                }
            }

            throw new SignatureException("Signature verify error! ");
        } catch (Exception e) {
            throw new SignatureException("Signature verify error! ", e);
        }
    }

    /**
     * appSecret path for an embedded signature: the same regex locate-and-strip as the RSA method,
     * then checkWithAppSecret on the stripped text. keyPos applies here; verifyType does not.
     */
    private String verifySignerWithMD5(String response) throws SignatureException {

        try {

            String reg =  ",\\s*\"" + mJsonKey + "\":\\s*\"(.*?)\"";
            if (keyPos == 1) {
                reg =  "\\s*\"" + mJsonKey + "\":\\s*\"(.*?)\",";
            }
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(response);
            // 签名在返回数据中
            String signature = null;
            while (matcher.find()) {
                signature = matcher.group(1);
            }

            if (TextUtils.isEmpty(signature)) {
                throw new SignatureException("Signature verify error ! " + mJsonKey + " is null");
            }

            String replace = matcher.replaceAll("");

            if (checkWithAppSecret(replace, signature)) {
                return replace;
            } else {
                throw new SignatureException("Signature verify error! ");
            }

        } catch (Exception e) {
            throw new SignatureException("Signature verify error! ", e);
        }
    }


    /**
     * A null or empty sign fails before hashing; the whole response is treated as the signed
     * content.
     */
    private String verifySignerWithMD5(String response, String sign) throws SignatureException {

        try {

            if (TextUtils.isEmpty(sign)) {
                throw new SignatureException("Signature verify error ! sign is null");
            }

            if (checkWithAppSecret(response, sign)) {
                return response;
            } else {
                throw new SignatureException("Signature verify error! ");
            }

        } catch (Exception e) {
            throw new SignatureException("Signature verify error! ", e);
        }
    }

    /**
     * True only when the Base64 (NO_WRAP) MD5 of content followed by appSecret equals signature
     * byte for byte; for content {"a":1} and appSecret s, the hashed text is {"a":1}s. If MD5 or
     * UTF-8 is unavailable, encodeString stays null and the result is false. Both callers pass a
     * non-empty signature.
     */
    private boolean checkWithAppSecret(String content, String signature) {

        String encodeString = null;

        String sign = content + appSecret;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            byte[] bytes = messageDigest.digest(sign.getBytes("UTF-8"));

            encodeString = Base64.encodeToString(bytes, Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /* 再次校验传入的MD5是否相同 */
        if (encodeString != null && MessageDigest.isEqual(signature.getBytes(Charset.forName("UTF-8")),
                encodeString.getBytes(Charset.forName("UTF-8")))) {
            return true;
        } else {
            if (HttpLog.isHttpStackLogAble()) {
                HttpLog.i(TAG, "checkWithAppSecret(), sign = ", content, "  , ----- encodeString = ", encodeString,
                    " ,signature: ", signature);
            }
            return false;
        }
    }

    /**
     * 将字节逐个以十进制数拼接为字符串.
     * @param bytes 字节数组
     * @return 拼接后的字符串
     */
    private String getString(byte[] bytes) {
        // Each byte is appended as a signed decimal with no separator or padding: bytes {-1, 10,
        // 0} give "-1100".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(bytes[i]);
        }
        return sb.toString();
    }

    /**
     * Base64-decodes source and decrypts it with the public key under PKCS#1 v1.5 padding, then
     * returns the recovered bytes in getString form so they can be compared with a digest string.
     */
    private String decypt(String source, Key publicKey) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ci.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] bytes = ci.doFinal(Base64.decode(source, Base64.DEFAULT));
        return getString(bytes);
    }

    /**
     * MD5withRSA 签名校验
     * @param content 待签名数据
     * @param sign 签名值
     * @param encryptPubKey 公钥
     * @param strByte 待签名数据的字符编码
     * @return boolean
     */
    public static boolean doCheck(String content, String sign, PublicKey encryptPubKey, String strByte) {
        // Any exception, such as an unknown charset name in strByte or bad Base64 in sign, is
        // printed and yields false instead of propagating.
        try {
            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);

            signature.initVerify(encryptPubKey);
            signature.update(content.getBytes(strByte));

            boolean bverify = signature.verify(Base64.decode(sign, Base64.DEFAULT));
            if (HttpLog.isHttpStackLogAble()) {
                HttpLog.i(TAG, "doCheck(), doCheck = ", bverify, " , ----- sign = ", sign);
            }
            return bverify;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
