/*
 * Verifies RSA signatures on XML responses with the common public key, or with
 * KeyStore.getRSASignKey() when SignatureUtil.isRSA2048 accepts the appId. The signature is either
 * embedded as a signatureServer element, which is removed to rebuild the signed text, or passed
 * separately for the whole content. In both cases the MD5 digest of the signed UTF-8 text, written
 * as concatenated signed decimal bytes, must equal the public-key decryption of the Base64
 * signature written the same way.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import android.util.Base64;

import com.ju.lib.datacommunication.network.http.utils.KeyStore;
import com.ju.lib.datacommunication.network.http.utils.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class XmlSignature implements ISignature {
    /**
     * Decoded once at class load, so a malformed key string makes class initialisation fail.
     */
    private static final byte[] KEY = Base64.decode(KeyStore.getCommonSignKey(), Base64.DEFAULT);

    @Override
    public String verifySigner(String response, String appId) throws SignatureException {

        // The non-greedy group stops at the first closing tag; with several elements, only the
        // last one's full text and content are kept.
        Pattern pattern = Pattern.compile("<signatureServer>(.*?)</signatureServer>");
        Matcher matcher = pattern.matcher(response);
        String replaceString = null;
        String keyString = null;
        while (matcher.find()) {
            replaceString = matcher.group();
            keyString = matcher.group(1);
        }
        // Thrown before the try, so unlike later failures it is not wrapped. An empty element
        // gives "" and is not rejected here.
        if (keyString == null) {
            throw new SignatureException("Signature is empty! ");
        }
        try {
            PublicKey publicKey = getPublicKey(appId);

            if (verifySignature(publicKey, response, replaceString, keyString)) {
                // String.replace removes every literal occurrence of that element, which is the
                // same text the digest was computed over.
                return response.replace(replaceString, "");
            }

            throw new SignatureException("Signature verify error! ");
        } catch (Exception e) {
            throw new SignatureException("Signature verify error! ", e);
        }
    }

    @Override
    public String verifySigner(String content, String sign, String appId) throws SignatureException {

        // Only null is rejected; empty content or sign still reaches the digest step.
        if (content == null) {
            throw new SignatureException("src is empty! ");
        }
        if (sign == null) {
            throw new SignatureException("Signature is empty! ");
        }

        try {
            PublicKey publicKey = getPublicKey(appId);

            if (verifySignature(publicKey, content, sign)) {
                return content;
            }

            throw new SignatureException("Signature verify error! ");
        } catch (Exception ex) {
            throw new SignatureException("Signature verify error! ", ex);
        }
    }
    /**
     * Builds a fresh key object on each call from the X.509 encoded bytes.
     */
    private PublicKey getPublicKey(String appId) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        byte[] key = KEY;
        if (SignatureUtil.isRSA2048(appId)) {
            key = KeyStore.getRSASignKey();
        }

        return keyFactory.generatePublic(new X509EncodedKeySpec(key));
    }
    private boolean verifySignature(PublicKey publicKey, String response,
                                    String replaceString, String keyString) throws NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        // The signed text is the response with the whole element, tags included, removed:
        // <r><a>1</a><signatureServer>x</signatureServer></r> is hashed as <r><a>1</a></r>.
        String replace = response.replace(replaceString, "");

        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.reset();
        byte[] bytes = messageDigest.digest(replace.getBytes("UTF-8"));

        // 内容的MD5摘要字符串
        String sign = getString(bytes);

        /* 再次校验传入的MD5是否相同 */
        return decypt(keyString, publicKey).equals(sign);
    }
    private boolean verifySignature(PublicKey publicKey, String response, String sign)
            throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {

        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.reset();
        byte[] bytes = messageDigest.digest(response.getBytes("UTF-8"));

        // 内容的MD5摘要字符串
        String signature = getString(bytes);

        /* 再次校验传入的MD5是否相同 */
        return decypt(sign, publicKey).equals(signature);
    }
    /**
     * Same rendering that decypt applies, so both sides compare as plain strings: {-1, 10, 0}
     * gives "-1100".
     */
    private String getString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(bytes[i]);
        }
        return sb.toString();
    }
    /**
     * PKCS#1 v1.5 public-key decryption of the Base64 signature; padding or size failures
     * propagate to verifySigner, which wraps them.
     */
    private String decypt(String source, Key publicKey) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ci.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] bytes = ci.doFinal(Base64.decode(source, Base64.DEFAULT));
        return getString(bytes);
    }
}
