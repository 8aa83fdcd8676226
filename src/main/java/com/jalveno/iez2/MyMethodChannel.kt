/*
 * Connects a Flutter method channel to native Android features and to an analytics log reporter.
 * The constructor registers this object as the handler for one channel name. onMethodCall then
 * matches each incoming method name against the string fields. Each match either runs a device
 * helper (GPS, NFC, Wi-Fi, multicast lock, widgets, shared preferences, browser, vibration) or
 * builds a log record and passes it to LogReporter.getInstance(). The report branches share that
 * singleton, which logReporterInit configures with a common-info object. Two public methods send
 * events the other way, to Dart, over the same channel.
 */
package com.jalveno.iez2

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

import com.jalveno.iez2.util.BaiduUtils
import com.jalveno.iez2.util.GpsUtils
import com.jalveno.iez2.util.MulticastLockManager
import com.jalveno.iez2.util.NfcUtils
import com.jalveno.iez2.util.StringUtils
import com.jalveno.iez2.util.SystemUtils
import com.jalveno.iez2.util.VibrateUtils
import com.jalveno.iez2.util.WifiUtils
import com.jalveno.iez2.widget.WidgetDataManager
import app.device.PreferenceStore as SPUtils
import com.ju.lib.datareportV2.api.LogReporter
import com.ju.loginfo.hitachi_iez.AppExitLogInfo
import com.ju.loginfo.hitachi_iez.AppLaunchLogInfo
import com.ju.loginfo.hitachi_iez.AppUpgradeLogInfo
import com.ju.loginfo.hitachi_iez.ClickLogInfo
import com.ju.loginfo.hitachi_iez.DeviceNetworkConfigLogInfo
import com.ju.loginfo.hitachi_iez.ExceptionLogInfo
import com.ju.loginfo.hitachi_iez.HitachiIezCommonLogInfo
import com.ju.loginfo.hitachi_iez.PageExitLogInfo
import com.ju.loginfo.hitachi_iez.PageViewLogInfo
import com.ju.loginfo.hitachi_iez.UserLoginLogInfo

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.security.MessageDigest

import kotlin.text.Charsets

/**
 * Holds the activity used as the Android context by most branches, and the channel created in
 * init. Setting a handler on a channel name replaces any handler already registered for that name
 * on the same messenger.
 */
class MyMethodChannel(     // 上下文, 初始化的时候必须传
    private var mainActivity: MainActivity,
    messenger: BinaryMessenger
) :
    MethodChannel.MethodCallHandler {
    //定义的MethodChannel的handler名称,与Flutter端的名称一致
    private val TAG = "MyMethodChannel"
    private val CHANNEL = "com.jalveno.iez2.channel"
    /**
     * Each string below is a method name that onMethodCall compares by equality with call.method,
     * so renaming a value breaks the matching Dart call. getNfcTag and openPage are used only for
     * outgoing calls in sendNfcTag and openPage.
     */
    private val isGPSEnabled = "isGPSEnabled"
    private val getNfcTag = "getNfcTag"
    private val isNfcAble = "isNfcAble"
    private val isNfcOpen = "isNfcOpen"
    private val connectTag = "connectTag"
    private val disconnectTag = "disconnectTag"
    private val transceive = "transceive"
    private val getWifiList = "getWifiList"
    private val connectWifi = "connectWifi"
    private val acquireMulticastLock = "acquireMulticastLock"
    private val releaseMulticastLock = "releaseMulticastLock"
    private val reloadWidgets = "reloadWidgets"
    private val widgetsShareStringSave = "widgetsShareStringSave"
    private val widgetsShareStringGet = "widgetsShareStringGet"
    private val getSchemePageName = "getSchemePageName"
    private val initBaiduMap = "initBaiduMap"
    private val openBrowser = "openBrowser"
    private val vibrate = "vibrate"
    private val openPage = "openPage"
    private val logReporterInit = "logReporterInit"
    private val logReporterAppLaunch = "logReporterAppLaunch"
    private val logReporterAppExit = "logReporterAppExit"
    private val logReporterAppUpgrade = "logReporterAppUpgrade"
    private val logReporterUserLogin = "logReporterUserLogin"
    private val logReporterPageView = "logReporterPageView"
    private val logReporterPageExit = "logReporterPageExit"
    private val logReporterClick = "logReporterClick"
    private val enableDebuggable = "enableDebuggable"
    private val logReporterException = "logReporterException"
    private val logReporterBind = "logReporterBind"
    private val simulateCrash = "simulateCrash"
    private val getAppStartTime = "getAppStartTime"
    private val logReporterCrash = "logReporterCrash"


    /**
     * Assigned once in init and kept so the outgoing methods can call into Dart on the same
     * channel that receives calls.
     */
    private var channel: MethodChannel

    /**
     * Kotlin runs property initializers and init blocks in textual order, so CHANNEL is already
     * set here. Moving this block above the CHANNEL declaration would pass a null name at runtime.
     */
    init {
        channel = MethodChannel(messenger, CHANNEL)
        channel.setMethodCallHandler(this)
    }

    /**
     * Flutter delivers these calls on the platform main thread. Every branch except transceive
     * replies synchronously, exactly once. Report failures come back as text starting with ✅ or ❌
     * through result.success, not through result.error, so Dart callers must inspect the string.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == isGPSEnabled) {
            result.success(GpsUtils.isGPSEnabled())
        } else if (call.method == isNfcAble) {
            result.success(NfcUtils.isNfcAble(mainActivity))
        } else if (call.method == isNfcOpen) {
            result.success(NfcUtils.isNfcOpen(mainActivity))
        } else if (call.method == connectTag) {
            NfcUtils.connectTag()
            result.success(null)
        } else if (call.method == disconnectTag) {
            NfcUtils.disconnectTag()
            result.success(null)
        } else if (call.method == transceive) {
            // The argument is cast straight to String, so a non-string argument throws
            // ClassCastException. The result is handed to NfcUtils, which is then responsible for
            // replying.
            val argument = call.arguments as String
            NfcUtils.transceive(argument, result)
        } else if (call.method == getWifiList) {
            result.success(WifiUtils.getWifiList(mainActivity))
        } else if (call.method == connectWifi) {
            // The argument is read but used only on Android 10 (API 29, Q) and above; there it
            // must be non-null because of the !!. On older devices nothing is attempted, yet the
            // same empty-string reply is sent, so Dart cannot tell from the reply whether a
            // connection was tried.
            val argument = call.arguments
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiUtils.connectWifi(mainActivity, argument!!)
            }
            result.success("")
        } else if (call.method == acquireMulticastLock) {
            // Forwards whatever acquireLock returns, while release always reports true regardless
            // of lock state.
            result.success(MulticastLockManager.acquireLock(mainActivity))
        } else if (call.method == releaseMulticastLock) {
            MulticastLockManager.releaseLock()
            result.success(true)
        } else if (call.method == reloadWidgets) {
            WidgetDataManager.reloadWidgets()
            result.success(null)
        } else if (call.method == widgetsShareStringSave) {
            // Expects a map with a non-null "key". A null or empty "value" deletes the key instead
            // of storing an empty string, e.g. {"key":"a","value":""} removes "a".
            val argument = call.arguments as Map<String, String>
            val key = argument["key"]
            val value = argument["value"]
            if (!StringUtils.isNullOrEmpty(value)) {
                SPUtils.putString(key!!, value!!)
            } else {
                SPUtils.remove(key!!)
            }
            result.success(null)
        } else if (call.method == widgetsShareStringGet) {
            val argument = call.arguments as String
            // The argument is the preference key itself, and the stored string, as SPUtils returns
            // it, is sent back unchanged.
            val string = SPUtils.getString(argument)
            result.success(string)
        } else if (call.method == getSchemePageName) {
            // 原生的深链获取，需要去调用原生的方法
            val string = SPUtils.getString("openPage")
            Log.d("走了原生桥方法", "获取的结果" + string)
            // Removing the key right after reading makes the value one-shot: a second call gets
            // whatever getString returns for a missing key.
            SPUtils.remove("openPage")
            result.success(string)
        } else if (call.method == initBaiduMap) {
            BaiduUtils.initBaiduMap()
            result.success(null)
        } else if (call.method == openBrowser) {
            val url = call.arguments as String
            SystemUtils.openBrowser(mainActivity, url)
            result.success(null)
        } else if (call.method == getAppStartTime) {
            // Sent as a String, so Dart must parse it if it needs a number.
            result.success(MyApplication.getAppStartTime().toString())
        } else if (call.method == logReporterInit) {
            // A missing or non-map argument gives null args, so customId becomes "" and
            // getCustomerid falls back to its fixed literal.
            val args = call.arguments as? Map<String, Any>
            val customId = args?.get("customid") as? String ?: ""
            // Captured once per init call and closed over by getSessionid, which ties the session
            // id to this moment.
            val initTime = System.currentTimeMillis()
            // The getters are evaluated whenever they are read, so eventtime changes between reads
            // while sessionid stays fixed at init time.
            val commonInfo = object : HitachiIezCommonLogInfo() {
                override fun getEventtime(): String = System.currentTimeMillis().toString()
                override fun getHomeid(): String = "-1"

                // Lint flags reads of ANDROID_ID as a hardware identifier. A null from Settings
                // becomes "".
                @SuppressLint("HardwareIds")
                override fun getMdeviceid(): String = Settings.Secure.getString(
                    mainActivity.contentResolver,
                    Settings.Secure.ANDROID_ID
                ) ?: ""

                // Returns "" when there is no active network or no capabilities. Wi-Fi is tested
                // before cellular, so a network reporting both transports yields "WIFI".
                // Transports other than Wi-Fi and cellular also yield "".
                override fun getNetwork(): String {
                    val cm = mainActivity
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val network =
                        cm.activeNetwork ?: return ""
                    val caps = cm.getNetworkCapabilities(network) ?: return ""
                    return when {
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                            val tm = mainActivity
                                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            try {
                                // Reading dataNetworkType can throw SecurityException when
                                // phone-state access is not granted, which is caught below. Types
                                // not listed, e.g. UMTS, fall to "CELLULAR".
                                when (tm.dataNetworkType) {
                                    TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                                    TelephonyManager.NETWORK_TYPE_NR -> "5G"
                                    TelephonyManager.NETWORK_TYPE_HSUPA,
                                    TelephonyManager.NETWORK_TYPE_HSPA,
                                    TelephonyManager.NETWORK_TYPE_HSDPA -> "3G"
                                    TelephonyManager.NETWORK_TYPE_GPRS,
                                    TelephonyManager.NETWORK_TYPE_EDGE -> "2G"
                                    else -> "CELLULAR"
                                }
                            } catch (_: SecurityException) { "CELLULAR" }
                        }
                        else -> ""
                    }
                }

                override fun getAppid(): String = "YOUR_APP_ID"
                override fun getApppackage(): String = mainActivity.packageName
                override fun getAppname(): String = "日立智家"
                override fun getBrand(): String = android.os.Build.BRAND
                // Recomputed on every read but stable between inits, because androidId, the
                // customer id and initTime do not change within one init.
                override fun getSessionid(): String {
                    val androidId = Settings.Secure.getString(
                        mainActivity.contentResolver, Settings.Secure.ANDROID_ID
                    ) ?: ""
                    // The init time is part of the input, so each init gives a new session id and
                    // every event after it the same one. If hashing fails, the raw concatenation is
                    // returned unhashed.
                    val raw = "$androidId${getCustomerid()}$initTime"
                    // MD5 of the raw id, laid out as a UUID-style string
                    return try {
                        val md5 = MessageDigest.getInstance("MD5")
                        val bytes = md5.digest(raw.toByteArray(Charsets.UTF_8))
                        // With %02x, the formatter treats a negative Byte as unsigned, so -1
                        // prints as ff and every byte gives two characters. The 16-byte digest is
                        // therefore 32 hex characters, which the substrings split into groups of
                        // 8, 4, 4, 4 and the remaining 12.
                        val hex = bytes.joinToString("") { "%02x".format(it) }
                        "${hex.substring(0,8)}-${hex.substring(8,12)}-" +
                        "${hex.substring(12,16)}-${hex.substring(16,20)}-${hex.substring(20)}"
                    } catch (_: Exception) { raw }
                }
                override fun getOs(): String = "Android"
                override fun getOsversion(): String = android.os.Build.VERSION.RELEASE
                // Because getSessionid includes this value, changing the fallback or the customid
                // argument changes the session id.
                override fun getCustomerid(): String =
                    if (customId.isNotEmpty()) customId else "5989126"
                override fun getDeviceMsg(): String = android.os.Build.MODEL
                override fun getDeviceId(): String = "-1"
            }
            // Reading commonInfo.appid and the other properties calls the overridden getters
            // again, so the summary shows live values. An exception from init or from any getter
            // switches the reply to the failure text, and it still goes back through
            // result.success.
            val msg = try {
                LogReporter.getInstance().init(mainActivity.application, commonInfo)
                "✅ init 成功\n\n" +
                "appid: ${commonInfo.appid}\n" +
                "apppackage: ${commonInfo.apppackage}\n" +
                "appname: ${commonInfo.appname}\n" +
                "brand: ${commonInfo.brand}\n" +
                "os: ${commonInfo.os}\n" +
                "osversion: ${commonInfo.osversion}\n" +
                "deviceMsg: ${commonInfo.deviceMsg}\n" +
                "deviceId: ${commonInfo.deviceId}\n" +
                "mdeviceid: ${commonInfo.mdeviceid}\n" +
                "customerid: ${commonInfo.customerid}"
            } catch (e: Exception) { "❌ init 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == logReporterAppLaunch) {
            // Missing or non-string values default to "". The advertising id is fixed at "-1", and
            // the ANDROID_ID is sent in the oaid field.
            val args = call.arguments as? Map<String, Any>
            val duration = args?.get("duration") as? String ?: ""
            val launchInfo = AppLaunchLogInfo.Builder()
                .duration(duration)
                .idfa("-1")
                .oaid(Settings.Secure.getString(
                    mainActivity.contentResolver,
                    Settings.Secure.ANDROID_ID) ?: "")
                .eventparams("")
                .build()
            val msg = try {
                LogReporter.getInstance().report(launchInfo)
                "✅ AppLaunch report 成功\n\nduration: ${duration}ms"
            } catch (e: Exception) { "❌ AppLaunch report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == enableDebuggable) {
            // Uses reflection to set a static boolean in the reporting library; set(null, …) works
            // only for a static field. If the class or field name is absent, or access is refused,
            // the exception is caught and returned as text.
            val msg = try {
                val cls = Class.forName("com.ju.lib.datareportV2.utils.LogReportUtils")
                val field = cls.getDeclaredField("sIsDebuggable").apply {
                    isAccessible = true
                }
                field.set(null, true)
                "✅ enableDebuggable 成功\n\nclass: com.ju.lib.datareportV2.utils.LogReportUtils\nfield: sIsDebuggable = true"
            } catch (e: Exception) {
                "❌ enableDebuggable 失败\n${e.message}"
            }
            result.success(msg)
        } else if (call.method == logReporterException) {
            // Unlike the other report branches, the defaults here are not all empty: exceptiontype
            // defaults to "crash" and ispname to "-1". exceptiontime is stamped when this call
            // runs, not when the error happened.
            val args = call.arguments as? Map<String, Any>
            val crashReason = args?.get("crashreason") as? String ?: ""
            val exceptionLog = args?.get("exceptionlog") as? String ?: ""
            val exceptionType = args?.get("exceptiontype") as? String ?: "crash"
            val ispName = args?.get("ispname") as? String ?: "-1"
            val exceptionInfo = ExceptionLogInfo.Builder()
                .crashreason(crashReason)
                .exceptionlog(exceptionLog)
                .exceptiontime(System.currentTimeMillis().toString())
                .exceptiontype(exceptionType)
                .ispname(ispName)
                .build()
            val msg = try {
                LogReporter.getInstance().report(exceptionInfo)
                "✅ Exception report 成功"
            } catch (e: Exception) { "❌ Exception report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == logReporterAppExit) {
            val args = call.arguments as? Map<String, Any>
            val duration = args?.get("duration") as? String ?: ""
            // Only the duration string is sent. It is echoed in the reply with an "ms" suffix, but
            // no unit is checked.
            val exitInfo = AppExitLogInfo.Builder().duration(duration).build()
            val msg = try {
                LogReporter.getInstance().report(exitInfo)
                "✅ AppExit report 成功\n\nduration: ${duration}ms"
            } catch (e: Exception) { "❌ AppExit report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == logReporterAppUpgrade) {
            val args = call.arguments as? Map<String, Any>
            // All four fields default to "" when absent or not strings.
            val upgradeInfo = AppUpgradeLogInfo.Builder()
                .eventresult(args?.get("eventresult") as? String ?: "")
                .eventstep(args?.get("eventstep") as? String ?: "")
                .nextversion(args?.get("nextversion") as? String ?: "")
                .opertype(args?.get("opertype") as? String ?: "")
                .build()
            val msg = try {
                LogReporter.getInstance().report(upgradeInfo)
                "✅ AppUpgrade report 成功"
            } catch (e: Exception) { "❌ AppUpgrade report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == logReporterUserLogin) {
            val args = call.arguments as? Map<String, Any>
            // Same defaulting as the other reports: each missing or non-string value becomes "".
            val loginInfo = UserLoginLogInfo.Builder()
                .eventresult(args?.get("eventresult") as? String ?: "")
                .loginmethod(args?.get("loginmethod") as? String ?: "")
                .sid(args?.get("sid") as? String ?: "")
                .errormsg(args?.get("errormsg") as? String ?: "")
                .ispname(args?.get("ispname") as? String ?: "")
                .build()
            val msg = try {
                LogReporter.getInstance().report(loginInfo)
                "✅ UserLogin report 成功"
            } catch (e: Exception) { "❌ UserLogin report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == logReporterPageView) {
            val args = call.arguments as? Map<String, Any>
            // isfirst and duration default to "0" instead of "", and both are passed as strings.
            val pageViewInfo = PageViewLogInfo.Builder()
                .pagetype(args?.get("pagetype") as? String ?: "")
                .curpageid(args?.get("curpageid") as? String ?: "")
                .curpagename(args?.get("curpagename") as? String ?: "")
                .isfirst(args?.get("isfirst") as? String ?: "0")
                .pagereferrer(args?.get("pagereferrer") as? String ?: "")
                .duration(args?.get("duration") as? String ?: "0")
                .build()
            val msg = try {
                LogReporter.getInstance().report(pageViewInfo)
                "✅ PageView report 成功"
            } catch (e: Exception) { "❌ PageView report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == logReporterPageExit) {
            val args = call.arguments as? Map<String, Any>
            // Mirrors the page-view fields except pagereferrer, with the same "0" defaults for
            // duration and isfirst.
            val pageExitInfo = PageExitLogInfo.Builder()
                .pagetype(args?.get("pagetype") as? String ?: "")
                .curpageid(args?.get("curpageid") as? String ?: "")
                .curpagename(args?.get("curpagename") as? String ?: "")
                .duration(args?.get("duration") as? String ?: "0")
                .isfirst(args?.get("isfirst") as? String ?: "0")
                .build()
            val msg = try {
                LogReporter.getInstance().report(pageExitInfo)
                "✅ PageExit report 成功"
            } catch (e: Exception) { "❌ PageExit report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == logReporterClick) {
            val args = call.arguments as? Map<String, Any>
            // Every one of the fourteen fields is read as a string and defaults to "".
            val clickInfo = ClickLogInfo.Builder()
                .objectid(args?.get("objectid") as? String ?: "")
                .objectname(args?.get("objectname") as? String ?: "")
                .groupid(args?.get("groupid") as? String ?: "")
                .groupname(args?.get("groupname") as? String ?: "")
                .curpageid(args?.get("curpageid") as? String ?: "")
                .curpagename(args?.get("curpagename") as? String ?: "")
                .pagetype(args?.get("pagetype") as? String ?: "")
                .eventparams(args?.get("eventparams") as? String ?: "")
                .eventresult(args?.get("eventresult") as? String ?: "")
                .objecttype(args?.get("objecttype") as? String ?: "")
                .pagereferrer(args?.get("pagereferrer") as? String ?: "")
                .pagereferrertitle(args?.get("pagereferrertitle") as? String ?: "")
                .sid(args?.get("sid") as? String ?: "")
                .categorycode(args?.get("categorycode") as? String ?: "")
                .build()
            val msg = try {
                LogReporter.getInstance().report(clickInfo)
                "✅ Click report 成功"
            } catch (e: Exception) { "❌ Click report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == logReporterBind) {
            val args = call.arguments as? Map<String, Any>
            // Read once and used for both eventresult and userresult, so the two always match.
            // wifirssi, oip, mix, wifitype and configtype are fixed values and do not come from
            // Dart.
            val eventResult = args?.get("eventresult") as? String ?: ""
            val bindInfo = DeviceNetworkConfigLogInfo.Builder()
                .deviceid(args?.get("deviceid") as? String ?: "")
                .routerssid(args?.get("routerssid") as? String ?: "")
                .bssid(args?.get("bssid") as? String ?: "")
                .blerssi(args?.get("blerssi") as? String ?: "")
                .eventresult(eventResult)
                .errormsg(args?.get("errormsg") as? String ?: "")
                .duration(args?.get("duration") as? String ?: "")
                .wifirssi("")
                .oip("")
                .mix("0")
                .stepdetail(args?.get("stepdetail") as? String ?: "")
                .userstepdetail(args?.get("userstepdetail") as? String ?: "")
                .userresult(eventResult)
                .wifitype(1)
                .configtype(2)
                .build()
            val msg = try {
                LogReporter.getInstance().report(bindInfo)
                "✅ DeviceNetworkConfig report 成功"
            } catch (e: Exception) { "❌ DeviceNetworkConfig report 失败\n${e.message}" }
            result.success(msg)
        } else if (call.method == simulateCrash) {
            // The reply goes out first so Dart receives the message. The exception is thrown from
            // a runnable posted to the main looper 300 ms later, outside this handler's dispatch,
            // and nothing here catches it.
            result.success("崩溃已触发，App 即将闪退，重启后自动上报")
            Handler(Looper.getMainLooper()).postDelayed({
                throw RuntimeException("模拟崩溃测试: 手动触发 RuntimeException")
            }, 300)
        } else if (call.method == logReporterCrash) {
            // Delegates to the application instance and reports success text whenever that call
            // returns without throwing.
            MyApplication.getInstance().logReporterCrash()
            result.success("✅ logReporterCrash 成功")
        } else if (call.method == vibrate) {
            // Passes the fixed value 200 to the helper and always replies true.
            VibrateUtils.vibrate(mainActivity,200)
            result.success(true)
        } else {
            // Reaches Dart as a missing-implementation error for any name not matched above,
            // including getNfcTag and openPage, which are outgoing only.
            result.notImplemented()
        }
    }

    /**
     * Sends the tag string to Dart under the getNfcTag name. No result callback is given, so
     * Dart's reply or failure is ignored. Flutter expects invokeMethod to be called on the main
     * thread.
     */
    fun sendNfcTag(tag: String) {
        channel.invokeMethod(getNfcTag, tag)
    }

    /**
     * Notifies Dart with no arguments and no result callback. The Kotlin property and this
     * function share the name openPage, and inside the body the name refers to the string field.
     */
    fun openPage() {
        channel.invokeMethod(openPage, null)
    }
}
