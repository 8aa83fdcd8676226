/*
 * Holds one IuModel channel of a DeviceModel: a fixed string id, a fixed integer match id, and
 * mutable online and on flags.
 */
package com.jalveno.iez2.widget.device_control

//iu 只有制冷制热开关，oper
class IuModel {
    val iuId :String
    val matchIuId:Int
    var isOnline : Boolean
    var isOn:Boolean

    /**
     * Both flags start false here.
     */
    constructor(iuId: String, matchIuId: Int) {
        this.iuId = iuId
        this.matchIuId = matchIuId
        this.isOnline = false
        this.isOn = false
    }

    constructor(iuId: String, matchIuId: Int, isIuOnline: Boolean, isOn: Boolean) {
        this.iuId = iuId
        this.matchIuId = matchIuId
        this.isOnline = isIuOnline
        this.isOn = isOn
    }
}
