/*
 * Supplies the four cells of the environment widget's grid, always in the fixed order PM2.5, CO₂,
 * 甲醛 and VOC. The widget binds its grid to this service, and the host obtains a
 * GridRemoteViewsFactory from onGetViewFactory. The host then calls getCount and getViewAt for
 * each position. Nothing is cached: each getViewAt builds a new RemoteViews from
 * environment_view_item and reads the current values, levels and online flag from WidgetState. A
 * grid redraw therefore reflects whatever WidgetState holds at that moment. Each cell shows a
 * value, a unit and one of four level labels, coloured from WidgetConstant.
 */
package com.jalveno.iez2.widget.environment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.jalveno.iez2.R
import app.device.DebugLog
import com.jalveno.iez2.widget.WidgetConstant
import app.state.WidgetState

class EnvironmentGridWidgetService : RemoteViewsService() {
    /**
     * A new factory is created on each call and given this service as the Context used to build
     * RemoteViews for the package.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return GridRemoteViewsFactory(this,intent)
    }
    companion object {
    }

private class GridRemoteViewsFactory(private val mContext: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    /**
     * The factory holds no state of its own, so there is nothing to set up here or to release in
     * onDestroy.
     */
    override fun onCreate() {

    }

    /**
     * Nothing needs reloading, because getViewAt reads WidgetState directly. The widget's
     * notifyAppWidgetViewDataChanged call is what makes the host ask for the cells again.
     */
    override fun onDataSetChanged() {

    }

    override fun onDestroy() {}

    /**
     * Fixed at four to match positions 0 to 3 in getViewAt, so change both together. An extra
     * position would produce a cell with no name or unit set.
     */
    override fun getCount(): Int {
        return 4
    }

/**
 * The offline check runs first and applies to every cell. The position branch then sets the name
 * and unit, and writes the value and level only when the device is online, so offline cells keep
 * the "--" placeholder.
 */
override fun getViewAt(position: Int): RemoteViews? {
    // 根据 position 获取对应的数据项并构建对应的 RemoteViews
    DebugLog.d("GridRemoteViewsFactory getViewAt:$position")
    // A fresh RemoteViews per call means no setting from another position or an earlier draw is
    // carried in this object.
    val views =
        RemoteViews(mContext.packageName, R.layout.environment_view_item)
    // 设备离线时隐藏等级并以灰色显示占位值
    if (!WidgetState.airDeviceOnline) {
        // Offline cells hide the level row and show tv_no_level instead, with both value and unit
        // in the none colour.
        views.setViewVisibility(R.id.tv_no_level, View.VISIBLE)
        views.setViewVisibility(R.id.rl_level, View.GONE)
        views.setTextViewText(R.id.tv_value, "--")
        views.setTextColor(R.id.tv_value, WidgetConstant.none)
        views.setTextColor(R.id.tv_value_unit, WidgetConstant.none)
    } else {
        // Online cells show the level row; which of its four labels is visible is chosen per
        // metric below.
        views.setViewVisibility(R.id.tv_no_level, View.GONE)
        views.setViewVisibility(R.id.rl_level, View.VISIBLE)
    }
    // 等级：0 无，1 优，2 良，3 差
    when (position) {
        // The PM2.5 cell shows WidgetState.pm25 as given, without formatting, in μg/m³.
        0 -> {
            views.setTextViewText(R.id.tv_name, "PM2.5")
            views.setTextViewText(R.id.tv_value_unit, "μg/m³")
            if (WidgetState.airDeviceOnline) {
                views.setTextViewText(
                    R.id.tv_value,
                    WidgetState.pm25
                )
                // Exactly one of the four level labels is made visible, and the value and unit
                // take that level's colour. For example, a level of 2 shows tv_level_liang and
                // colours both with WidgetConstant.liang. A level outside 0 to 3 matches no
                // branch, leaving the labels and colours at the layout's defaults.
                val pmLevel = WidgetState.pm25Level
                when (pmLevel) {
                    // Level 0 uses the none label and the none colour, the same colour used for
                    // offline placeholders.
                    0 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.none)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.none)
                    }
                    1 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.you)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.you)
                    }
                    2 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.liang)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.liang)
                    }
                    // Level 3 shows the cha label and colour; it is the highest level handled.
                    3 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.VISIBLE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.cha)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.cha)
                    }
                }
            }
        }

        // The CO₂ cell uses the same label and colour mapping as PM2.5, driven by
        // WidgetState.co2Level and shown in ppm.
        1 -> {
            views.setTextViewText(R.id.tv_name, "CO₂")
            views.setTextViewText(R.id.tv_value_unit, "ppm")
            if (WidgetState.airDeviceOnline) {
                views.setTextViewText(
                    R.id.tv_value,
                    WidgetState.co2
                )
                val co2Level = WidgetState.co2Level
                when (co2Level) {
                    0 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.none)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.none)
                    }
                    1 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.you)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.you)
                    }
                    2 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.liang)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.liang)
                    }
                    3 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.VISIBLE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.cha)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.cha)
                    }
                }
            }
        }

        // The 甲醛 cell uses the same mapping, driven by WidgetState.ch2oLevel and shown in mg/m³.
        2 -> {
            views.setTextViewText(R.id.tv_name, "甲醛")
            views.setTextViewText(R.id.tv_value_unit, "mg/m³")
            if (WidgetState.airDeviceOnline) {
                views.setTextViewText(
                    R.id.tv_value,
                    WidgetState.ch2o
                )
                val ch2oLevel = WidgetState.ch2oLevel
                when (ch2oLevel) {
                    0 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.none)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.none)
                    }
                    1 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.you)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.you)
                    }
                    2 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.liang)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.liang)
                    }
                    3 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.VISIBLE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.cha)
                        views.setTextColor(R.id.tv_value_unit, WidgetConstant.cha)
                    }
                }
            }
        }

        // The VOC cell has no unit: tv_value_unit is hidden, and its level branches colour only
        // tv_value.
        3 -> {
            views.setViewVisibility(R.id.tv_value_unit, View.GONE)
            views.setTextViewText(R.id.tv_name, "VOC")
            if (WidgetState.airDeviceOnline) {
                views.setTextViewText(
                    R.id.tv_value,
                    WidgetState.voc
                )
                val vocLevel = WidgetState.vocLevel
                when (vocLevel) {
                    0 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.none)
                    }
                    1 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.you)
                    }
                    2 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.VISIBLE)
                        views.setViewVisibility(R.id.tv_level_cha, View.GONE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.liang)
                    }
                    3 -> {
                        views.setViewVisibility(R.id.tv_level_none, View.GONE)
                        views.setViewVisibility(R.id.tv_level_you, View.GONE)
                        views.setViewVisibility(R.id.tv_level_liang, View.GONE)
                        views.setViewVisibility(R.id.tv_level_cha, View.VISIBLE)
                        views.setTextColor(R.id.tv_value, WidgetConstant.cha)
                    }
                }
            }
        }
    }
    return views
}


    /**
     * Returning null lets the host use its default loading view while the cells are built.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    /**
     * Every cell uses the one environment_view_item layout.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * The position doubles as the id. With hasStableIds true, the host can rely on each id naming
     * the same metric, which holds because the order in getViewAt is fixed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }


}

}
