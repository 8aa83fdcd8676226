/*
 * Keeps the shared state behind the home-screen widgets and drives their refreshes. The presence
 * flags, the home name, the box code, the scene index and the scene list are read from and written
 * to PreferenceStore on every property access, so they survive process restarts, while the sensor
 * and device-count fields live only in memory. Widget providers register themselves and set their
 * presence flags. refreshWidgets then asks HttpService for the home list. refreshByAction
 * broadcasts a refresh action to the app's own package and, on devices where isEmuiDevice is true,
 * also calls the registered widget object directly. launchPage turns a tap into an openPage extra
 * on the app's launch intent.
 */
package app.state

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import app.device.DebugLog
import app.device.PreferenceStore
import com.jalveno.iez2.MyApplication
import com.jalveno.iez2.http.HttpService
import com.jalveno.iez2.widget.device_control.DeviceControlWidget
import com.jalveno.iez2.widget.environment.EnvironmentWidget
import com.jalveno.iez2.widget.scene.SceneWidget
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalveno.iez2.widget.enum_.RequestEnum as ApiPath
import com.jalveno.iez2.widget.scene.SceneModel as SceneInfo
import java.io.FileNotFoundException
import java.io.IOException

object WidgetState {

    /**
     * The scene page and scene refresh strings must stay identical to SceneWidget.ACTION_TO_PAGE
     * and SceneWidget.ACTION_REFRESH, because the widget sends one back into launchPage and
     * receives the other from sendBroadcastAction; a mismatch sends taps down other branches and
     * leaves refreshes unheard.
     */
    private const val ACTION_TO_PAGE_SCENE = "com.jalveno.iez2_action_to_page_scene"
    private const val ACTION_TO_PAGE_DEVICE_CONTROL = "com.jalveno.iez2_action_to_page_device_control"
    private const val ACTION_REFRESH_SCENE = "com.jalveno.iez2_action_refresh_scene"
    private const val ACTION_REFRESH_ENVIRONMENT = "com.jalveno.iez2_action_refresh_environment"
    private const val ACTION_REFRESH_DEVICE_CONTROL = "com.jalveno.iez2_action_refresh_device_control"

    /**
     * These are set only through the setters below and read by refreshByAction; reading one that
     * was never set throws UninitializedPropertyAccessException, which the catch there swallows.
     */
    private lateinit var sceneWidget: SceneWidget
    private lateinit var environmentWidget: EnvironmentWidget
    private lateinit var deviceControlWidget: DeviceControlWidget

    /**
     * Passing null to any of these setters throws NullPointerException from the non-null
     * assertion, before the field changes.
     */
    fun setSceneWidget(widget: SceneWidget?) {
        sceneWidget = widget!!
    }

    fun setEnvironmentWidget(widget: EnvironmentWidget?) {
        environmentWidget = widget!!
    }

    fun setDeviceControlWidget(widget: DeviceControlWidget?) {
        deviceControlWidget = widget!!
    }

    /**
     * Reaches the hidden SystemProperties.get(String) by reflection and returns true only when the
     * named build property is a non-empty string. A missing class or method, a failed invoke or a
     * failed cast all land in the catch and yield false. The check is repeated on every call,
     * including every widget redraw.
     */
    fun isEmuiDevice(): Boolean {
        return try {
            val sysClass = Class.forName("android.os.SystemProperties")
            val getMethod = sysClass.getMethod("get", String::class.java)
            !TextUtils.isEmpty(getMethod.invoke(null, "ro.build.version.emui") as String)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Goes through refreshWidgets, so whether any widget is placed is checked when the delay
     * fires, not when it was scheduled.
     */
    private fun refreshAfterDelay() {
        WidgetState.refreshWidgets();
    }

    //5秒后主动请求小组件
    fun scheduleRefresh() {
        // The no-argument Handler binds to the calling thread's Looper, so the caller needs one,
        // such as the main thread.
        Handler().postDelayed({ refreshAfterDelay() }, 5000);
    }

    fun refreshWidgets() {
        DebugLog.d("开始刷新小组件");
        // Nothing is fetched while no widget of any kind is recorded as placed.
        if (!hasSceneWidget && !hasEnvironmentWidget && !hasDeviceControlWidget) return
        HttpService.getHomeList(HttpService.CallBackResult(ApiPath.getHomeList))
    }

    // 清除家庭状态后刷新已添加的小组件
    fun resetHomeAndRefresh() {
        // Cleared before the refreshes so that each redraw already reads hasHome as false;
        // SceneWidget then shows its no-home text.
        hasHome = false
        if (hasSceneWidget) {
            refreshByAction(ACTION_REFRESH_SCENE)
        }
        if (hasEnvironmentWidget) {
            refreshByAction(ACTION_REFRESH_ENVIRONMENT)
        }
        if (hasDeviceControlWidget) {
            refreshByAction(ACTION_REFRESH_DEVICE_CONTROL)
        }
    }

    fun launchPage(context: Context, action: String) {

        // Defaults to setWidget and is overridden below. Example: hasHome true, the scene page
        // action and hasScene false leave setWidget. With hasHome true, any other action apart
        // from the device-control page, hasAirDevice true and boxCode ABC, the result is
        // airBoxDetail:ABC.
        var openPage = "setWidget"

        if (!hasHome || action == ACTION_TO_PAGE_DEVICE_CONTROL) {  //没有家或控制小组件，跳首页
            openPage = "goHome"
        } else if (action == ACTION_TO_PAGE_SCENE) { //跳场景
            if (hasScene) openPage = "sceneControl"
        } else if (hasAirDevice) {  //跳店内机详情
            openPage = "airBoxDetail:$boxCode"
        }

        DebugLog.d("要跳转的page：$openPage");
        // If the package has no launch intent, nothing is started and the tap is dropped.
        val launchIntent =
            context.packageManager.getLaunchIntentForPackage("com.jalveno.iez2")
        if (launchIntent != null) {

            launchIntent.putExtra("openPage", openPage) //openPage是自定义的意图传值，这是需要跳转的页面标识

            context.startActivity(launchIntent)
        }
    }

    /**
     * Held only in memory, so after a process restart they are back to "--" or 0, unlike the
     * preference-backed properties that follow.
     */
    var humidity = "--"
    var pm25 = "--"
    var co2 = "--"
    var ch2o = "--"
    var voc = "--"
    var pm25Level = 0
    var co2Level = 0
    var ch2oLevel = 0
    var vocLevel = 0
    var allDevicesOnline = false
    var hasControlDevice = false
    var allDevicesOffline = false
    var allDevicesOff = false
    var deviceNum = 0
    var deviceOnlineNum = 0
    var deviceOpenNum = 0
    var temperature = "--"
    var hasSceneWidget: Boolean
        get() {
            return PreferenceStore.getBoolean("key_haveSceneWidget")
        }
        set(hasSceneWidget) {
            PreferenceStore.putBoolean("key_haveSceneWidget", hasSceneWidget)
        }

    var hasEnvironmentWidget: Boolean
        get() {
            return PreferenceStore.getBoolean("key_haveEnvironmentWidget")
        }
        set(hasEnvironmentWidget) {
            PreferenceStore.putBoolean("key_haveEnvironmentWidget", hasEnvironmentWidget)
        }

    var hasDeviceControlWidget: Boolean
        get() {
            return PreferenceStore.getBoolean("key_haveDeviceControlWidget")
        }
        set(hasDeviceControlWidget) {
            PreferenceStore.putBoolean("key_haveDeviceControlWidget", hasDeviceControlWidget)
        }

    var pendingOneKeyClose = false

    var hasHome: Boolean
        get() {
            return PreferenceStore.getBoolean("key_haveHome")
        }
        set(haveHome) {
            PreferenceStore.putBoolean("key_haveHome", haveHome)
        }

    /**
     * Falls back to the built-in default name whenever the store returns null for the key.
     */
    var homeName: String
        get() {
            val defaultHomeName = "默认家庭名称"
            return PreferenceStore.getString("key_homeName") ?: defaultHomeName
        }
        set(name) {
            PreferenceStore.putString("key_homeName", name)
        }

    var hasScene: Boolean
        get() {
            return PreferenceStore.getBoolean("key_haveScene")
        }
        set(haveScene) {
            PreferenceStore.putBoolean("key_haveScene", haveScene)
        }

    /**
     * Zero-based index into sceneList; SceneWidget writes 0 to 3 for its four cards.
     */
    var controlSceneIndex: Int
        get() {
            return PreferenceStore.getInt("key_controlSceneIndex")
        }
        set(controlSceneIndex) {
            PreferenceStore.putInt("key_controlSceneIndex", controlSceneIndex)
        }


    var hasAirDevice: Boolean
        get() {
            return PreferenceStore.getBoolean("key_haveAirDevice")
        }
        set(haveAirDevice) {
            PreferenceStore.putBoolean("key_haveAirDevice", haveAirDevice)
        }

    var boxCode: String
        get() {
            return PreferenceStore.getString("key_boxCode") ?: ""
        }
        set(boxCode) {
            PreferenceStore.putString("key_boxCode", boxCode)
        }


    var airDeviceOnline: Boolean
        get() {
            return PreferenceStore.getBoolean("key_ifAirDeviceOnLine")
        }
        set(ifAirDeviceOnLine) {
            PreferenceStore.putBoolean("key_ifAirDeviceOnLine", ifAirDeviceOnLine)
        }

    /**
     * Parsed from JSON with a fresh Gson on every read, so each sceneList access in SceneWidget
     * deserializes the stored list again. With no stored value, the "[]" fallback yields an empty
     * list.
     */
    val sceneList: List<SceneInfo>
        get() {
            val raw = PreferenceStore.getString("key_sceneList") ?: "[]"
            val type = object : TypeToken<List<SceneInfo>>() {}.type
            return Gson().fromJson(raw, type)
        }

    /**
     * Replaces the whole stored list, so the next sceneList read returns exactly these entries.
     */
    fun setSceneList(sceneModels: ArrayList<SceneInfo>) {
        val str = Gson().toJson(sceneModels)!!
        PreferenceStore.putString("key_sceneList", str)
    }


    /**
     * Always broadcasts first. The direct update runs only where isEmuiDevice is true and only for
     * the three refresh actions, so any other action is only broadcast. Each direct call uses the
     * object last passed to the matching setter.
     */
    fun refreshByAction(action: String) {
        sendBroadcastAction(action)
        if (isEmuiDevice()) {
            try {
                when (action) {
                    ACTION_REFRESH_SCENE -> {
                        sceneWidget.updateAll(
                            MyApplication.getInstance()
                        )
                    }
                    ACTION_REFRESH_ENVIRONMENT -> {
                        environmentWidget.updateAllWidgets(
                            MyApplication.getInstance()
                        )
                    }
                    ACTION_REFRESH_DEVICE_CONTROL -> {
                        deviceControlWidget.updateAllWidgets(
                            MyApplication.getInstance()
                        )
                    }
                }
            } catch (e: Exception) {
                DebugLog.d("走了鸿蒙catch");
            }
        }
    }

    // 发送广播
    private fun sendBroadcastAction(action: String) {
        // str stays null when the send succeeds, so only the fixed message in the finally block is
        // logged. On failure the exception text is logged too, and the exception never reaches
        // refreshByAction.
        var str: String? = null
        try {
            val intent = Intent().apply {
                setAction(action)
                setPackage("com.jalveno.iez2") //发送隐式广播的时候必须加入这行代码
            }
            MyApplication.getInstance().sendBroadcast(intent)
        } catch (e: FileNotFoundException) {
            str = "异常的值1" + e.message
        } catch (e: IOException) {
            str = "异常的值2" + e.message
        } catch (e: Exception) {
            str = "异常的值3" + e.message
        } finally {
            if (str != null) {
                DebugLog.d(str);
            }
            DebugLog.d("异常的值4");
        }
    }

}
