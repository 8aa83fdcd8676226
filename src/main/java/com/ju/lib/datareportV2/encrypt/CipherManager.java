/*
 * Builds AES/CBC/PKCS5Padding Cipher objects for two business types, report and strategy, from one
 * int id that packs both the cipher mode and the business type. The low MODE_BIT_SIZE bits of the
 * id pick the Cipher mode, and the higher bits pick the business type. Each type's ISecretKey is
 * created on first use and then cached in secretKeyArray. Every failure is logged and yields null
 * rather than throwing: an unknown type, a key that is not ready, a rejected mode, or an init
 * exception.
 */
package com.ju.lib.datareportV2.encrypt;

import android.util.SparseArray;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.ReportUtils;
import com.ju.lib.datareportV2.utils.singleton.SingletonFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherManager {

    private static final SingletonFactory<CipherManager> singletonFactory;
    public static final String TAG = "CipherManager";

    public static final int CIPHER_COUNT = 4;
    /**
     * Number of low bits of a cipher id that hold the Cipher mode; the business type sits above
     * them.
     */
    public static final int MODE_BIT_SIZE = 2;

    public static final int REPORT_BIZ_TYPE = 1;// 打点
    public static final int STRATEGY_BIZ_TYPE = 2;// 策略

    /**
     * Cache of keys by business type, filled lazily by getSecretKey; only non-null keys are ever
     * stored.
     */
    private final SparseArray<ISecretKey> secretKeyArray = new SparseArray<>(CIPHER_COUNT);

    static {
        singletonFactory = new SingletonFactory<CipherManager>() {
            @Override
            protected CipherManager create() {
                return new CipherManager();
            }
        };
    }

    private CipherManager() {
    }

    public static CipherManager getInstance() {
        return singletonFactory.getInstance();
    }

    /**
     * 获取指定bizType的Cipher
     */
    public Cipher getCipher(@BizType int cipherId) {
        // Splits the id, for example (REPORT_BIZ_TYPE << 2) | Cipher.ENCRYPT_MODE = 5, so 5 & 0x03
        // = 1 selects encrypt and 5 >> 2 = 1 selects the report key.
        return getCipher(cipherId & 0x03, getSecretKey(cipherId >> MODE_BIT_SIZE));
    }

    /**
     * 根据operateType获取对应业务类型的 ISecretKey 来生成对应的AES加解密的 Cipher
     *
     * @param operateType 操作类型 -> 取值参考{@link Cipher#ENCRYPT_MODE}{@link Cipher#DECRYPT_MODE}{@link Cipher#WRAP_MODE}{@link Cipher#UNWRAP_MODE}
     */
    private Cipher getCipher(@Mode int operateType, ISecretKey secretKey) {
        // The key is checked before the mode, so an unknown business type, for which getSecretKey
        // returned null, or a key whose isOK is false stops here.
        if (!ReportUtils.isOK(secretKey)) {
            LogReportUtils.e(TAG, "getCipher() fail -> secretKey error!");
            return null;
        }

        if (!ReportUtils.isAesModeOK(operateType)) {
            LogReportUtils.e(TAG, "getCipher() fail -> operateType error!");
            return null;
        }

        // The key and IV bytes are used as-is, so AES init succeeds only when their lengths suit
        // AES; otherwise the exception below is caught and null is returned.
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getSak(), "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(secretKey.getSav());
        Cipher cipher = null;

        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(operateType, keySpec, ivParameterSpec);
            cipher = instance;
        } catch (Exception e) {
            LogReportUtils.writeLog(TAG, "*** illegal_state ***", "getCipher() fail", "->", "Exception =", e);
        }

        return cipher;
    }

    private ISecretKey getSecretKey(@BizType int bizType) {
        // Unknown types are never cached, so each lookup for them runs the switch again and
        // returns null.
        ISecretKey secretKey = secretKeyArray.get(bizType);

        if (secretKey != null) {
            return secretKey;
        }

        switch (bizType) {

            case REPORT_BIZ_TYPE:
                secretKey = new ReportSecretKey();
                break;

            case STRATEGY_BIZ_TYPE:
                secretKey = new StrategySecretKey();
                break;

            default:
                secretKey = null;
                break;

        }

        if (secretKey != null) {
            secretKeyArray.put(bizType, secretKey);

            return secretKey;
        }

        return null;
    }

    @Target({ElementType.METHOD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BizType {
    }

    @Target({ElementType.METHOD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }
}
