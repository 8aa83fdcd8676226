/*
 * Tests the scene widget with the default cloud files. It shows four scene names under the home
 * name, and a tapped scene is run through the cloud. Scene 2 goes to deviceControl and scene 4 to
 * qgDeviceControl, so different scenes take different request paths. Removing one of two placed
 * widgets does not stop the refresh of the other.
 */
package com.jalveno.iez2.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import app.state.WidgetState
import com.jalveno.iez2.R
import com.jalveno.iez2.widget.scene.SceneWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SceneWidgetTest : WidgetTestBase() {
    @Test
    fun showsFourScenesAndRunsTheTappedOne() {
        startCloud()
        val view = place(SceneWidget(), R.layout.scene_layout)
        waitFor("scenes") { view.text(R.id.tv_scene_name_4) == "舒适" }
        assertEquals("场景面板-我的家", view.text(R.id.tv_home_name))
        assertEquals(listOf("回家", "离家", "睡眠"), (1..3).map { view.text(resId("tv_scene_name_$it")) })
        // Home id 101 from the default home list is sent both as a query parameter and in the
        // body.
        assertEquals("POST /getSceneList?homeId=101 {\"homeId\":\"101\"}", requestTo("getSceneList"))

        tap(SceneWidget::class.java, SceneWidget.ACTION_SCENE_2)
        waitFor("deviceControl") { requestTo("deviceControl") != null }
        val control = requestTo("deviceControl")!!
        assertTrue(control, control.contains("\"sceneId\":12"))
        // Scene 2 sends sceneId 12, an iuCtrlInfo entry with iuSn S2, and controller XKQ1.
        assertTrue(control, control.contains("\"iuCtrlInfo\":[{") && control.contains("\"iuSn\":\"S2\""))
        assertTrue(control, control.contains("\"xkqCode\":\"XKQ1\""))

        tap(SceneWidget::class.java, SceneWidget.ACTION_SCENE_4)
        waitFor("qgDeviceControl") { requestTo("qgDeviceControl") != null }
        val qg = requestTo("qgDeviceControl")!!
        // The scene 4 body targets QG1 and must carry fhst_temp 26 but not 22.
        assertTrue(qg, qg.contains("\"iezCode\":\"QG1\"") && qg.contains("\"fhst_temp\":26") && !qg.contains("\"fhst_temp\":22"))
    }

    @Test
    fun removingOneOfTwoPlacedWidgetsKeepsTheOtherRefreshed() {
        startCloud()
        val provider = SceneWidget()
        val view = place(provider, R.layout.scene_layout)
        val second = widgets.createWidget(SceneWidget::class.java, R.layout.scene_layout)
        waitFor("scenes") { view.text(R.id.tv_scene_name_1) == "回家" }
        provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second))
        // Requests from the initial load are cleared, so the wait only sees a getHomeList caused
        // by refreshWidgets after the delete.
        cloud!!.requests.clear()
        WidgetState.refreshWidgets()
        waitFor("home list") { requestTo("getHomeList") != null }
    }
}
