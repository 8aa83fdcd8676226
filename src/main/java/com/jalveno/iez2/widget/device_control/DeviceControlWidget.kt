/*
 * Renders the one-tap device control home-screen widget from values held in WidgetState and
 * handles taps on it. updateWidget rebuilds the whole RemoteViews for one instance and pushes it,
 * and updateAllWidgets runs it for every placed instance. Taps come back as broadcasts to this
 * provider carrying one of the companion's action strings. onReceive dispatches each one to a page
 * launch, a redraw, the one-tap shutdown path, or a refresh request handed to WidgetState. The
 * shutdownClicked flag links onReceive to updateWidget, so the pressed look of the shutdown button
 * shows for one render and is then cleared by a delayed redraw.
 */
package com.jalveno.iez2.widget.device_control

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.RemoteViews
import com.jalveno.iez2.widget.enum_.RequestEnum as ApiPath
import com.jalveno.iez2.MainActivity
import com.jalveno.iez2.R
import com.jalveno.iez2.http.HttpService
import app.device.DebugLog
import app.state.WidgetState

/**
 * 一键控制小组件
 */
class DeviceControlWidget : AppWidgetProvider() {

    /**
     * Set only by the shutdown broadcast and read by updateWidget. Every broadcast first resets it
     * to false, and the 200 ms delayed redraw clears it once the pressed state has been shown.
     */
    private var shutdownClicked = false

    /**
     * Builds the full RemoteViews for one instance. States are checked in a fixed order: no home,
     * then hasControlDevice, then allDevicesOffline, then allDevicesOff. The first match decides
     * the background and whether ll_have_online is shown.
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // A new RemoteViews is built on each call and pushed whole, so any view that a branch
        // below leaves untouched falls back to the layout's default.
        val views = RemoteViews(context.packageName, R.layout.device_control_layout)

        val refreshClickIntent=Intent(context,DeviceControlWidget::class.java).setAction(ACTION_DEVICE_REFRESH_BUTTON);
        // Request code 2 plus the refresh action keep this PendingIntent apart from the others
        // built here. FLAG_IMMUTABLE is required from Android 12 on, and FLAG_UPDATE_CURRENT
        // reuses an existing match instead of creating a second one.
        val refreshPendingIntent=PendingIntent.getBroadcast(context,2,refreshClickIntent,PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_refresh,refreshPendingIntent)


        val pendingIntent:PendingIntent
        // On EMUI devices a background tap opens MainActivity directly with an openPage extra.
        // Elsewhere it goes through a broadcast back to this provider, which then calls
        // WidgetState.launchPage.
        if (WidgetState.isEmuiDevice()){
            val clickIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("openPage", "goHome") // 告诉 MainActivity 要跳到哪里
            }
            pendingIntent=PendingIntent.getActivity(context,0,clickIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )


        }else{
            val clickIntent = Intent(context, DeviceControlWidget::class.java).setAction(ACTION_TO_PAGE_DEVICE_CONTROL)
            pendingIntent=PendingIntent.getBroadcast(context,0,clickIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        }

        views.setOnClickPendingIntent(R.id.iv_bg, pendingIntent)


        if (!WidgetState.hasHome) {
            views.setTextViewText(R.id.tv_home_name, "暂无家庭")
            views.setViewVisibility(R.id.tv_new_home, View.VISIBLE)
            views.setImageViewResource(R.id.iv_bg, R.mipmap.bg_device_control)
            views.setViewVisibility(R.id.ll_have_online, View.GONE)

        }
        else {
            views.setTextViewText(R.id.tv_home_name, WidgetState.homeName)
            views.setViewVisibility(R.id.tv_new_home, View.GONE)
            if (!WidgetState.hasControlDevice) {
                views.setImageViewResource(R.id.iv_bg, R.mipmap.bg_no_device)
                views.setViewVisibility(R.id.ll_have_online, View.GONE)

            } else {
                views.setImageViewResource(R.id.iv_bg, R.mipmap.bg_device_control)
                // Replaces the image just set when all devices are offline. Only the inner else
                // path keeps bg_device_control.
                if (WidgetState.allDevicesOffline) {
                    views.setImageViewResource(R.id.iv_bg, R.mipmap.bg_device_off_line)
                    views.setViewVisibility(R.id.ll_have_online, View.GONE)

                } else {
                    // This branch covers devices that are online with at least one running: it
                    // shows the running count and wires the shutdown button. When every device is
                    // off, the matching else branch swaps in bg_device_close and hides the block.
                    if (!WidgetState.allDevicesOff) {
                        views.setViewVisibility(R.id.ll_have_online, View.VISIBLE)
                        // 显示运行中设备数
                        views.setTextViewText(R.id.tv_run_device_num, WidgetState.deviceOpenNum.toString())
                        // 点击一键关机
                        val shutdownIntent =
                            Intent(context, DeviceControlWidget::class.java).setAction(ACTION_SHUTDOWN)
                        // This shares request code 0 with the background broadcast, but its
                        // different action makes the intents distinct, so neither PendingIntent
                        // replaces the other.
                        val shutdownPendingIntent = PendingIntent.getBroadcast(
                            context,
                            0,
                            shutdownIntent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                        views.setOnClickPendingIntent(R.id.tv_one_key_shutdown, shutdownPendingIntent)

                            //离线的在线设备
                        if (WidgetState.allDevicesOnline) {
                            // With every device online, ll_part_online is hidden and view_zw1 and
                            // view_zw2 are shown in its place. Otherwise the reverse applies, and
                            // the offline count is filled in.
                            views.setViewVisibility(R.id.ll_part_online, View.GONE)
                            views.setViewVisibility(R.id.view_zw1, View.VISIBLE)
                            views.setViewVisibility(R.id.view_zw2, View.VISIBLE)
                        }   else {
                            views.setViewVisibility(R.id.ll_part_online, View.VISIBLE)
                            views.setViewVisibility(R.id.view_zw1, View.GONE)
                            views.setViewVisibility(R.id.view_zw2, View.GONE)
                        // Example: 5 devices with 2 online show 3 offline. The value is not
                        // clamped, so a larger online count shows a negative number.
                        val offlineCount =
                            WidgetState.deviceNum - WidgetState.deviceOnlineNum
                        views.setTextViewText(R.id.tv_part_online_num, offlineCount.toString())
                            }


                        // After a shutdown tap, the highlight view is shown for this render. The
                        // redraw 200 ms later clears the flag and takes the else branch, which
                        // hides it again.
                        if(shutdownClicked){
                            views.setViewVisibility(R.id.tv_one_key_shutdown_click, View.VISIBLE)
                            // 延时200ms后刷新Widget，让按钮高亮可见
                            Handler().postDelayed({
                                shutdownClicked = false
                                updateWidget(context, appWidgetManager, appWidgetId)
                            }, 200)
                        }else{
                            views.setViewVisibility(R.id.tv_one_key_shutdown_click, View.GONE)

                        }
                    } else {
                        views.setImageViewResource(R.id.iv_bg, R.mipmap.bg_device_close)
                        views.setViewVisibility(R.id.ll_have_online, View.GONE)

                    }

                }

            }
        }
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // The ids passed in are not used; drawing is left to WidgetState.refreshWidgets, the same
        // as in onEnabled and the refresh-button branch.
        WidgetState.refreshWidgets()
    }


    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // Records in WidgetState that this widget is present and registers this provider instance
        // with it, before asking for a refresh.
        WidgetState.hasDeviceControlWidget = true
        WidgetState.setDeviceControlWidget(this)
        WidgetState.refreshWidgets()
    }


override fun onReceive(context: Context?, intent: Intent) {
    super.onReceive(context, intent)
    //重置按钮点击状态
    shutdownClicked = false

    DebugLog.d("接收到广播：${intent.action}")
        // Dispatch is by action string. Any other action, including the system widget broadcasts
        // already passed to super.onReceive, gets no further handling here.
        if(ACTION_TO_PAGE_DEVICE_CONTROL == intent.action) {
            WidgetState.launchPage(context!!, ACTION_TO_PAGE_DEVICE_CONTROL)
        } else if (ACTION_REFRESH_DEVICE_CONTROL == intent.action) {
            updateAllWidgets(context!!)
        } else if (ACTION_SHUTDOWN == intent.action) {
            // 点击一键关机
            shutdownClicked = true
            // Marks a pending one-tap close in WidgetState and then re-fetches the widget device
            // list. The response goes to a CallBackResult tagged with getWidgetDevices, and this
            // method sends no shutdown request itself.
            WidgetState.pendingOneKeyClose = true

            HttpService.getWidgetDevices(
                HttpService.CallBackResult(ApiPath.getWidgetDevices)
            )
        }else if (ACTION_DEVICE_REFRESH_BUTTON.equals(intent.action)){
            DebugLog.d("设备控制小组件刷新按钮被点击")
            // Unlike the environment widget, this refresh button only asks WidgetState to refresh
            // and issues no request of its own.
            WidgetState.refreshWidgets()
        }
    }



    /**
     * 更新所有设备控制Widget
     */
    fun updateAllWidgets(context: Context) {
        DebugLog.d("更新一键控制小组件: ")
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val thisWidget = ComponentName(context, DeviceControlWidget::class.java)
        // Returns every placed instance of this provider; with none placed, the loop does nothing.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)

        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)

        // Clears the flag once no instance of this widget remains.
        WidgetState.hasDeviceControlWidget = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context!!, DeviceControlWidget::class.java)).isNotEmpty()
    }
    /**
     * These are the actions for broadcasts this provider sends to itself. onReceive compares
     * intent.action against them.
     */
    companion object{
        private const val ACTION_TO_PAGE_DEVICE_CONTROL = "com.jalveno.iez2_action_to_page_device_control"
        private const val ACTION_REFRESH_DEVICE_CONTROL = "com.jalveno.iez2_action_refresh_device_control"
        private const val ACTION_SHUTDOWN = "com.jalveno.iez2_shutdown"
        private const val ACTION_DEVICE_REFRESH_BUTTON="com.jalveno.iez2_action_device_refresh_button"

    }
}
