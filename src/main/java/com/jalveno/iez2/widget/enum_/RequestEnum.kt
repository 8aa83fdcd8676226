/*
 * Lists request kinds as enum constants; valueOf and name match these exact lowercase spellings.
 */
package com.jalveno.iez2.widget.enum_

enum class RequestEnum {
    login, getHomeList, getHomeSceneList, getHomeAllSceneList, deviceControl, getCurrentHomeBox,
    getBoxOnLine, getBoxLatestStatus,getBoxStatus, getWidgetDevices,getDevicesOnLine,getXkqsOnLine,
    getDeviceStatusHttp,oneKeyClose
}
