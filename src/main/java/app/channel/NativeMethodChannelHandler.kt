/*
 * Connects a Flutter method channel to native Android helpers. Building the object registers it as
 * the channel's handler. After that, each call from Dart reaches onMethodCall and is sent by
 * method name to a GPS, NFC, Wi‑Fi, multicast lock, widget, preference, map or URL helper, whose
 * answer goes back through the call's result. The same channel carries messages the other way:
 * sendNfcTag and requestOpenPage call methods on the Dart side.
 */
package app.channel

import android.os.Build
import android.util.Log
import app.device.MulticastLockManager
import app.device.NfcUtils
import app.device.PreferenceStore
import app.device.UrlOpener
import app.device.ValueUtils
import app.device.WifiUtils
import app.state.WidgetState
import com.jalveno.iez2.MainActivity
import com.jalveno.iez2.util.BaiduUtils
import com.jalveno.iez2.util.GpsUtils
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NativeMethodChannelHandler(mainActivity: MainActivity, binaryMessenger: BinaryMessenger) : MethodChannel.MethodCallHandler {
    private val channelName: String = "MyMethodChannel"

    /**
     * The name the channel is registered under; the Dart side must use the same string to reach
     * this handler.
     */
    private val channelPath: String = "com.jalveno.iez2.channel"
    private val gpsEnabledMethod: String = "isGPSEnabled"
    private val getNfcTagMethod: String = "getNfcTag"
    private val isNfcAbleMethod: String = "isNfcAble"

    private val isNfcOpenMethod: String = "isNfcOpen"
    private val connectTagMethod: String = "connectTag"
    private val disconnectTagMethod: String = "disconnectTag"
    private val transceiveMethod: String = "transceive"
    private val getWifiListMethod: String = "getWifiList"


    private val connectWifiMethod: String = "connectWifi"
    private val acquireMulticastLockMethod: String = "acquireMulticastLock"
    private val releaseMulticastLockMethod: String = "releaseMulticastLock"
    private val reloadWidgetsMethod: String = "reloadWidgets"
    private val widgetsShareStringSaveMethod: String = "widgetsShareStringSave"
    private val widgetsShareStringGetMethod: String = "widgetsShareStringGet"
    private val getSchemePageNameMethod: String = "getSchemePageName"
    private val initBaiduMapMethod: String = "initBaiduMap"
    private val openBrowserMethod: String = "openBrowser"
    private val openPageMethod: String = "openPage"

    private val activity: MainActivity = mainActivity
    /**
     * This is declared before the init block, so it already exists when the handler is registered.
     */
    private val methodChannel: MethodChannel =
        MethodChannel(binaryMessenger, channelPath)

    /**
     * Once this runs, Dart calls can reach onMethodCall, so every field it reads must be declared
     * above this block.
     */
    init {
        methodChannel.setMethodCallHandler(this)
    }

    /**
     * Sends a tag string to Dart under getNfcTag, without waiting for a reply.
     */
    fun sendNfcTag(tag: String){
        methodChannel.invokeMethod(getNfcTagMethod, tag)
    }

    fun requestOpenPage(){
        methodChannel.invokeMethod(openPageMethod, null)
    }

    /**
     * Compares method names in order. Each branch except transceive answers the result itself.
     * Unknown names fall through to notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == gpsEnabledMethod) {
            result.success(GpsUtils.isGPSEnabled())
        } else if (call.method == isNfcAbleMethod) {
            // 设备支持 NFC 功能
            result.success(NfcUtils.isNfcSupported(activity))
        } else if (call.method == isNfcOpenMethod) {
            result.success(NfcUtils.isNfcEnabled(activity))
        } else if (call.method == connectTagMethod) {
            NfcUtils.connect()
            result.success(null)
        } else if (call.method == disconnectTagMethod) {
            NfcUtils.close()
            result.success(null)
        } else if (call.method == transceiveMethod) {
            // Throws ClassCastException if the argument is not a String. The result is handed on
            // so that NfcUtils.transceive gives the answer, not this branch.
            val apdu: String = call.arguments as String
            NfcUtils.transceive(apdu, result)
        } else if (call.method == getWifiListMethod) {
            result.success(WifiUtils.scanWifi(activity))
        } else if (call.method == connectWifiMethod) {
            val wifi: Any? = call.arguments
            // Below Android Q nothing is connected, yet Dart still gets the same empty-string
            // success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // This is a different WifiUtils from the one used for scanning. A null argument
                // throws at the !! operator.
                com.jalveno.iez2.util.WifiUtils.connectWifi(activity, wifi!!)
            }
            result.success("")
        } else if (call.method == acquireMulticastLockMethod) {
            result.success(MulticastLockManager.acquire(activity))
        } else if (call.method == releaseMulticastLockMethod) {
            MulticastLockManager.release()
            result.success(true)
        } else if (call.method == reloadWidgetsMethod) {
            WidgetState.refreshWidgets()
            result.success(null)
        } else if (call.method == widgetsShareStringSaveMethod) {
            val args = call.arguments as Map<String, String>
            val key = args["key"]
            val value = args["value"]
            // A blank or missing value deletes the key instead of storing it. A missing key throws
            // at the !! operator in either branch.
            if (!ValueUtils.isBlank(value)) {
                PreferenceStore.putString(key!!, value!!)
            } else {
                PreferenceStore.remove(key!!)
            }
            result.success(null)
        } else if (call.method == widgetsShareStringGetMethod) {
            val key = call.arguments as String
            result.success(PreferenceStore.getString(key))
        } else if (call.method == getSchemePageNameMethod) {
            val name = PreferenceStore.getString("openPage")
            Log.d("走了原生桥方法", "获取的结果" + name)
            // The entry is removed right after it is read, so only the first call after it is
            // stored sees the page name.
            PreferenceStore.remove("openPage")
            result.success(name)
        } else if (call.method == initBaiduMapMethod) {
            BaiduUtils.initBaiduMap()
            result.success(null)
        } else if (call.method == openBrowserMethod) {
            UrlOpener.openUrl(activity, call.arguments as String)
            result.success(null)
        } else {
            result.notImplemented()
        }
    }
}
