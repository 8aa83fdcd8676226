/*
 * Runs the network requests behind the widgets that are refreshed through WidgetState. Each public
 * method reads ids from PreferenceStore, builds a request map and runs one ApiServer call through
 * BaseHttp.loadHttp or loadHttpList on GlobalScope. Replies go to CallBackResult, whose onSuccess
 * picks a private result handler by its ApiPath value. That handler parses the loosely typed map,
 * updates WidgetState and often starts the next request, forming chains such as home list, then
 * devices, online checks, statuses and counts, or current box, then online check, then box
 * readings. A few requests pass success to a back lambda so the caller continues the chain, while
 * failures still reach onFailed; shared state lives in WidgetState and in the DeviceInfo objects
 * whose isOnline and isOn fields earlier steps fill and later steps read.
 */
package com.jalveno.iez2.http

import com.jalveno.iez2.util.LogUtils.d as err
import app.device.PreferenceStore
import app.device.ValueUtils
import com.jalveno.iez2.http.BaseHttp.loadHttp
import com.jalveno.iez2.http.BaseHttp.loadHttpList
import app.state.WidgetState
import com.jalveno.iez2.widget.WidgetConstant
import com.jalveno.iez2.widget.device_control.DeviceModel as DeviceInfo
import com.jalveno.iez2.widget.device_control.IuModel as DeviceChannel
import com.jalveno.iez2.widget.enum_.RequestEnum as ApiPath
import com.jalveno.iez2.widget.scene.SceneModel as SceneInfo
import kotlinx.coroutines.GlobalScope

/**
 * Holds no fields of its own; all shared state lives in WidgetState, PreferenceStore and the
 * DeviceInfo lists handed between methods.
 */
object HttpService {

    /**
     * Builds one status request covering channels and xkqs, then in the reply lambda writes
     * isOnline and isOn back onto the same DeviceInfo objects and recounts through dealDeviceNum.
     * Devices are sorted into four lists by deviceType; a device whose type is in none of them is
     * left out of the request, but its channels are still matched against the reply. Every entry
     * is sent with timestamp 0.
     */
    private fun getDeviceStatus(dList: ArrayList<DeviceInfo>, xList: ArrayList<DeviceInfo>) {
        // 获取设备状态
        fun getList(dList: List<DeviceInfo>) = ArrayList<Map<String, Any>>().also { finalList ->
            dList.forEach { dInfo ->
                if (dInfo.channels.size > 0) {
                    // getList turns each device with at least one channel into {iezCode, iuIds},
                    // where iuIds holds one {iuId, timestamp 0} map per channel; devices with no
                    // channels are dropped. Example: a device with channels u1 and u2 becomes one
                    // entry listing both ids.
                    val iuList: ArrayList<Map<String, Any>> = ArrayList<Map<String, Any>>()
                    // The also block only fills iuList; iezMap gets its two keys after it.
                    val iezMap = HashMap<String, Any>().also {
                        dInfo.channels.forEach {
                            val iuMap = HashMap<String, Any>()
                            iuMap["iuId"] = it.iuId
                            iuMap["timestamp"] = 0
                            iuList.add(iuMap)
                        }
                    }
                    iezMap["iezCode"] = dInfo.iezCode
                    iezMap["iuIds"] = iuList
                    finalList.add(iezMap)
                }
            }
        }

        // getXkqList sends one {xkqCode, timestamp 0} per xkq, with no channel check.
        fun getXkqList(xList: List<DeviceInfo>) = ArrayList<Map<String, Any>>().also { finalList ->
            xList.forEach { dInfo ->
                val iuMap = HashMap<String, Any>()
                iuMap["xkqCode"] = dInfo.xkqCode
                iuMap["timestamp"] = 0
                finalList.add(iuMap)
            }
        }

        // From dList, types 1, 3, 5 and 7 go to iuIdList and types 6, A, B, E and G go to
        // iuIdListGjy. The let calls on the filters run unconditionally, so the type test alone
        // decides membership.
        val iuDevices = ArrayList<DeviceInfo>()
        dList.forEach {
            if (it.deviceType == "1" ||it.deviceType == "3" || it.deviceType == "5" || it.deviceType == "7") {
                iuDevices.add(it)
            }
        }
        val iuDevicesGjy = ArrayList<DeviceInfo>()
        dList.forEach {
            if (it.deviceType == "6" || it.deviceType == "A" || it.deviceType == "B" || it.deviceType == "E" || it.deviceType == "G") it.channels.let { _ ->
                iuDevicesGjy.add(it)
            }
        }
        // From xList, types 4, 8 and F go to xkqList and type C goes to xkqListGjy; an xkq of any
        // other type is not sent.
        val xkqDevices = ArrayList<DeviceInfo>()
        xList.forEach {
            if (it.deviceType == "4" || it.deviceType == "8" || it.deviceType == "F") it.xkqCode.let { _ ->
                xkqDevices.add(it)
            }
        }
        val xkqDevicesGjy = ArrayList<DeviceInfo>()
        xList.forEach {
            if (it.deviceType == "C") it.xkqCode.let { _ ->
                xkqDevicesGjy.add(it)
            }
        }
        HashMap<String, Any>().let {
            // The !! throws if no homeId is stored.
            val homeId = PreferenceStore.getString("homeId")!!
            it["homeId"] = homeId
            it["iuIdList"] = getList(iuDevices)
            it["iuIdListGjy"] = getList(iuDevicesGjy)
            it["xkqList"] = getXkqList(xkqDevices)
            it["xkqListGjy"] = getXkqList(xkqDevicesGjy)
            // The reply goes to this lambda and not to CallBackResult.onSuccess; the
            // CallBackResult serves only for its requestEnum and for onFailed, where a non-401
            // failure refreshes the device control widget without recounting.
            getDeviceStatusHttp(homeId, it, CallBackResult(ApiPath.getDeviceStatusHttp)) { data ->
                // 更新室内机状态
                val iuRespList = (data["list"] as? List<*>).orEmpty()
                // Each channel takes the first reply entry whose iuId equals its own; a channel
                // with no entry keeps its old isOnline and isOn.
                dList.forEach { dInfo ->
                    dInfo.channels.forEach { channel ->
                        val iuResp = iuRespList.find { resp ->
                            (resp as? Map<*, *>)?.get("iuId") == channel.iuId
                        } as? Map<*, *>
                        if (iuResp != null) {
                            // Online is judged per channel from the alarm fields by getIsIuOnline,
                            // and a channel counts as on only while it is online.
                            channel.isOnline = getIsIuOnline(dInfo, iuResp)
                            channel.isOn = channel.isOnline && (iuResp["iuStatus"] as? String) != "00" // 关机状态是00
                        }
                    }
                }
                // 更新xkq状态
                val xkqRespList = (data["xkqList"] as? List<*>).orEmpty()
                xList.forEach { xkq ->
                    val xkqResp = xkqRespList.find { resp ->
                        (resp as? Map<*, *>)?.get("xkqCode") == xkq.xkqCode
                    } as? Map<*, *>
                    if (xkqResp != null) {
                        // An xkq's online state is not read from this reply: it keeps what
                        // setXkqOnlineState gave it. It counts as on when online and the reply has
                        // any non-null xkqStatus, whatever that value is.
                        xkq.isOn = xkq.isOnline && xkqResp["xkqStatus"] != null
                    }
                }
                // Runs only after the reply has been applied, so the counts reflect this response.
                dealDeviceNum(dList, xList)
            }
        }
    }

    /**
     * flag picks the endpoint: true calls deviceControl, false calls qgDeviceControl.
     * getHomeAllSceneListResult passes true for scenes that have a sceneId. The reply body is
     * dropped, and onSuccess always gets an empty map.
     */
    fun deviceControl(flag: Boolean, param: HashMap<String, Any>, callback: CallBackResult) {
        if (flag) {
            GlobalScope.loadHttpList(block = {
                ApiServer.INSTANCE.deviceControl(param)
            }, success = {
                callback.onSuccess(HashMap())
            }, fail = { code, message ->
                callback.onFailed(code, message)
            })
        } else {
            GlobalScope.loadHttpList(block = {
                ApiServer.INSTANCE.qgDeviceControl(param)
            }, success = {
                callback.onSuccess(HashMap())
            }, fail = { code, message ->
                callback.onFailed(code, message)
            })
        }
    }

    /**
     * When the stored homeId is blank this calls WidgetState.resetHomeAndRefresh, sends nothing
     * and never calls the callback. The same guard opens the other homeId-based requests below.
     * Otherwise the whole reply map goes to the callback unparsed.
     */
    fun getAllScene(callback: CallBackResult) {
        val homeId = PreferenceStore.getString("homeId")
        if (ValueUtils.isBlank(homeId)) {
            WidgetState.resetHomeAndRefresh()
            return
        }
        GlobalScope.loadHttp(block = {
            ApiServer.INSTANCE.getAllSceneList(homeId)
        }, success = {
            callback.onSuccess(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }

    /**
     * Wraps the single boxCode in a one-item boxCodeList. No requestEnum is passed to loadHttp
     * here.
     */
    fun getBoxLatestStatus(boxCode: String, callback: CallBackResult) {
        val param = HashMap<String, Any>().also { param ->
            param["boxCodeList"] = ArrayList<Any>().also {
                it.add(HashMap<String, Any>().also {
                    it["boxCode"] = boxCode
                })
            }
        }
        GlobalScope.loadHttp(block = {
            ApiServer.INSTANCE.getBoxLatestStatus(param)
        }, success = {
            callback.onSuccess(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Sends the same one-item boxCodeList as getBoxLatestStatus, but reads the reply as a list and
     * reshapes its first entry into {online, iezCode}, which getBoxOnLineResult reads.
     */
    fun getBoxOnLine(boxCode: String, callback: CallBackResult) {
        val param = HashMap<String, Any>().also { param ->
            param["boxCodeList"] = ArrayList<Any>().also {
                it.add(HashMap<String, Any>().also {
                    it["boxCode"] = boxCode
                })
            }
        }
        GlobalScope.loadHttpList(callback.requestEnum, block = {
            ApiServer.INSTANCE.isBoxOnLine(param)
        }, success = { list ->
            // 只取第一条数据
            list.firstOrNull()?.let {
                // The !! calls throw if the first entry lacks isOnline or boxCode. An empty list
                // goes to onFailed.
                callback.onSuccess(HashMap<String, Any>().also { map ->
                    map["online"] = it["isOnline"]!!
                    map["iezCode"] = it["boxCode"]!!
                })
            } ?: callback.onFailed("-1", "空气盒子在线状态为空")
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Requires a stored homeId, which goes both as the first argument of getBoxDetail and into the
     * body, next to one {boxCode, timestamp 0} entry.
     */
    fun getBoxStatus(boxCode: String, callback: CallBackResult) {
        val homeId = PreferenceStore.getString("homeId")
        if (ValueUtils.isBlank(homeId)) {
            WidgetState.resetHomeAndRefresh()
            return
        }
        val param = HashMap<String, Any>().also { param ->
            param["homeId"] = homeId!!
            param["boxList"] = ArrayList<Any>().also {
                it.add(HashMap<String, Any>().also {
                    it["boxCode"] = boxCode
                    it["timestamp"] = 0
                })
            }
        }
        GlobalScope.loadHttp(block = {
            ApiServer.INSTANCE.getBoxDetail(homeId!!, param)
        }, success = {
            callback.onSuccess(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Fetches the home's default box; getCurrentHomeBoxResult then reads boxCode from the reply.
     */
    fun getCurrentHomeBox(callback: CallBackResult) {
        val homeId = PreferenceStore.getString("homeId")
        if (ValueUtils.isBlank(homeId)) {
            WidgetState.resetHomeAndRefresh()
            return
        }
        GlobalScope.loadHttp(block = {
            ApiServer.INSTANCE.getDefaultBox(homeId!!)
        }, success = {
            callback.onSuccess(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Success goes straight to back, so the chain continues in the caller's lambda; only failures
     * reach callback.
     */
    fun getDeviceStatusHttp(homeId: String, map: Map<String, Any>, callback: CallBackResult, back: (Map<String, Any>) -> Unit) {
        GlobalScope.loadHttp(callback.requestEnum, block = {
            ApiServer.INSTANCE.getDeviceStatus(homeId, map)
        }, success = {
            back(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Sends one {iezCode, deviceType} per device in ctrlList; the reply list goes to back, which
     * in getWidgetDevicesResult feeds setDeviceOnlineState.
     */
    fun getDevicesOnLine(deviceList: ArrayList<DeviceInfo>, callback: CallBackResult, back: (List<Map<String, Any>>) -> Unit) {
        val param = HashMap<String, Any>().also { param ->
            param["ctrlList"] = ArrayList<Any>().also { list ->
                deviceList.forEach {
                    list.add(HashMap<String, Any>().also { obj ->
                        obj["iezCode"] = it.iezCode
                        obj["deviceType"] = it.deviceType
                    })
                }
            }
        }
        GlobalScope.loadHttpList(callback.requestEnum, block = {
            ApiServer.INSTANCE.getDevicesOnLine(param)
        }, success = {
            back(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Guards on userId instead of homeId; getHomeListResult then settles which home is current.
     */
    fun getHomeList(callback: CallBackResult) {
        val userId = PreferenceStore.getString("userId")
        if (ValueUtils.isBlank(userId)) {
            WidgetState.resetHomeAndRefresh()
            return
        }
        GlobalScope.loadHttp(block = {
            ApiServer.INSTANCE.getHomeList(userId!!)
        }, success = {
            callback.onSuccess(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Loads the home detail that getWidgetDevicesResult parses into device and xkq lists.
     */
    fun getWidgetDevices(callback: CallBackResult) {
        val homeId = PreferenceStore.getString("homeId")
        if (ValueUtils.isBlank(homeId)) {
            WidgetState.resetHomeAndRefresh()
            return
        }
        GlobalScope.loadHttp(block = {
            ApiServer.INSTANCE.getHomeDeviceList(homeId!!)
        }, success = {
            callback.onSuccess(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * homeId is sent both as the first argument and as the only body field.
     */
    fun getWidgetScene(callback: CallBackResult) {
        val homeId = PreferenceStore.getString("homeId")
        if (ValueUtils.isBlank(homeId)) {
            WidgetState.resetHomeAndRefresh()
            return
        }
        GlobalScope.loadHttp(block = {
            ApiServer.INSTANCE.getSceneList(homeId!!, HashMap<String, Any>().also { it["homeId"] = homeId })
        }, success = {
            callback.onSuccess(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Works like getDevicesOnLine for xkqs, keyed by xkqCode inside xkqCtrlList; its reply feeds
     * setXkqOnlineState.
     */
    fun getXkqsOnLine(xkqList: ArrayList<DeviceInfo>, callback: CallBackResult, back: (List<Map<String, Any>>) -> Unit) {
        val param = HashMap<String, Any>().also { param ->
            param["xkqCtrlList"] = ArrayList<Any>().also { list ->
                xkqList.forEach {
                    list.add(HashMap<String, Any>().also { obj ->
                        obj["xkqCode"] = it.xkqCode
                        obj["deviceType"] = it.deviceType
                    })
                }
            }
        }
        GlobalScope.loadHttpList(callback.requestEnum, block = {
            ApiServer.INSTANCE.getXkqsOnLine(param)
        }, success = {
            back(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Logs in again from five stored values. If any of them is blank it logs them and calls
     * resetHomeAndRefresh instead of sending. onFailed calls this on a 401 from any other request,
     * and loginResult saves the new tokens.
     */
    fun login(callback: CallBackResult) {
        val param = HashMap<String, Any>()
        val loginTel = PreferenceStore.getString("loginTel")
        val registrationId = PreferenceStore.getString("registrationID")
        val lastLoginNum = PreferenceStore.getString("lastLoginNum")
        val loginType = PreferenceStore.getString("loginType")
        val refreshToken = PreferenceStore.getString("refreshToken")
        if (ValueUtils.anyBlank(loginTel, registrationId, lastLoginNum, loginType, refreshToken)) {
            // The log shows refreshToken itself only when it is null or empty; any other value is
            // masked as ***.
            val refreshTokenLog = if (refreshToken.isNullOrEmpty()) refreshToken else "***"
            err("不满足请求条件: phoneNo:$loginTel,jgRegId:$registrationId,version:$lastLoginNum,loginType:$loginType,refreshToken:$refreshTokenLog")
            WidgetState.resetHomeAndRefresh()
            return
        }
        param["phoneNo"] = loginTel!!
        param["jgRegId"] = registrationId!!
        param["version"] = lastLoginNum!!.toDouble().toInt()
        param["loginType"] = loginType!!
        param["refreshToken"] = refreshToken!!
        GlobalScope.loadHttp(block = {
            ApiServer.INSTANCE.login(param)
        }, success = {
            callback.onSuccess(it)
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Builds a close-all request only from devices and xkqs now marked online; offline ones are
     * left out. homeId is sent as an Int: a missing value becomes 0, and a non-numeric one makes
     * toInt throw. Success reaches WidgetState.scheduleRefresh through CallBackResult.
     */
    fun oneKeyClose(dList: ArrayList<DeviceInfo>, xList: ArrayList<DeviceInfo>) {
        val homeId = PreferenceStore.getString("homeId")
        oneKeyClose(HashMap<String, Any>().also { param ->
            param["homeId"] = homeId?.toInt() ?: 0
            param["ctrlType"] = "HA300"
            param["ctrlList"] = ArrayList<Any>().also { ctrlList ->
                dList.forEach { info ->
                    if (info.isOnline) ctrlList.add(HashMap<String, Any>().also { obj ->
                        obj["iezCode"] = info.iezCode
                        obj["deviceType"] = info.deviceType
                    })
                }
            }
            param["xkqCtrlList"] = ArrayList<Any>().also { ctrlList ->
                xList.forEach { info ->
                    if (info.isOnline) ctrlList.add(HashMap<String, Any>().also { obj ->
                        obj["xkqCode"] = info.xkqCode
                        obj["deviceType"] = info.deviceType
                        // xkq entries also carry xkqType, which device entries do not.
                        obj["xkqType"] = info.xkqType
                    })
                }
            }
        }, CallBackResult(ApiPath.oneKeyClose))
    }
    /**
     * Runs once online states are set. If at least one device or xkq is online, it either sends
     * the pending close-all or fetches statuses. Otherwise it marks everything offline and
     * refreshes without any status request.
     */
    internal fun getDeviceStatusAndOneKeyClose(dList: ArrayList<DeviceInfo>, xList: ArrayList<DeviceInfo>) {
        val dDeviceInfo: DeviceInfo? = dList.find { it.isOnline }
        val xDeviceInfo: DeviceInfo? = xList.find { it.isOnline }
        if (dDeviceInfo != null || xDeviceInfo != null) {
            // The flag is cleared before sending, so one pending request goes out once;
            // getDeviceStatus and dealDeviceNum are skipped on this path.
            if (WidgetState.pendingOneKeyClose) {
                WidgetState.pendingOneKeyClose = false
                oneKeyClose(dList, xList)
            } else {
                getDeviceStatus(dList, xList)
            }
        } else {
            // dealDeviceNum is not run here, so deviceNum and the other counts keep their earlier
            // values.
            WidgetState.allDevicesOffline = true
            WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_DEVICE_CONTROL)
        }
    }
    /**
     * The reply list is ignored and onSuccess gets an empty map; with ApiPath.oneKeyClose that
     * leads to scheduleRefresh.
     */
    fun oneKeyClose(map: HashMap<String, Any>, callback: CallBackResult) {
        GlobalScope.loadHttpList(block = {
            ApiServer.INSTANCE.oneKeyClose(map)
        }, success = {
            callback.onSuccess(HashMap())
        }, fail = { code, message ->
            callback.onFailed(code, message)
        })
    }
    /**
     * Counts channels plus xkqs. A channel counts as online only when both it and its device are
     * online, and as open only when it is also on. Example: 3 channels and 1 xkq, with 2 online
     * and 1 open, give total 4, online 2 and open 1. That sets allDevicesOffline, allDevicesOff
     * and allDevicesOnline all to false.
     */
    private fun dealDeviceNum(dList: ArrayList<DeviceInfo>, xList: ArrayList<DeviceInfo>) {
        var totalNum = 0           // 所有设备的数量
        var onlineNum = 0          // 在线设备的数量
        var openNum = 0            // 打开的设备数量
        dList.forEach {
            it.channels.forEach { child ->
                totalNum ++
                if (it.isOnline && child.isOnline) {
                    onlineNum ++
                    if (child.isOn) {
                        openNum ++
                    }
                }
            }
        }
        xList.forEach {
            totalNum ++
            if (it.isOnline) {
                onlineNum ++
                if (it.isOn) {
                    openNum ++
                }
            }
        }
        // With nothing to count, only hasControlDevice is cleared; the counts and flags keep their
        // earlier values.
        if (totalNum > 0) {
            WidgetState.hasControlDevice = true
            WidgetState.deviceNum = totalNum
            WidgetState.deviceOnlineNum = onlineNum
            WidgetState.deviceOpenNum = openNum
            // The flags form a chain. None online sets allDevicesOffline. Otherwise, none open sets
            // allDevicesOff. Otherwise, allDevicesOnline says whether all are online. Flags on
            // branches that are not reached keep their previous values.
            if (onlineNum == 0) {
                WidgetState.allDevicesOffline = true
            } else {
                WidgetState.allDevicesOffline = false
                if (openNum == 0) {
                    WidgetState.allDevicesOff = true
                    err("设备全部关机")
                } else {
                    WidgetState.allDevicesOff = false
                    val allOnline = (totalNum == onlineNum)
                    if (allOnline) {
                        WidgetState.allDevicesOnline = true
                    } else {
                        WidgetState.allDevicesOnline = false
                    }
                }
            }
        } else {
            WidgetState.hasControlDevice = false
        }
        // Refreshes the device control widget in every case, including when totalNum is 0.
        WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_DEVICE_CONTROL)
    }
    /**
     * Starts as online and lets the branch for the device's own type turn it off; types with no
     * branch, such as A, stay online. Types 1, 3, 5 and 7 read iu35Alarm as a string. Types 6, B,
     * E and G read alarm, which must be a Double or the cast throws.
     */
    private fun getIsIuOnline(deviceInfo: DeviceInfo, iuInfo: Map<*, *>): Boolean = deviceInfo.run {
        var isOnline = true
        // The four codes are compared exactly as received, with no hex conversion.
        if(deviceType == "1" || deviceType == "3" || deviceType == "5" || deviceType == "7") {
            val alarm = iuInfo["iu35Alarm"] as? String
            if (alarm == "60" || alarm == "61" || alarm == "64" || alarm == "65") {
                isOnline = false
            }
        }
        if(deviceType == "6") {
            val alarm = Math.floor(iuInfo["alarm"] as Double).toInt()
            val iuType = iuInfo["iuType"] as? String
            // 5D类型的报警码按十进制处理，其余按十六进制
            val errCode = if (iuType == "5D") {
                // For iuType 5D, alarm 60 stays "60" and marks the unit offline, while alarm 96
                // becomes "E96" and stays online. Other iuTypes use hex, so 96 gives "60", which
                // is offline.
                if ("$alarm" == "0" || "$alarm" == "60" || "$alarm" == "61" || "$alarm" == "64" || "$alarm" == "65") {
                    "$alarm"
                } else {
                    "E$alarm"
                }
            } else {
                // toHexString gives lowercase letters, which does not affect the four all-digit
                // codes compared below.
                Integer.toHexString(alarm)
            }
            isOnline = !(errCode == "60" || errCode == "61" || errCode == "64" || errCode == "65")
        }
        if(deviceType == "B") {
            val alarm = Math.floor(iuInfo["alarm"] as Double).toInt()
            // Zero maps to "0", the same result toHexString would give. Only "3", "12" and "21"
            // mean offline: alarm 18 is hex 12, so offline.
            val errCode = if (alarm != 0) {
                Integer.toHexString(alarm)
            } else {
                "0"
            }
            isOnline = !(errCode == "3" || errCode == "12" || errCode == "21")
        }
        if(deviceType == "E" || deviceType == "G") {
            val alarm = Math.floor(iuInfo["alarm"] as Double).toInt()
            val errCode = if (alarm != 0) {
                // Uppercased hex, so 96 gives "60" and 97 gives "61", and both mark the unit
                // offline.
                Integer.toHexString(alarm).uppercase()
            } else {
                "0"
            }
            isOnline = !(errCode == "60" || errCode == "61" || errCode == "64" || errCode == "65")
            val iuType = iuInfo["iuType"] as? String
            // tag groups the iuTypes: 2 for the E and F types listed, 1 for the D types, 0 for any
            // other. Only tag 2 matters below.
            val tag = when (iuType) {
                "0D" -> 1
                "1D" -> 1
                "1E" -> 2
                "2E" -> 2
                "2F" -> 2
                "4D" -> 1
                "4E" -> 2
                "5D" -> 1
                "6D" -> 1
                "7D" -> 1
                else -> 0
            }
            // Only tag 2 units whose flag is "0" are forced offline; tags 1 and 0 ignore the flag.
            val ctrlFlag = iuInfo["is_remote_control_avalable"] as? String
            if (ctrlFlag == "0" && tag == 2) {   // 不可远程控制时视为离线
                isOnline = false
            }
        }
        isOnline
    }
    /**
     * Copies the online Boolean from the first reply entry with the same iezCode. Devices absent
     * from the reply keep their value; an entry without a Boolean online fails the cast.
     */
    internal fun setDeviceOnlineState(deviceList: ArrayList<DeviceInfo>, onlineList: List<Map<String, Any>>) {
        deviceList.forEach { dInfo ->
            val onlineInfo = onlineList.find { dInfo.iezCode == it["iezCode"] }
            if (onlineInfo != null) {
                dInfo.isOnline = onlineInfo["online"] as Boolean
            }
        }
    }
    /**
     * Same rule as setDeviceOnlineState, matched by xkqCode.
     */
    internal fun setXkqOnlineState(xkqList: ArrayList<DeviceInfo>, onlineList: List<Map<String, Any>>) {
        xkqList.forEach { xInfo ->
            val onlineInfo = onlineList.find { xInfo.xkqCode == it["xkqCode"] }
            if (onlineInfo != null) {
                xInfo.isOnline = onlineInfo["online"] as Boolean
            }
        }
    }
    /**
     * Throws if data or homeList is missing. An empty list calls resetHomeAndRefresh. Otherwise it
     * keeps the stored home if that home is listed, or else takes the first, then starts a refresh
     * for each widget kind that WidgetState reports as present.
     */
    private fun getHomeListResult(data: Map<String, Any>?) {
        // 判断家庭数量，获取默认家庭 homeId
        val resultArray = data?.get("homeList") as List<Map<String, Any>>
        if(resultArray.size < 1) {
            WidgetState.resetHomeAndRefresh()
        } else {
            val lastHomeId = PreferenceStore.getString("homeId")
            resultArray.forEach {
                // Ids arrive as Double and go through ValueUtils.floorToString before being
                // compared with the stored string.
                val fHomeId = ValueUtils.floorToString(it["homeId"] as Double)
                if (fHomeId == lastHomeId) {
                    WidgetState.hasHome = true
                    WidgetState.homeName = it["homeName"] as String
                }
            }
            // Reached when the loop found no match and hasHome was not already true. The first
            // home then becomes current, and its id replaces the stored homeId that later requests
            // read.
            if (!WidgetState.hasHome) {
                val firstItem = resultArray[0]
                WidgetState.hasHome = true
                WidgetState.homeName = firstItem["homeName"] as String
                val fHomeId = ValueUtils.floorToString(firstItem["homeId"] as Double)
                PreferenceStore.putString("homeId",  fHomeId)
            }
            err("最终家庭名称" + WidgetState.homeName)
            if (WidgetState.hasSceneWidget) {
                err("存在场景小组件")
                // 刷新场景
                WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_SCENE)
                // The scene widget is refreshed first; the scene list reply then goes to
                // getHomeSceneListResult.
                getWidgetScene(CallBackResult(ApiPath.getHomeSceneList))

            }
            if (WidgetState.hasEnvironmentWidget) {
                err("存在空气盒子小组件")
                // 刷新空气盒子
                WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_ENVIRONMENT)
                getCurrentHomeBox(CallBackResult(ApiPath.getCurrentHomeBox))
            }
            if (WidgetState.hasDeviceControlWidget) {
                // 刷新家电集控
                err("存在设备一键控制小组件")
                // There is no refreshByAction here; the device widget is refreshed at the end of
                // the device chain.
                getWidgetDevices(CallBackResult(ApiPath.getWidgetDevices))
            }
        }
    }
    /**
     * Builds WidgetState's scene list from both arrays, with sceneList entries first and
     * qgSceneList entries after. sceneList must be present. qgSceneList may be null, which counts
     * as empty, but when present it must be an ArrayList. The scene widget is refreshed in every
     * outcome.
     */
    private fun getHomeSceneListResult(data: Map<String, Any>?) {
        val sceneList = data?.get("sceneList") as List<Map<String, Any>>
        // qgSceneList可能为null
        val qgSceneList =  (if(data["qgSceneList"] == null) {
            ArrayList<Any>()
        } else {
            data["qgSceneList"]
        }) as ArrayList<Map<String, Any>>
        if (sceneList.size < 1 && qgSceneList.size < 1) {
            WidgetState.hasScene = false
        } else {
            val tempList = ArrayList<SceneInfo>()
            sceneList.forEach {
                val sceneId = Math.floor(it["sceneId"] as Double).toInt()
                val sceneName = it["sceneName"] as String
                val type = it["type"] as String
                // Scenes from sceneList carry their id, floored from a Double, and an empty
                // iezCode.
                tempList.add(SceneInfo(sceneId, "", sceneName, type))
            }
            qgSceneList.forEach {
                val iezCode = it["iezCode"] as String
                val sceneName = it["sceneName"] as String
                val sceneType = it["sceneType"] as String
                // qgSceneList scenes pass null where sceneList scenes pass their id, and keep
                // iezCode and sceneType; getHomeAllSceneListResult branches on that sceneId being
                // null.
                tempList.add(SceneInfo(null, iezCode, sceneName, sceneType))
            }
            if (tempList.size > 0) {
                WidgetState.setSceneList(tempList)
                WidgetState.hasScene = true
            } else {
                WidgetState.hasScene = false
            }
        }
        WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_SCENE)
    }

    /**
     * The data is not read; success only logs and calls scheduleRefresh.
     */
    private fun deviceControlResult(data: Map<String, Any>) {
        err("执行场景成功")
        WidgetState.scheduleRefresh()
    }

    /**
     * boxCode must be a String in the reply or the cast throws. A non-blank code is saved and
     * checked for online state next; a blank one clears the box and refreshes the environment
     * widget.
     */
    private fun getCurrentHomeBoxResult(data: Map<String, Any>) {
        val boxCode = data["boxCode"] as String
        if (!ValueUtils.isBlank(boxCode)) {
            WidgetState.hasAirDevice = true
            WidgetState.boxCode = boxCode
            getBoxOnLine(boxCode, CallBackResult(ApiPath.getBoxOnLine))
        } else {
            WidgetState.hasAirDevice = false
            WidgetState.boxCode = ""
            WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_ENVIRONMENT)
        }
    }

    /**
     * Ignores the reply and goes on to the online check for the saved WidgetState.boxCode, the
     * same step onFailed takes for this request.
     */
    private fun getBoxLatestStatusResult(data: Map<String, Any>) {
        err("空气盒子获取最新状态成功，继续获取在线状态")
        val boxCode = WidgetState.boxCode
        if (boxCode.length > 0) {
            getBoxOnLine(boxCode, CallBackResult(ApiPath.getBoxOnLine))
        }
    }

    /**
     * Reads the map built by getBoxOnLine. Only an online box goes on to fetch its readings; an
     * offline one refreshes the environment widget at once.
     */
    private fun getBoxOnLineResult(data: Map<String, Any>) {
        val online = data["online"] as Boolean
        val iezCode = data["iezCode"] as String
        WidgetState.airDeviceOnline = online
        if (online) {
            getBoxStatus(iezCode, CallBackResult(ApiPath.getBoxStatus))
        } else {
            WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_ENVIRONMENT)
        }
    }

    /**
     * Only the first status entry is read. Each reading except ch2o is floored to an integer; ch2o
     * keeps its decimals. Each reading also gets a level from 1 to 3. An empty list changes
     * nothing but still refreshes.
     */
    private fun getBoxStatusResult(data: Map<String, Any>) {
        val boxStatusList = data["boxStatusList"] as List<*>
        err("结果a" + boxStatusList.size)
        if (boxStatusList.size > 0) {
            err("结果1")
            val boxStatus = boxStatusList[0] as Map<*, *>
            val temp = Math.floor(boxStatus["temp"] as Double).toInt()
            WidgetState.temperature = temp.toString()
            WidgetState.humidity = Math.floor(boxStatus["humi"] as Double).toInt().toString()
            val pm25 = Math.floor(boxStatus["pm25"] as Double).toInt()
            WidgetState.pm25 = pm25.toString()
            // pm25 below 36 is level 1 and above 75 is level 3, else level 2: 50 gives 2, 75 gives
            // 2 and 76 gives 3.
            if (pm25 < 36) {
                WidgetState.pm25Level = 1
            } else if (pm25 > 75) {
                WidgetState.pm25Level = 3
            } else {
                WidgetState.pm25Level = 2
            }
            val co2 = Math.floor(boxStatus["co2"] as Double).toInt()
            WidgetState.co2 = co2.toString()
            // co2 up to 800 is level 1 and 1200 or more is level 3: 1000 gives 2.
            if (co2 <= 800) {
                WidgetState.co2Level = 1
            } else if (co2 >= 1200) {
                WidgetState.co2Level = 3
            } else {
                WidgetState.co2Level = 2
            }
            val ch2o = boxStatus["ch2o"] as Double
            WidgetState.ch2o = ch2o.toString()
            // ch2o 0.05 gives level 1, 0.09 gives 2 and 0.1 gives 3.
            if (ch2o < 0.08) {
                WidgetState.ch2oLevel = 1
            } else if (ch2o >= 0.1) {
                WidgetState.ch2oLevel = 3
            } else {
                WidgetState.ch2oLevel = 2
            }
            val voc = Math.floor(boxStatus["voc"] as Double).toInt()
            WidgetState.voc = voc.toString()
            // voc 0 or 1 gives level 1, 2 gives 3 and 3 gives 2; any other value leaves vocLevel
            // as it was.
            when (voc) {
                0, 1 -> WidgetState.vocLevel = 1
                2 -> WidgetState.vocLevel = 3
                3 -> WidgetState.vocLevel = 2
            }
            err("结果2")
        }
        WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_ENVIRONMENT)
    }

    /**
     * Throws if data or user is missing. Values are stored with toString, so a missing key is
     * stored as the text "null". Tokens are saved before refreshWidgets runs.
     */
    private fun loginResult(data: Map<String, Any>?) {
        // 获取用户数据
        val userMap = data?.get("user") as Map<*, *>
        PreferenceStore.apply {
            putString("TOKEN", userMap["token"].toString())
            putString("refreshToken", userMap["refreshToken"].toString())
            putString("lastLoginNum", userMap["version"].toString())
        }
        // 存储在本地之后，再获取家庭数据
        WidgetState.refreshWidgets()
    }

    /**
     * 解析家庭下的设备列表并获取在线状态
     */
    private fun getWidgetDevicesResult(data: Map<String, Any>) {
        // homeDetail, deviceList, xkqList and matchDeviceList must all be present with these
        // types, or a cast throws.
        val home = data["homeDetail"]  as Map<String, Any>
        // 1.获取所有中控设备
        val deviceInfos = home["deviceList"] as List<Map<String, Any>>
        val xkqInfos = home["xkqList"] as List<Map<String, Any>>
        val dList = ArrayList<DeviceInfo>()
        val xList = ArrayList<DeviceInfo>()
        deviceInfos.forEach {
            val deviceType = it["type"] as String
            val iezCode = it["iezCode"] as String
            val iuInfos = it["iuList"] as List<Map<String, Any>>
            DeviceInfo(deviceType).apply {
                this.iezCode = iezCode
                iuInfos.forEach {
                    val iuId = it["iuId"] as String
                    // A missing matchIuId becomes 0; a present one must be a Double.
                    val matchIuId =  if (it["matchIuId"] != null) {
                        (it["matchIuId"] as Double).toInt()
                    } else {
                        0
                    }
                    channels.add(DeviceChannel(iuId, matchIuId))
                }
                dList.add(this)
            }
        }
        xkqInfos.forEach {
            val deviceType = it["type"] as String
            val xkqCode = it["xkqCode"] as String
            val xkqType = it["xkqType"] as String
            DeviceInfo(deviceType).apply {
                this.xkqCode = xkqCode
                this.xkqType = xkqType
                xList.add(this)
            }
        }
        (home["matchDeviceList"] as List<Map<String, Any>>).forEach {
            // For each matched unit, the first channel in dList that shares its matchIuId is set
            // aside. Then every channel and xkq named in matchInfo is removed, and the set-aside
            // channel is added back to its own device. Example: device A has a1 and B has b1, both
            // with matchIuId 5, and matchInfo names both. a1 is set aside, both are removed, and
            // a1 is appended to A, so only a1 remains.
            val ezIuInfos = it["iuList"] as List<Map<String, Any>>
            ezIuInfos .forEach {
                val matchIuId = (it["matchIuId"] as Double).toInt()
                val matchInfos = it["matchInfo"] as List<Map<String, Any>>
                // tempDeviceInfo is only a holder; the size check keeps the first match across all
                // devices.
                val tempDeviceInfo = DeviceInfo("")
                dList.forEach {device ->
                    device.channels.forEach {channel ->
                        if (channel.matchIuId == matchIuId && tempDeviceInfo.channels.size < 1) {
                            tempDeviceInfo.iezCode = device.iezCode
                            tempDeviceInfo.channels.add(channel)
                        }
                    }
                }
                matchInfos.forEach {
                    if (it["iezCode"] != null) {
                        val iezCode = it["iezCode"] as String
                        val iuId = it["iuId"] as String
                        dList.forEach {
                            if (iezCode == it.iezCode) {
                                it.channels.removeIf {
                                    it.iuId == iuId
                                }
                            }
                        }
                    }
                    if (it["xkqCode"] != null) {
                        val xkqCode = it["xkqCode"] as String
                        xList.removeIf {
                            it.xkqCode == xkqCode
                        }
                    }
                }
                // The kept channel goes to the end of its device's channel list, so its position
                // may change.
                if ( tempDeviceInfo.channels.size > 0) dList.forEach {
                    if (tempDeviceInfo.iezCode == it.iezCode) {
                        it.channels.add(tempDeviceInfo.channels[0])
                    }
                }
            }
        }
        err("获取家庭下设备dList" + dList)
        err("获取家庭下设备xList" + xList)
        // With devices, online states are fetched for them first and then, if there are any, for
        // xkqs; with only xkqs, just that second check runs. Both paths end in
        // getDeviceStatusAndOneKeyClose with the online flags set.
        if(dList.size > 0) {
            WidgetState.hasControlDevice = true
            // hasControlDevice is set before any online state is known; a non-401 failure in these
            // requests refreshes the device widget through onFailed.
            getDevicesOnLine(dList, CallBackResult(ApiPath.getDevicesOnLine)) { onlineList ->
                setDeviceOnlineState(dList, onlineList)
                if (xList.size > 0) {
                    // 获取xkq是否在线
                    getXkqsOnLine(xList, CallBackResult(ApiPath.getXkqsOnLine)) { xkqOnlineList ->
                        setXkqOnlineState(xList, xkqOnlineList)
                        getDeviceStatusAndOneKeyClose(dList, xList)
                    }
                } else {
                    getDeviceStatusAndOneKeyClose(dList, xList)
                }
            }
        } else {
            if (xList.size > 0) {
                WidgetState.hasControlDevice = true
                getXkqsOnLine(xList, CallBackResult(ApiPath.getXkqsOnLine)) { xkqOnlineList ->
                    setXkqOnlineState(xList, xkqOnlineList)
                    getDeviceStatusAndOneKeyClose(dList, xList)
                }
            } else {
                // With no devices of either kind, no request is made and the control widget
                // refreshes with hasControlDevice off.
                WidgetState.hasControlDevice = false
                WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_DEVICE_CONTROL)
            }
        }
    }


    /**
     * 组装场景控制参数并执行场景
     */
    private fun getHomeAllSceneListResult(data: Map<String, Any>?) {
        // Runs the scene the user picked. WidgetState.controlSceneIndex must be a valid index into
        // WidgetState.sceneList, or the lookup throws, and both arrays must be present. The
        // payload built here goes to deviceControl.
        val sceneList = data?.get("sceneList") as List<Map<String, Any>>
        val qgSceneList= data["qgSceneList"] as List<Map<String, Any>>
        if (sceneList.size < 1 && qgSceneList.size < 1) {
            WidgetState.hasScene = false
            WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_SCENE)
        } else {
            val finalDataMap = HashMap<String, Any>()
            // 判断场景类型
            val itemSceneInfo = WidgetState.sceneList[WidgetState.controlSceneIndex]
            when {
                // sceneId不为空：sceneList中的场景
                itemSceneInfo.sceneId != null -> {
                    // Ids are compared after flooring the reply's Double, so 12.0 matches sceneId
                    // 12. If no scene matches, finalDataMap holds only the common fields set
                    // below.
                    val curScene = sceneList.find  {
                        Math.floor(it["sceneId"] as Double).toInt() == itemSceneInfo.sceneId
                    }
                    if (curScene != null) {
                        val iuList = curScene["iuList"] as List<*>
                        val xkqList = curScene["xkqList"] as List<*>
                        // A scene with neither channels nor xkqs sends nothing and returns without
                        // any refresh.
                        if (iuList.isEmpty() && xkqList.isEmpty()) {
                            err("请先添加设备")
                            return
                        }
                        finalDataMap["sceneId"] = itemSceneInfo.sceneId!!
                        finalDataMap["ctrlList"] = getCtrlList(iuList)
                        finalDataMap["xkqCtrlList"] = getXkqCtrlList(xkqList)
                    }
                }
                // sceneId为空：qgSceneList中的场景
                else -> {
                    // Every qgSceneList entry with the scene's iezCode takes part. Within it, each
                    // qgScene of the same sceneType becomes one entry of deviceCtrlList.
                    qgSceneList.forEach {
                        if (it["iezCode"] == itemSceneInfo.iezCode) {
                            val deviceCtrlList = ArrayList<Any>()
                            (it["qgScenes"] as List<*>).forEach {
                                val qgScene = it as Map<*, *>
                                if (qgScene["sceneType"] == itemSceneInfo.type) {
                                    val tempMap = HashMap<String, Any>()
                                    // ctrlJson numbers arrive as Double and are cut to Int, so
                                    // 26.0 and 26.5 both become 26; other values pass through
                                    // unchanged.
                                    val ctrlJson = ((qgScene["ctrlJson"] as? Map<*, *>) ?: emptyMap<Any?, Any?>()).mapValues { entry ->
                                        val value = entry.value
                                        if (value is Double) value.toInt() else value
                                    }
                                    tempMap["iezCode"] = itemSceneInfo.iezCode!!
                                    // deviceType is fixed to 6 and the switch fields to fixed
                                    // strings. Only fhst_temp and fhst_wet come from the scene,
                                    // and they are null when absent.
                                    tempMap["deviceType"] = "6"
                                    tempMap["importConfig"] = HashMap<String, Any?>().also {
                                        it["ff_state_switch"] = "1"
                                        it["ff_state_auto_switch"] = "0"
                                        it["fhst_temp"] = ctrlJson["fhst_temp"]
                                        it["fhst_wet"] = ctrlJson["fhst_wet"]
                                    }
                                    deviceCtrlList.add(tempMap)
                                    finalDataMap["deviceCtrlList"] = deviceCtrlList
                                }
                            }
                        }
                    }
                }
            }
            // homeId goes out as an Int, or 0 when none is stored. ctrlType is added only for a
            // non-blank scene name; the region and position fields are fixed values.
            finalDataMap["homeId"] = PreferenceStore.getString("homeId")?.toInt() ?: 0
            if (!ValueUtils.isBlank(itemSceneInfo.sceneName)) {
                finalDataMap["ctrlType"] = itemSceneInfo.sceneName
            }
            finalDataMap["regionCode"] = "000000"
            finalDataMap["positionLng"] = 0
            finalDataMap["positionLat"] = 0
            finalDataMap["position1"] = ""
            finalDataMap["position2"] = ""
            finalDataMap["positionCity"] = ""
            err("获取的参数" + finalDataMap)
            // Whether the scene has a sceneId picks the endpoint: true calls deviceControl, false
            // calls qgDeviceControl.
            deviceControl(itemSceneInfo.sceneId != null, finalDataMap, CallBackResult(ApiPath.deviceControl))
        }
    }
    /**
     * Groups channels by iezCode into one entry each, with their control data in iuCtrlInfo.
     * Example: three channels, two with iezCode X and one with Y, give two entries, and X holds
     * two iuCtrlInfo maps. deviceType and versionModbusProtocol come from the first channel of
     * each group, and ouCtrlInfo starts empty.
     */
    private fun getCtrlList(iuList: List<*>): Any {
        return ArrayList<Any>().apply {
            iuList.forEach { iu ->
                val iuInfo = iu as Map<*, *>
                val iezCode: Any = iuInfo["iezCode"] ?: ""
                val deviceType: Any = iuInfo["deviceType"] ?: ""
                // When versionModbusProtocol is missing, 11 is sent.
                val versionModbusProtocol: Any = iuInfo["versionModbusProtocol"] ?: 11
                // Same Double-to-Int conversion as in the qg branch of getHomeAllSceneListResult.
                val ctrlJson = ((iuInfo["ctrlJson"] as? Map<*, *>) ?: emptyMap<Any?, Any?>()).mapValues { entry ->
                    val value = entry.value
                    if (value is Double) value.toInt() else value
                }
                HashMap<String, Any>().let { iuMap ->
                    iuMap["systemNo"] = iuInfo["systemNo"] ?: ""
                    iuMap["iuNo"] = iuInfo["iuNo"] ?: ""
                    iuMap["iuType"] = iuInfo["iuType"] ?: ""
                    iuMap["iuSn"] = iuInfo["iuSn"] ?: ""
                    iuMap["ctrlJson"] = ctrlJson
                    // 同一个iezCode的室内机合并到一起
                    val item = find { iezCode == (it as HashMap<String, Any>)["iezCode"] }
                    if (item != null) {
                        ((item as HashMap<String, Any>)["iuCtrlInfo"] as ArrayList<HashMap<String, Any>>).add(iuMap)
                    } else {
                        add(HashMap<String, Any>().also { map ->
                            map["iezCode"] = iezCode
                            map["deviceType"] = deviceType
                            map["versionModbusProtocol"] = versionModbusProtocol
                            map["iuCtrlInfo"] = ArrayList<Any>().also {
                                it.add(iuMap)
                            }
                            map["ouCtrlInfo"] = ArrayList<Any>()
                        })
                    }
                }
            }
        }
    }
    /**
     * One entry per xkq with no grouping; missing fields get defaults, and ctrlJson numbers are
     * cut to Int as in getCtrlList.
     */
    private fun getXkqCtrlList(xkqList: List<*>): Any {
        return ArrayList<Any>().apply {
            xkqList.forEach { xkq ->
                val xkqInfo = xkq as Map<*, *>
                val ctrlJson = ((xkqInfo["ctrlJson"] as? Map<*, *>) ?: emptyMap<Any?, Any?>()).mapValues { entry ->
                    val value = entry.value
                    if (value is Double) value.toInt() else value
                }
                add(HashMap<String, Any>().also {map ->
                    map["deviceType"] = xkqInfo["deviceType"] ?: ""
                    map["xkqCode"] = xkqInfo["xkqCode"] ?: ""
                    map["xkqType"] = xkqInfo["xkqType"] ?: ""
                    map["ctrlJson"] = ctrlJson
                })
            }
        }
    }

    /**
     * Carries the ApiPath of its request. onSuccess hands each listed result to its parser; paths
     * not listed, such as those whose success goes to a back lambda, only log.
     */
    class CallBackResult(val requestEnum: ApiPath) : CallBackInterface<Map<String, Any>> {
        override fun onSuccess(data: Map<String, Any>) {
            // 其它回调可由请求者自行处理
            when (requestEnum) {
                ApiPath.deviceControl -> {
                    deviceControlResult(data)
                }
                ApiPath.login -> {
                    loginResult(data)
                }
                ApiPath.getHomeList -> {
                    getHomeListResult(data)
                }
                ApiPath.getHomeSceneList -> {
                    getHomeSceneListResult(data)
                }
                ApiPath.getHomeAllSceneList -> {
                    getHomeAllSceneListResult(data)
                }
                ApiPath.getCurrentHomeBox -> {
                    // 首页空气盒子结果传递
                    getCurrentHomeBoxResult(data)
                }
                ApiPath.getBoxLatestStatus -> {
                    getBoxLatestStatusResult(data)
                }
                ApiPath.getBoxOnLine -> {
                    // 判断空气盒子是否在线
                    getBoxOnLineResult(data)
                }
                ApiPath.getBoxStatus -> {
                    // 获取空气盒子数据源
                    getBoxStatusResult(data)
                }
                ApiPath.getWidgetDevices -> {
                    getWidgetDevicesResult(data)
                }
                // Close-all success only schedules a refresh; the reply is not read.
                ApiPath.oneKeyClose -> {
                    WidgetState.scheduleRefresh()
                }
                else -> {
                    err("已在接口回调中单独处理")
                }
            }
        }

        override fun onFailed(code: String, message: String) {
            // 401 means the token has expired. Any request except login triggers a fresh login. A
            // 401 on login itself falls through to resetHomeAndRefresh, so login never calls itself
            // in a loop.
            if(code != "401") {
                err("请求错误信息code:$code,message:$message")
                when (requestEnum) {
                    // These two leave the when and reach resetHomeAndRefresh at the end; every
                    // other non-401 branch returns first.
                    ApiPath.login, ApiPath.getHomeList -> {
                        // 继续执行全局刷新
                    }
                    ApiPath.getHomeSceneList -> {
                        WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_SCENE)
                        return
                    }
                    ApiPath.getHomeAllSceneList -> {
                        err("获取家庭所有场景列表失败")
                        return
                    }
                    ApiPath.deviceControl -> {
                        err("执行场景失败")
                        return
                    }
                    ApiPath.getCurrentHomeBox, ApiPath.getBoxOnLine, ApiPath.getBoxStatus -> {
                        WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_ENVIRONMENT)
                        return
                    }
                    ApiPath.getBoxLatestStatus -> {
                        err("空气盒子获取最新状态失败，继续获取在线状态")
                        // Goes on to the online check even after this failure, as the success path
                        // does.
                        WidgetState.boxCode.apply {
                            if (this.length > 0) {
                                getBoxOnLine(this, CallBackResult(ApiPath.getBoxOnLine))
                            }
                        }
                        return
                    }
                    ApiPath.getWidgetDevices -> {
                        // Clears pendingOneKeyClose, because getDeviceStatusAndOneKeyClose is not
                        // reached, so the close-all is not left pending for a later device load.
                        WidgetState.pendingOneKeyClose = false
                        WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_DEVICE_CONTROL)
                        return
                    }
                    ApiPath.oneKeyClose -> {
                        err("下发一键关机指令失败")
                        return
                    }
                    // These report failure only through a device widget refresh; the devices keep
                    // the online and on flags they had.
                    ApiPath.getDevicesOnLine, ApiPath.getXkqsOnLine, ApiPath.getDeviceStatusHttp -> {
                        WidgetState.refreshByAction(WidgetConstant.ACTION_REFRESH_DEVICE_CONTROL)
                        return
                    }
                    else -> {
                        return
                    }
                }
            } else if (requestEnum != ApiPath.login) {
                err("去登录:$code,message:$message")
                // Only a fresh login runs here; the request that failed is not repeated.
                login(CallBackResult(ApiPath.login))  // token过期，重新登录
                return
            }
            // Reached for non-401 failures of login or getHomeList, and for a 401 on login.
            WidgetState.resetHomeAndRefresh()
        }
    }
}
