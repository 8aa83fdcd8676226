/*
 * Answers NFC availability checks and talks to ISO 15693 (NfcV) tags for a Flutter method channel.
 * The tag and its NfcV connection are shared singleton state, so calls must run in order: setTag,
 * then connect, then transceive as often as needed, then close. Commands arrive as hex strings,
 * and replies go back through the channel result as lowercase hex.
 */
package app.device

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.util.Log
import io.flutter.plugin.common.MethodChannel

object NfcUtils {
    private const val logTag = "NfcUtils_log"
    private var nfcV: NfcV? = null
    private var tag: Tag? = null


    /**
     * 获取NfcAdapter
     */
    fun getAdapter(activity: Activity): NfcAdapter? {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
        if (nfcAdapter == null) {
            Log.d(logTag, "设备不支持NFC！")
        }
        return nfcAdapter
    }

    /**
     * 检查是否支持Nfc
     */
    fun isNfcSupported(activity: Activity): Boolean {
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        return adapter != null
    }

    /**
     * 检查Nfc是否可用
     */
    fun isNfcEnabled(activity: Activity): Boolean {
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        if (adapter == null) {
            Log.d(logTag, "设备不支持NFC！")
            return false
        }
        if (adapter.isEnabled) {
            return true
        }
        return false
    }

    /**
     * 检查是否为15693Tag
     */
    fun isNfcV(tag: Tag): Boolean {
        val techList = tag.techList
        // Matches tech list entries that begin with the NfcV class name, android.nfc.tech.NfcV.
        if (!techList.any { it.startsWith(NfcV::class.java.name) }) {
            Log.d(logTag,"不支持MifareClassic")
            return false
        }
        return true
    }


    /**
     * 开始交互 发指令
     */
    fun transceive(requestCodeHex: String, result: MethodChannel.Result) {
        // When connect() has not run, the call is answered with an error.
        if (nfcV != null) {
            // Odd-length hex is rejected by throwing, so the channel result is not answered in
            // that case; non-hex characters also make toInt(16) throw.
            if (requestCodeHex.length % 2 == 0) {
                val requestCode = ByteArray(requestCodeHex.length / 2)
                for (i in requestCodeHex.indices step 2) {
                    val byteHex = requestCodeHex.substring(i, i + 2)
                    // Each pair becomes one byte, so "2B00" gives 0x2B, 0x00; "ff" parses to 255,
                    // and toByte wraps it to -1.
                    val byte = byteHex.toInt(16).toByte()
                    requestCode[i / 2] = byte
                }
                // Errors from tag I/O are not caught here and reach the caller.
                val responseCode = nfcV!!.transceive(requestCode)
                result.success(bytesToHex(responseCode))
            } else {
                throw IllegalArgumentException("Failed requirement.")
            }
        } else {
            result.error("NOT_CONNECTED", "标签未连接", null)
        }
    }

    /** 关闭连接 */
    fun close() {
        if (nfcV != null) {
            if (nfcV!!.isConnected) {
                nfcV!!.close()
            }
        }
    }

    /** 连接 */
    fun connect() {
        // Uses the tag stored by setTag, so setTag must run first.
        nfcV = NfcV.get(tag)
        nfcV?.connect()
    }

    /** 传入tag */
    fun setTag(tag: Tag) {
        this.tag = tag
    }

    /** 将byte数组转化为16进制字符串 */
    fun bytesToHex(bytes: ByteArray): String {
        val hex = StringBuilder()
        for (item in bytes) {
            // Masking with 0xFF undoes sign extension, and values below 0x10 get a leading zero,
            // so -1 gives "ff" and 10 gives "0a"; an empty array gives an empty string.
            val i = item.toInt() and 0xFF
            if (i < 0x10) {
                hex.append('0')
            }
            hex.append(Integer.toHexString(i))
        }
        return hex.toString()
    }
}
