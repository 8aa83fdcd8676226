/*
 * Renders the environment home-screen widget from WidgetState: home name, temperature, humidity
 * and a four-cell air-quality grid. updateWidget rebuilds one instance and binds the grid to
 * EnvironmentGridWidgetService through setRemoteAdapter. It then tells the host the grid data
 * changed, so the cells are redrawn. updateAllWidgets runs updateWidget for every placed instance.
 * Taps come back as broadcasts to this provider, and onReceive routes them to a page launch, a
 * redraw, or refreshData, which requests fresh data over HttpService.
 */
package com.jalveno.iez2.widget.environment

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.jalveno.iez2.widget.enum_.RequestEnum as ApiPath
import com.jalveno.iez2.MainActivity
import com.jalveno.iez2.R
import com.jalveno.iez2.http.HttpService
import app.device.DebugLog
import app.state.WidgetState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EnvironmentWidget : AppWidgetProvider() {



    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val views = RemoteViews(context.packageName, R.layout.environment_layout)

        val refreshClickIntent=Intent(context,EnvironmentWidget::class.java).setAction(ACTION_ENV_REFRESH_BUTTON);
        // The refresh action and this provider's class keep this PendingIntent distinct from the
        // request-code-0 ones built below.
        val refreshPendingIntent=PendingIntent.getBroadcast(context,1,refreshClickIntent,PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_refresh_container,refreshPendingIntent)

        if (WidgetState.isEmuiDevice()){
            val clickIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("openPage", "goHome") // 告诉 MainActivity 要跳到哪里
            }
            val pendingIntent=PendingIntent.getActivity(context,0,clickIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(R.id.ll_bg, pendingIntent)

        }else{
            val clickIntent = Intent(context, EnvironmentWidget::class.java).setAction(ACTION_TO_PAGE_ENVIRONMENT)
            val pendingIntent=PendingIntent.getBroadcast(context,0,clickIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(R.id.ll_bg, pendingIntent)

        }

        // Three states are checked in order: no home, a home without an air device, and a home
        // with one. Only the last fills the environment block, the grid and the refresh time.
        if (!WidgetState.hasHome) {
            views.setTextViewText(R.id.tv_home_name, "环境信息-暂无家庭")
            views.setViewVisibility(R.id.tv_new_home, View.VISIBLE)
            views.setViewVisibility(R.id.tv_no_device, View.GONE)
            views.setViewVisibility(R.id.ll_environment, View.GONE)

        } else {
            views.setTextViewText(R.id.tv_home_name, "环境信息-" + WidgetState.homeName)
            if (!WidgetState.hasAirDevice) {
                views.setViewVisibility(R.id.tv_new_home, View.GONE)
                views.setViewVisibility(R.id.tv_no_device, View.VISIBLE)
                views.setViewVisibility(R.id.ll_environment, View.GONE)


            } else {
                views.setViewVisibility(R.id.tv_new_home, View.GONE)
                views.setViewVisibility(R.id.tv_no_device, View.GONE)
                views.setViewVisibility(R.id.ll_environment, View.VISIBLE)
                // 设置查看更多按钮点击事件
                val pendingIntent:PendingIntent
                // This uses the same EMUI split as the background tap and resolves to the same
                // intent, so tapping tv_click behaves like tapping ll_bg.
                if (WidgetState.isEmuiDevice()){
                    val seemoreIntent = Intent(context, MainActivity::class.java).apply {
                        putExtra("openPage", "goHome") // 告诉 MainActivity 要跳到哪里
                    }
                 pendingIntent=PendingIntent.getActivity(context,0,seemoreIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)


                }else{
                    val seemoreIntent = Intent(context, EnvironmentWidget::class.java).setAction(ACTION_TO_PAGE_ENVIRONMENT)
                 pendingIntent=PendingIntent.getBroadcast(context,0,seemoreIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

                }
                views.setOnClickPendingIntent(R.id.tv_click, pendingIntent)

                val intent = Intent(context,EnvironmentGridWidgetService::class.java)
                // The grid's cells come from EnvironmentGridWidgetService's factory, which reads
                // WidgetState each time a cell is drawn.
                views.setRemoteAdapter(R.id.gridview,intent)
                DebugLog.d("获取到的在线状态"+WidgetState.airDeviceOnline)
                //显示刷新时间
                views.setViewVisibility(R.id.ll_refresh_container,View.VISIBLE)
                views.setViewVisibility(R.id.tv_refresh_time,View.VISIBLE)
                // Stamps the time of this render, not of the data: month and day without leading
                // zeros, then the 24-hour hour and minutes.
                val formatter = SimpleDateFormat("M/d HH:mm", Locale.getDefault())
                val time=formatter.format(Date())
                views.setTextViewText(R.id.tv_refresh_time,"${time} 更新")

                // When offline, this shows a notice and "--" for temperature and humidity. The
                // grid cells show their own placeholders through the factory.
                if (!WidgetState.airDeviceOnline){
                    views.setViewVisibility(R.id.tv_device_offline,View.VISIBLE)
                    views.setTextViewText(R.id.tv_temp,"--")
                    views.setTextViewText(R.id.tv_humi,"--")
                }else{
                    views.setViewVisibility(R.id.tv_device_offline,View.GONE)
                    views.setTextViewText(R.id.tv_temp, WidgetState.temperature)
                    views.setTextViewText(R.id.tv_humi, WidgetState.humidity)
                }

            }


        }
        appWidgetManager.updateAppWidget(appWidgetId, views)
        // Sent after updateAppWidget so the host asks the grid's factory for its cells again and
        // they pick up the current WidgetState. Without it, the grid can keep cells built from
        // older values.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,R.id.gridview)
    }
    /**
     * 手动刷新环境信息（点击刷新按钮时调用）
     */
    private fun refreshData(context: Context) {
        // With no home or no air device there is nothing to fetch, so only the views are redrawn.
        if (!WidgetState.hasHome || !WidgetState.hasAirDevice) {
            DebugLog.d("环境小组件刷新 - 没有家庭或设备信息，只更新UI")
            updateAllWidgets(context)
            return
        }
        val boxCode = WidgetState.boxCode
        DebugLog.d("环境小组件刷新 - boxCode: $boxCode")

        // Both requests return through a CallBackResult tagged with the matching ApiPath value.
        // This method does not redraw on either of these paths.
        if (boxCode.isNotEmpty()) {
            // 获取盒子最新状态
            HttpService.getBoxLatestStatus(boxCode, HttpService.CallBackResult(ApiPath.getBoxLatestStatus))
        } else {
            // 没有 boxCode 需要先获取 box 信息
            DebugLog.d("环境小组件刷新 - 没有boxCode，先获取设备信息")
            HttpService.getCurrentHomeBox(HttpService.CallBackResult(ApiPath.getCurrentHomeBox))
        }
    }

    /**
     * 更新所有环境信息Widget
     */
    fun updateAllWidgets(context: Context) {
        DebugLog.d("更新环境信息小组件: ")
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val thisWidget = ComponentName(context, EnvironmentWidget::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)

        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // The ids passed in are not used; drawing is left to WidgetState.refreshWidgets.
        WidgetState.refreshWidgets()
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // Records the widget's presence in WidgetState and registers this provider instance there
        // before requesting a refresh.
        WidgetState.hasEnvironmentWidget = true
        WidgetState.setEnvironmentWidget(this)
        WidgetState.refreshWidgets()
    }

    companion object{
        /**
         * ACTION_REFRESH_ENVIRONMENT leads to a plain redraw in onReceive. The other two actions
         * are attached to tap targets in updateWidget.
         */
        private const val ACTION_REFRESH_ENVIRONMENT = "com.jalveno.iez2_action_refresh_environment"
        private const val ACTION_ENV_REFRESH_BUTTON="com.jalveno.iez2_action_env_refresh_button"
        private const val ACTION_TO_PAGE_ENVIRONMENT="com.jalveno.iez2_action_to_page_environment"
    }

    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)

        DebugLog.d("接收到广播：${intent.action}")
        if (ACTION_TO_PAGE_ENVIRONMENT == intent.action) {
            WidgetState.launchPage(context!!, ACTION_TO_PAGE_ENVIRONMENT)
        } else if (ACTION_REFRESH_ENVIRONMENT == intent.action) {
            updateAllWidgets(context!!)
        }else if (ACTION_ENV_REFRESH_BUTTON==intent.action){
            DebugLog.d("环境信息小组件刷新按钮被点击")
            // Unlike the device control widget, this refresh issues its own requests through
            // refreshData instead of calling WidgetState.refreshWidgets.
            refreshData(context!!)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)

        // Clears the flag once no instance of this widget remains.
        WidgetState.hasEnvironmentWidget = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context!!, EnvironmentWidget::class.java)).isNotEmpty()
    }

}
