/*
 * Applies a device-status response to the local device and controller lists in place. IU entries
 * set each matching channel's online and switchOn flags, and controller entries set xkqOn. After
 * both passes, the counting step runs on the two lists. The lists belong to the caller, so it sees
 * every change once invoke returns.
 */
package com.jalveno.iez2.http

import device.DeviceInfo
import app.device.DebugLog

/**
 * 根据接口中的集控编码和IU编号，取到数据后放到当前列表中
 */
internal class GetDeviceStatusSuccess(private val dList: ArrayList<DeviceInfo>, private val xList: ArrayList<DeviceInfo>) : (Map<String, Any>) -> Unit {
    override operator fun invoke(stateResult: Map<String, Any>) {
        DebugLog.instance.d("走了状态的回调")
        // A key that is missing or holds no list is read as an empty list, so any of the four
        // groups may be absent.
        val statusList = stateResult["statusList"] as? List<Map<String, Any>>
                ?: ArrayList()
        val iuStatusListGjy = stateResult["iuStatusListGjy"] as? List<Map<String, Any>>
                ?: ArrayList()
        val xkqStatusList = stateResult["xkqStatusList"] as? List<Map<String, Any>>
                ?: ArrayList()
        val xkqStatusListGjy = stateResult["xkqStatusListGjy"] as? List<Map<String, Any>>
                ?: ArrayList()

        // IU状态
        (statusList + iuStatusListGjy).forEach {
            val iezCode = it["iezCode"] as String
            val values = it["values"] as List<Map<String, Any>>
            // An iezCode or iuId that no local device or channel has is skipped.
            val device = dList.firstOrNull { d -> d.iezCode == iezCode } ?: return@forEach
            values.forEach { iuInfo ->
                val iuId = iuInfo["iuId"] as String
                // This return leaves only the current iuInfo, so the rest of the device's values
                // are still handled.
                val iu = device.channels.firstOrNull { channel -> channel.iuId == iuId } ?: return@forEach

                // 联网状态
                iu.online = HttpService.getIsIuOnline(device, iuInfo)

                //开关机状态
                val switchOn = if ((device.type == "1" || device.type == "3" || device.type == "4" || device.type == "7")) {
                    Math.floor(iuInfo["iu28Onoff"] as Double).toInt() == 1
                } else {
                    false
                }

                val switchOnNew = if (device.type == "6"
                        || device.type == "A"
                        || device.type == "B"
                        || device.type == "E"
                        || device.type == "G") {
                    iuInfo["if_run"] as? String == "1"
                } else {
                    false
                }
                // A type in neither group ends with switchOn false, and the OR keeps the result of
                // whichever group matched.
                iu.switchOn = switchOnNew || switchOn
            }
        }

        // 集控开关机状态
        (xkqStatusList + xkqStatusListGjy).forEach {
            val xkqCode = it["xkqCode"] as? String
            val xkqType = it["xkqType"] as? String
            //开关机状态
            xList.firstOrNull { i -> i.xkqCode == xkqCode }?.let { first ->
                if (first.type == "4" && xkqType == "0" || (first.type == "F" && xkqType == "0") || (first.type == "4" && xkqType == "1")) {
                    first.xkqOn = Math.floor(it["xkq18Onoff"] as Double).toInt() == 1
                }

                if (first.type == "4" && xkqType == "2" || first.type == "4" && xkqType == "5") {
                    first.xkqOn = Math.floor(it["xkqQr22Onoff"] as Double).toInt() == 1
                }
                if (first.type == "C" && xkqType == "7" || (first.type == "C" && xkqType == "6")
                        || (first.type == "C" && xkqType == "13")) {
                    first.xkqOn = it["if_run"] as? String == "1"
                }

                if ((first.type == "C" && xkqType == "18")) {
                    first.xkqOn = it["if_run"] as? String == "1"
                }

                if ((first.type == "8" && xkqType == "4")) {
                    first.xkqOn = Math.floor(it["xkqSxc14Onoff"] as Double).toInt() == 1
                }

                if ((first.type == "8" && xkqType == "3")) {
                    first.xkqOn = Math.floor(it["xkqSxc14Onoff"] as Double).toInt() == 1
                }
            }
        }

        //统计设备数量
        HttpService.dealDeviceNum(dList, xList)
    }

}
