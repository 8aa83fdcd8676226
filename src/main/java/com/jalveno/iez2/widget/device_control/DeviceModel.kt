/*
 * Holds one device's state for the widget: its type, three code strings, online and on flags, and
 * a mutable list of IuModel channels.
 */
package com.jalveno.iez2.widget.device_control

import java.util.ArrayList

class DeviceModel {
    val deviceType:String//具体设备类型
    var xkqType:String //判断是否是逆变，外机，有无线控器
    var iezCode:String //判断是否是断电按钮，内机，机组
    var xkqCode:String //对应的无线控的code
    var isOnline:Boolean
    var isOn : Boolean
    var channels: ArrayList<IuModel>

    /**
     * Only the type is given; codes start empty, both flags false and channels an empty list, for
     * callers to fill in later.
     */
    constructor(type: String) {
        this.deviceType = type
        xkqType=""
        xkqCode = ""
        iezCode=""
        isOnline=false
        isOn = false
        channels = ArrayList()
    }

    constructor(
        type: String,
        xkqType:String,
        xkqCode: String,
        iezCode:String,
        onLine: Boolean,
        isOn: Boolean,
        iuList: ArrayList<IuModel>
    ) {
        this.xkqType = xkqType
        this.xkqCode = xkqCode
        this.iezCode = iezCode
        this.deviceType = type
        this.isOnline = onLine
        this.isOn = isOn
        this.channels = iuList
    }


}
