/*
 * Tests the environment widget's normal path with the default cloud files. It checks the header
 * readings, the four grid cells built by EnvironmentGridWidgetService, the level shown for each
 * reading, and the status request sent by the refresh button.
 */
package com.jalveno.iez2.widget

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.jalveno.iez2.R
import com.jalveno.iez2.widget.environment.EnvironmentGridWidgetService
import com.jalveno.iez2.widget.environment.EnvironmentWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class EnvironmentWidgetTest : WidgetTestBase() {
    @Test
    fun showsReadingsWithTheirLevelsAndRefreshes() {
        startCloud()
        val view = place(EnvironmentWidget(), R.layout.environment_layout)
        waitFor("readings") { view.text(R.id.tv_temp) == "25" }
        assertEquals("40", view.text(R.id.tv_humi))
        assertEquals("环境信息-我的家", view.text(R.id.tv_home_name))

        val factory = Robolectric.setupService(EnvironmentGridWidgetService::class.java).onGetViewFactory(Intent())
        // Each cell is applied to a FrameLayout parent, so its views can be read like any inflated
        // layout.
        val cells = (0 until factory.count).map { factory.getViewAt(it)!!.apply(app, FrameLayout(app)) }
        assertEquals(listOf("PM2.5", "CO₂", "甲醛", "VOC"), cells.map { it.text(R.id.tv_name) })
        assertEquals(listOf("50", "1250", "0.05", "2"), cells.map { it.text(R.id.tv_value) })
        // The list runs none, you, liang, cha, so the index of the one visible level view is the
        // level. For example, PM2.5 at 50 shows index 2 and CO₂ at 1250 shows index 3.
        val levels = listOf(R.id.tv_level_none, R.id.tv_level_you, R.id.tv_level_liang, R.id.tv_level_cha)
        assertEquals(listOf(2, 3, 1, 3), cells.map { cell -> levels.indexOfFirst { cell.shown(it) } })
        // The PM2.5 value text takes the colour constant of its level, liang.
        assertEquals(WidgetConstant.liang, cells[0].findViewById<TextView>(R.id.tv_value)!!.currentTextColor)

        tap(EnvironmentWidget::class.java, WidgetConstant.ACTION_ENV_REFRESH_BUTTON)
        waitFor("latest status") { requestTo("getBoxLatestStatus") != null }
        // The refresh asks for the latest status of the single box BOX1, sent as the request body.
        assertTrue(requestTo("getBoxLatestStatus")!!.endsWith("{\"boxCodeList\":[{\"boxCode\":\"BOX1\"}]}"))
    }
}
