/*
 * Holds the widget constants: status colors, string keys and broadcast action names. The action
 * strings are matched by value in WidgetDataManager.updateWidget and jumpPage, so senders and
 * matchers must use these same constants and must not use copies of the text.
 */
package com.jalveno.iez2.widget

import android.graphics.Color

object WidgetConstant {

    // 各状态对应的颜色（无/优/良/差）
    var none = Color.parseColor("#8A94A2")
    /**
     * The colors are parsed once, when the object is first used. They are vars, so any caller can
     * reassign them at runtime.
     */
    var you = Color.parseColor("#41994F")
    var liang = Color.parseColor("#EB9117")
    var cha = Color.parseColor("#E73F23")

    /**
     * These are plain key strings; of this group, only OPEN_PAGE is used in the code shown here.
     */
    const val LOGIN_TYPE = "loginType"
    const val LOGIN_TEL = "loginTel"
    const val LAST_LOGIN_NUM = "lastLoginNum"
    const val TOKEN = "TOKEN"
    const val VERSION = "AppVersion"
    const val HOME_ID = "homeId"
    const val USER_ID = "userId"
    const val TEST_STAGE = "testStage"
    const val APP_DOMAIN = "appDomain"
    const val ENV = "APP_ENV"
    const val REFRESH_TOKEN = "refreshToken"
    const val REGISTRATION_ID = "registrationID"
    /**
     * jumpPage puts the chosen page string under this extra key, for example "goHome" or
     * "airBoxDetail:" followed by the box code.
     */
    const val OPEN_PAGE = "openPage" //主页面跳转进指定页面

    //一键关机
    const val ACTION_ONE_KEY_SHUTDOWN = "com.jalveno.iez2_shutdown"

    /**
     * These go to jumpPage. ACTION_DEVICE_TO_PAGE always leads to "goHome", ACTION_SCENE_TO_PAGE
     * picks a scene page, and any other action picks the air box page.
     */
    const val ACTION_ENV_TO_PAGE =
        "com.jalveno.iez2_action_to_page_environment" //跳转新风详情页面
    const val ACTION_SCENE_TO_PAGE =
        "com.jalveno.iez2_action_to_page_scene" //跳转智能启动页面
    const val ACTION_DEVICE_TO_PAGE =
        "com.jalveno.iez2_action_to_page_device_control" //跳转首页

    /**
     * updateWidget always broadcasts these. When isHarmonyOS is true, it also updates the matching
     * registered widget directly.
     */
    const val ACTION_REFRESH_ENVIRONMENT = "com.jalveno.iez2_action_refresh_environment" //刷新环境小组件
    const val ACTION_REFRESH_SCENE = "com.jalveno.iez2_action_refresh_scene" //刷新智能手动启动小组件
    const val ACTION_REFRESH_DEVICE_CONTROL = "com.jalveno.iez2_action_refresh_device_control" //刷新设备控制小组件
    const val ACTION_1 = "com.jalveno.iez2_action_1"
    const val ACTION_2 = "com.jalveno.iez2_action_2"
    const val ACTION_3 = "com.jalveno.iez2_action_3"
    const val ACTION_4 = "com.jalveno.iez2_action_4"
    const val ACTION_ENV_REFRESH_BUTTON = "com.jalveno.iez2_action_env_refresh_button" //点击新风小组件刷新按钮

    const val ACTION_DEVICE_REFRESH_BUTTON = "com.jalveno.iez2_action_device_refresh_button" //点击设备控制小组件刷新按钮


}
