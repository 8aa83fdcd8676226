/*
 * Tests the device control widget against the cloud's default response files. Placing it shows the
 * count of running devices and the count of partly online ones. The one-key shutdown tap sends
 * oneKeyClose. Removing one of two placed widgets does not stop the refresh of the other.
 */
package com.jalveno.iez2.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import app.state.WidgetState
import com.jalveno.iez2.R
import com.jalveno.iez2.widget.device_control.DeviceControlWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceControlWidgetTest : WidgetTestBase() {
    @Test
    fun countsDevicesAndShutsDownTheOnlineOnes() {
        startCloud()
        val view = place(DeviceControlWidget(), R.layout.device_control_layout)
        waitFor("counts") { view.shown(R.id.ll_have_online) }
        // With the default files, the widget counts 2 running devices and 1 partly online.
        assertEquals("2", view.text(R.id.tv_run_device_num))
        assertEquals("1", view.text(R.id.tv_part_online_num))

        tap(DeviceControlWidget::class.java, WidgetConstant.ACTION_ONE_KEY_SHUTDOWN)
        waitFor("oneKeyClose") { requestTo("oneKeyClose") != null }
        val close = requestTo("oneKeyClose")!!
        // The shutdown body names IEZ1 with its controller XKQ1 and leaves out IEZ2, so only the
        // devices the test name calls online are included.
        assertTrue(close, close.contains("\"iezCode\":\"IEZ1\"") && close.contains("\"xkqCode\":\"XKQ1\""))
        assertFalse(close, close.contains("IEZ2"))
    }

    @Test
    fun removingOneOfTwoPlacedWidgetsKeepsTheOtherRefreshed() {
        startCloud()
        val provider = DeviceControlWidget()
        val view = place(provider, R.layout.device_control_layout)
        val second = widgets.createWidget(DeviceControlWidget::class.java, R.layout.device_control_layout)
        waitFor("counts") { view.shown(R.id.ll_have_online) }
        // The delete broadcast for the second id goes through the same provider instance that
        // placed the first widget.
        provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second))
        // Requests from the initial load are cleared, so the wait below only sees a getHomeList
        // caused by refreshWidgets.
        cloud!!.requests.clear()
        WidgetState.refreshWidgets()
        waitFor("home list") { requestTo("getHomeList") != null }
    }
}
