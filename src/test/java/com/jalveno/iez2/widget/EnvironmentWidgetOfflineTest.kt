/*
 * Tests the environment widget when the box status reply marks the box offline or lists no boxes
 * at all. Each case replaces isBoxOnLine.json in the cloud's files. By the time either view is
 * drawn, no box detail has been requested.
 */
package com.jalveno.iez2.widget

import android.content.Intent
import android.widget.FrameLayout
import app.state.WidgetState
import com.jalveno.iez2.R
import com.jalveno.iez2.widget.environment.EnvironmentGridWidgetService
import com.jalveno.iez2.widget.environment.EnvironmentWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class EnvironmentWidgetOfflineTest : WidgetTestBase() {
    @Test
    fun showsDashesWhenTheBoxIsOffline() {
        startCloud("isBoxOnLine.json" to """{"code": "200", "data": [{"boxCode": "BOX1", "isOnline": false}]}""")
        val view = place(EnvironmentWidget(), R.layout.environment_layout)
        // Once the offline marker shows, the temperature reads -- and no getBoxDetail request has
        // been recorded.
        waitFor("offline") { view.shown(R.id.tv_device_offline) }
        assertEquals("--", view.text(R.id.tv_temp))
        assertEquals(null, requestTo("getBoxDetail"))
        // The grid's first cell comes from the service's view factory. It is applied to a
        // FrameLayout so that its views can be read.
        val cell = Robolectric.setupService(EnvironmentGridWidgetService::class.java).onGetViewFactory(Intent())
            .getViewAt(0)!!.apply(app, FrameLayout(app))
        assertEquals("--", cell.text(R.id.tv_value))
        // An offline cell shows -- as its value and the no-level marker instead of a level.
        assertTrue(cell.shown(R.id.tv_no_level))
    }

    @Test
    fun anEmptyOnlineListStillRedrawsTheBox() {
        startCloud("isBoxOnLine.json" to """{"code": "200", "data": []}""")
        // hasAirDevice is cleared first. With an empty list, the widget still draws the home name
        // and the environment block.
        WidgetState.hasAirDevice = false
        val view = place(EnvironmentWidget(), R.layout.environment_layout)
        waitFor("the box") { view.text(R.id.tv_home_name) == "环境信息-我的家" && view.shown(R.id.ll_environment) }
        assertEquals(null, requestTo("getBoxDetail"))
    }
}
