/*
 * Contract for checking a signature over a message and returning the verified original text,
 * either with a caller-supplied public key string or without one; a failed check surfaces as
 * SignatureException.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

public interface ISignature {

    /**
     * 验签并且返回验签后的原文
     * 
     * @param msg
     *            原文
     * @param sign
     *            签名
     * @param pubKeyBytes
     *            验签公钥
     */
    public String verifySigner(String msg, String sign, String pubKeyBytes) throws SignatureException;

    /**
     * 验签并且返回验签后的原文
     * 
     * @param msg
     *            原文
     * @param sign
     *            签名
     */
    public String verifySigner(String msg, String sign) throws SignatureException;
}
