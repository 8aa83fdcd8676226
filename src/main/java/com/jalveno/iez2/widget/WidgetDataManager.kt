/*
 * Acts as the shared state and control point for the home-screen widgets. It keeps flags, the home
 * name, the scene list and the box code in the preference store, and it holds environment and
 * device readings only in memory. reloadWidgets asks for the home list only when at least one
 * widget flag is set. updateWidget broadcasts an action and, when isHarmonyOS is true, also calls
 * the widget instance registered through a set*Widget method. jumpPage turns an action and the
 * stored flags into a page string and sends it in the app's launch intent.
 */
package com.jalveno.iez2.widget

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import com.google.gson.Gson
import com.jalveno.iez2.MyApplication
import com.jalveno.iez2.http.HttpService
import com.jalveno.iez2.util.LogUtils
import app.device.PreferenceStore as SPUtils
import com.jalveno.iez2.widget.WidgetConstant.ACTION_DEVICE_TO_PAGE
import com.jalveno.iez2.widget.WidgetConstant.ACTION_REFRESH_DEVICE_CONTROL
import com.jalveno.iez2.widget.WidgetConstant.ACTION_REFRESH_ENVIRONMENT
import com.jalveno.iez2.widget.WidgetConstant.ACTION_REFRESH_SCENE
import com.jalveno.iez2.widget.WidgetConstant.ACTION_SCENE_TO_PAGE
import com.jalveno.iez2.widget.device_control.DeviceControlWidget
import com.jalveno.iez2.widget.enum_.RequestEnum
import com.jalveno.iez2.widget.environment.EnvironmentWidget
import com.jalveno.iez2.widget.scene.SceneModel
import com.jalveno.iez2.widget.scene.SceneWidget
import java.io.FileNotFoundException
import java.io.IOException

object WidgetDataManager {

    /**
     * Reading one of these before its setter has run throws UninitializedPropertyAccessException.
     * In updateWidget that exception is caught and logged.
     */
    private lateinit var sceneWidget: SceneWidget
    private lateinit var environmentWidget: EnvironmentWidget
    private lateinit var deviceControlWidget: DeviceControlWidget

    /**
     * 是否有智能手动启动的小组件存在
     */
    private const val haveSceneWidget = "key_haveSceneWidget"

    fun haveSceneWidget(): Boolean {
        return SPUtils.getBoolean(haveSceneWidget)
    }

    fun setHaveSceneWidget(have: Boolean) {
        SPUtils.putBoolean(haveSceneWidget, have)
    }

    /**
     * 智能手动启动widget初始化获取
     */
    fun setSceneWidget(ws: SceneWidget?) {
        // The !! throws a NullPointerException on null, so a null argument cannot clear the
        // reference.
        sceneWidget = ws!!
    }

    /**
     * 是否有家庭
     */
    private const val haveHome = "key_haveHome"

    fun haveHome(): Boolean {
        return SPUtils.getBoolean(haveHome)
    }

    fun setHaveHome(have: Boolean) {
        SPUtils.putBoolean(haveHome, have)
    }

    /**
     * 家庭名称
     */
    private const val homeName = "key_homeName"

    fun homeName(): String {
        // If no name is stored, the fixed default name is returned.
        return SPUtils.getString(homeName) ?: "默认家庭名称"
    }

    fun setHomeName(name: String) {
        SPUtils.putString(homeName, name)
    }

    /**
     * 是否有环境小组件存在
     */
    private const val haveEnvironmentWidget = "key_haveEnvironmentWidget"

    fun haveEnvironmentWidget(): Boolean {
        return SPUtils.getBoolean(haveEnvironmentWidget)
    }

    fun setHaveEnvironmentWidget(have: Boolean) {
        SPUtils.putBoolean(haveEnvironmentWidget, have)
    }

    /**
     * 环境widget初始化获取
     */
    fun setEnvironmentWidget(ew: EnvironmentWidget?) {
        environmentWidget = ew!!
    }

    /**
     * 家庭是否含有场景数据
     */
    private const val haveScene = "key_haveScene"

    fun haveScene(): Boolean {
        return SPUtils.getBoolean(haveScene)
    }

    fun setHaveScene(have: Boolean) {
        SPUtils.putBoolean(haveScene, have)
    }

    /**
     * 场景列表 ArrayList<SceneModel>
     */
    private const val sceneList = "key_sceneList"

    fun sceneList(): List<SceneModel> {
        // A missing entry becomes "[]", which Gson turns into an empty list.
        val json = (SPUtils.getString(sceneList) ?: "[]")
        // The token subclass keeps the element type, which a plain List class would lose to
        // erasure.
        return Gson().fromJson(json, SceneListTypeToken().type)
    }

    /**
     * The whole list is written again as one JSON string, replacing the previous one.
     */
    fun setSceneList(sceneModels: ArrayList<SceneModel>) {
        val json = Gson().toJson(sceneModels)
        SPUtils.putString(sceneList, json)
    }

    /**
     * 当前控制的场景在列表中的索引
     */
    private const val controlSceneIndex = "key_controlSceneIndex"

    /**
     * The value is used as an index into sceneList(), but it is not checked against the list size
     * here or when it is saved.
     */
    fun controlSceneIndex(): Int {
        return SPUtils.getInt(controlSceneIndex)
    }

    //保存索引
    fun setControlSceneIndex(index: Int) {
        SPUtils.putInt(controlSceneIndex, index)
    }

    /**
     * 是否有 DeviceControlWidget 设备控制widget存在
     */
    private const val haveDeviceControlWidget = "key_haveDeviceControlWidget"

    fun haveDeviceControlWidget(): Boolean {
        return SPUtils.getBoolean(haveDeviceControlWidget)
    }

    fun setHaveDeviceControlWidget(have: Boolean) {
        SPUtils.putBoolean(haveDeviceControlWidget, have)
    }

    /**
     * DeviceControlWidget 设备控制widget初始化获取
     */
    fun setDeviceControlWidget(dw: DeviceControlWidget?) {
        deviceControlWidget = dw!!
    }

    /**
     * 是否有清新风设备
     */
    private const val haveAirDevice = "key_haveAirDevice"

    fun haveAirDevice(): Boolean = SPUtils.getBoolean(haveAirDevice)

    fun setHaveAirDevice(have: Boolean) {
        SPUtils.putBoolean(haveAirDevice, have)
    }

    /**
     * 新风详情页使用的设备编码
     */
    private const val keyBoxCode = "key_boxCode"

    /**
     * Returns an empty string when no box code is stored, so jumpPage would then build
     * "airBoxDetail:" with no code.
     */
    fun getBoxCode() = SPUtils.getString(keyBoxCode) ?: ""

    fun setBoxCode(boxCode: String) {
        SPUtils.putString(keyBoxCode, boxCode)
    }

    /**
     * 是否有在线的清新风设备
     */
    private const val ifAirDeviceOnLine = "key_ifAirDeviceOnLine"

    fun ifAirDeviceOnLine(): Boolean = SPUtils.getBoolean(ifAirDeviceOnLine)

    fun setAirDeviceOnLine(have: Boolean) {
        SPUtils.putBoolean(ifAirDeviceOnLine, have)
    }


    //环境数据，不做保存
    var temp = "--"
    /**
     * The "--" values are placeholders shown until real data is assigned; clearWidgetData sets
     * them back to "--".
     */
    var humi = "--"
    var pm = "--"
    var co2 = "--"
    var jq = "--"
    var tvoc = "--"

    //环境数据指数
    var pmLevel = 0
    /**
     * The levels start at 0, and clearWidgetData sets them back to 0.
     */
    var co2Level = 0
    var jqLevel = 0
    var tvocLevel = 0

    //设备控制数据，包括是否有设备，设备有无开/关/离线设备，数量
    var haveControlDevice = false //是否有设备
    var ifControlDeviceOffLine = false //是否有离线设备
    var ifControlDeviceOff = false //是否有关闭的设备
    var ifControlDeviceOnline = false //是否有开启的设备

    /**
     * These counts are held only in memory and are reset to 0 by clearWidgetData.
     */
    var deviceNum = 0
    var deviceOnLineNum = 0
    var deviceOpenNum = 0

    /**
     * 一键关闭场景按钮当前图标是否为一键关闭
     */
    var isOneKeyClose = false

    /**
     * 向小组件发送广播
     */
    fun sendBroadcast(action: String) {
        // Every failure is logged and never passed on to the caller. The finally block logs on
        // every call, even when nothing fails.
        try {
            val updateAction = Intent()
            updateAction.action = action
            // Limiting the intent to the app's own package keeps the broadcast inside the app.
            updateAction.setPackage("com.jalveno.iez2")
            MyApplication.getInstance().sendBroadcast(updateAction)
        } catch (ex: FileNotFoundException) {
            LogUtils.d("异常的值1" + ex.message)
        } catch (ex: IOException) {
            LogUtils.d("异常的值2" + ex.message)
        } catch (ex: Exception) {
            LogUtils.d("异常的值3" + ex.message)
        } finally {
            LogUtils.d("异常的值4")
        }

    }

    /**
     * 发送广播更新某个widget，鸿蒙系统下再直接刷新对应widget
     */
    fun updateWidget(action: String) {
        // The broadcast is always sent. The direct update below is extra and does not replace it.
        sendBroadcast(action)
        if (isHarmonyOS()) {
            try {
                when (action) {
                    // An action that matches none of the three branches does nothing more. For
                    // example, ACTION_REFRESH_SCENE calls sceneWidget.updateAll.
                    ACTION_REFRESH_SCENE -> sceneWidget.updateAll(MyApplication.getInstance())
                    ACTION_REFRESH_ENVIRONMENT -> environmentWidget.updateAllWidgets(MyApplication.getInstance())
                    ACTION_REFRESH_DEVICE_CONTROL -> deviceControlWidget.updateAllWidgets(MyApplication.getInstance())
                }
            } catch (e: Exception) {
                // This also catches a widget field that was never set, so the broadcast alone
                // stands.
                LogUtils.d("走了鸿蒙catch")
            }
        }
    }

    /**
     * 延时5秒后刷新小组件
     */
    fun updatePeriodMillis() {
        // A Handler built with no Looper argument uses the calling thread's Looper, so the calling
        // thread must have one. reloadWidgets runs 5000 ms later.
        Handler().postDelayed({
            reloadWidgets()
        }, 5000)
    }

    /**
     * 已有小组件时请求家庭列表，刷新小组件数据
     */
    fun reloadWidgets() {
        LogUtils.d("开始刷新小组件")
        // When no widget exists, the network request is skipped.
        if (haveSceneWidget() || haveEnvironmentWidget() || haveDeviceControlWidget()) {
            // The result comes back through a callback tagged RequestEnum.getHomeList.
            HttpService.getHomeList(HttpService.CallBackResult(RequestEnum.getHomeList))
        }
    }

    /**
     * 标记无家庭并刷新widget
     */
    fun noHome() {
        setHaveHome(false)
        // Only widgets whose presence flag is set are refreshed.
        if (haveSceneWidget()) updateWidget(ACTION_REFRESH_SCENE)
        if (haveEnvironmentWidget()) updateWidget(ACTION_REFRESH_ENVIRONMENT)
        if (haveDeviceControlWidget()) updateWidget(ACTION_REFRESH_DEVICE_CONTROL)
    }

    //删除所有小组件用户数据
    fun clearWidgetData() {
        // The widget-presence flags and the box code are not removed, so reloadWidgets still makes
        // its request after this runs.
        SPUtils.remove(haveHome)
        SPUtils.remove(homeName)
        SPUtils.remove(haveScene)
        SPUtils.remove(sceneList)
        SPUtils.remove(controlSceneIndex)
        SPUtils.remove(haveAirDevice)
        SPUtils.remove(ifAirDeviceOnLine)

        // These values match the ones set where the fields are declared.
        temp = "--"
        humi = "--"
        pm = "--"
        co2 = "--"
        jq = "--"
        tvoc = "--"

        pmLevel = 0
        co2Level = 0
        jqLevel = 0
        tvocLevel = 0

        haveControlDevice = false //是否有设备
        ifControlDeviceOffLine = false //是否有离线设备
        ifControlDeviceOff = false //是否有关闭的设备
        ifControlDeviceOnline = false //是否有开启的设备

        deviceNum = 0
        deviceOnLineNum = 0
        deviceOpenNum = 0
    }

    /**
     * 跳转页面
     */
    fun jumpPage(context: Context, action: String) {

        // Every branch below assigns a value, so this starting value never reaches the intent
        // unchanged.
        var openPage = "goHome"
        // Without a home, every action leads to "goHome". With a home, ACTION_SCENE_TO_PAGE and
        // haveScene() false give "setWidget". Any other action, with an air device and box code
        // "A1", gives "airBoxDetail:A1".
        if (!haveHome() || action == ACTION_DEVICE_TO_PAGE) {
            openPage = "goHome"
        } else {
            openPage = if (action == ACTION_SCENE_TO_PAGE) {
                if (haveScene()) "sceneControl" else "setWidget"
            } else {
                if (haveAirDevice()) "airBoxDetail:${getBoxCode()}" else "setWidget"
            }
        }
        LogUtils.d("要跳转的page：$openPage")
        // When the package has no launchable activity this is null, and nothing is started.
        val launcher = context.packageManager.getLaunchIntentForPackage("com.jalveno.iez2")
        if (launcher != null) {
            launcher.putExtra(WidgetConstant.OPEN_PAGE, openPage)
            context.startActivity(launcher)
        }
    }

    /**
     * Reads the hidden SystemProperties.get by reflection and returns true only if
     * "ro.build.version.emui" is non-empty. Any reflection failure is printed and gives false.
     */
    fun isHarmonyOS(): Boolean {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            return !TextUtils.isEmpty(get.invoke(null, "ro.build.version.emui") as String)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
