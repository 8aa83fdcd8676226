/*
 * Wraps NFC adapter checks and keeps one NfcV tag for the Flutter side. The expected order is
 * setTag to store a discovered Tag, then connectTag to open an NfcV connection from it. Next,
 * transceive sends hex-encoded commands and answers through a MethodChannel.Result with a hex
 * response, and disconnectTag comes last. The tag and the connection live in single shared fields,
 * so a later setTag plus connectTag replaces the earlier connection reference.
 */
package com.jalveno.iez2.util

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.util.Log

import io.flutter.plugin.common.MethodChannel

object NfcUtils {

    private var nfcV: NfcV? = null

    private var tag:Tag? = null

    private const val TAG = "NfcUtils_log"

    /**
     * 判断设备是否有NFC功能
     *
     * @param mContext Activity
     * @return true正常，false异常
     */
    fun isNfcAble(mContext: Activity):Boolean {
        var isNfcAble = true//判断设备是否有NFC功能
        val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(mContext)
        if (nfcAdapter == null) {
            isNfcAble = false
        }
        return isNfcAble
    }

    /**
     * NFC是否开启
     *
     * @param mContext Activity
     * @return true正常，false异常
     */
    fun isNfcOpen(mContext: Activity):Boolean {
        // The elvis returns false when the device has no adapter, so isEnabled is read only on a
        // real adapter.
        val nfcAdapter: NfcAdapter = NfcAdapter.getDefaultAdapter(mContext)
            ?: //判断设备是否支持NFC
            return false.also { Log.d(TAG, "设备不支持NFC！") }
        return nfcAdapter.isEnabled
    }

    /**
     * 获取 NFCAdapter
     *
     * @param mContext Activity
     * @return NfcAdapter?
     */
    fun getNfcAdapter(mContext: Activity):NfcAdapter? {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(mContext)
        if (nfcAdapter == null) {
            Log.d(TAG, "设备不支持NFC！")
        }
        return nfcAdapter
    }

    /**
     * 判断此tag是否是android.nfc.tech.NfcV类型
     *
     * @param tag Tag
     * @return true正常，false异常
     */
    fun isTechNfcV(tag: Tag):Boolean {
        val techList = tag.techList
        for (tech in techList) {
            if (tech.contains("android.nfc.tech.NfcV")) {
                return true
            }
        }
        Log.d(TAG, "不支持MifareClassic")
        return false
    }

    /**
     * 发送指令
     * @param hexStr String
     * @param result MethodChannel.Result
     */
    fun transceive(hexStr: String, result: MethodChannel.Result){
        // When nfcV is null, the call is answered with an error.
        if(nfcV != null) {
            // An odd length throws IllegalArgumentException before anything is sent, and a non-hex
            // pair throws from toInt(16). Neither case reaches result.error.
            require(hexStr.length % 2 == 0)

            val data = ByteArray(hexStr.length / 2)
            for (i in hexStr.indices step 2) {
                val byteString = hexStr.substring(i, i + 2)
                // Each two-character pair becomes one byte. For example, "0a20" gives 0x0A and
                // 0x20, and "ff" gives 255, which is stored as Byte -1.
                val byteValue = byteString.toInt(16)
                data[i / 2] = byteValue.toByte()
            }

            val responseData: ByteArray = nfcV!!.transceive(data)
            val hexString = bytesToHexStr(responseData)
            result.success(hexString)
        } else {
            result.error("NOT_CONNECTED", "标签未连接", null)
        }
    }

    /**
     * 连接标签
     */
    fun connectTag(){
        // Rebuilt from the stored tag on every call, so setTag must run first. A tag without NfcV
        // support leaves nfcV null, and transceive then answers with the error.
        nfcV = NfcV.get(tag)
        if(nfcV != null) {
            nfcV!!.connect()
        }
    }

    /**
     * 断开标签
     */
    fun disconnectTag(){
        // Closes only an open connection and keeps the nfcV reference.
        if(nfcV != null) {
            if (nfcV!!.isConnected) {
                nfcV!!.close()
            }
        }
    }

    /**
     * 设置当前标签
     * @param tag Tag
     */
    fun setTag(tag: Tag) {
        this.tag = tag
    }


    /**
     * 字节数组 转 16进制字符串
     *
     * @param bytes byte[]
     * @return String
     */
    fun bytesToHexStr(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes 255 and prints "ff".
            // A value of 5 prints "5" and gets a leading zero, so each byte yields two lowercase
            // digits.
            val hexStr = Integer.toHexString(b.toInt() and 0xFF)
            if (hexStr.length < 2) {
                sb.append(0)  // 补零
            }
            sb.append(hexStr)  // 将每个字节转换为对应的2位十六进制字符串
        }
        return sb.toString()
    }




}
