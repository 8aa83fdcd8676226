/*
 * Tests the no-home state of all three widgets. Without a stored user id, nothing is requested and
 * each widget shows its no-home text. A failed home list reply also falls back to no home, without
 * fetching scenes.
 */
package com.jalveno.iez2.widget

import app.device.PreferenceStore
import app.state.WidgetState
import com.jalveno.iez2.R
import com.jalveno.iez2.widget.device_control.DeviceControlWidget
import com.jalveno.iez2.widget.environment.EnvironmentWidget
import com.jalveno.iez2.widget.scene.SceneWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NoHomeTest : WidgetTestBase() {
    @Test
    fun withoutAUserTheWidgetsShowNoHome() {
        startCloud()
        // startCloud always stores userId, so it is removed afterwards. With no user, the widgets
        // make no cloud request at all.
        PreferenceStore.remove("userId")
        val scene = place(SceneWidget(), R.layout.scene_layout)
        val environment = place(EnvironmentWidget(), R.layout.environment_layout)
        val device = place(DeviceControlWidget(), R.layout.device_control_layout)
        waitFor("no home") { listOf(scene, environment, device).all { it.shown(R.id.tv_new_home) } }
        assertEquals("场景面板-暂无家庭", scene.text(R.id.tv_home_name))
        assertEquals("环境信息-暂无家庭", environment.text(R.id.tv_home_name))
        assertEquals("暂无家庭", device.text(R.id.tv_home_name))
        assertTrue(cloud!!.requests.isEmpty())
    }

    @Test
    fun aFailedHomeListShowsNoHome() {
        startCloud("getHomeList.json" to """{"code": "500", "message": "server busy"}""")
        // hasHome is set to true, so the no-home view comes from the 500 reply rather than from
        // the flag.
        WidgetState.hasHome = true
        val scene = place(SceneWidget(), R.layout.scene_layout)
        waitFor("no home") { scene.shown(R.id.tv_new_home) }
        assertEquals("场景面板-暂无家庭", scene.text(R.id.tv_home_name))
        assertEquals(null, requestTo("getSceneList"))
    }
}
