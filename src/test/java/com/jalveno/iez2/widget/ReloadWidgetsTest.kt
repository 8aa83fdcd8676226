/*
 * Tests the reloadWidgets channel call. A scene widget created while the scene flag is off makes
 * no request. The call from Dart then redraws it from the cloud, with the home name and the
 * scenes.
 */
package com.jalveno.iez2.widget

import app.state.WidgetState
import com.jalveno.iez2.MainActivity
import com.jalveno.iez2.R
import com.jalveno.iez2.widget.scene.SceneWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ReloadWidgetsTest : WidgetTestBase() {
    @Test
    fun reloadWidgetsFromDartRedrawsThePlacedWidgetsFromTheCloud() {
        startCloud()
        // The widget is created directly, without the enable broadcast, while the flag is off. Any
        // later requests can therefore only come from reloadWidgets.
        WidgetState.hasSceneWidget = false
        val view = widgets.getViewFor(widgets.createWidget(SceneWidget::class.java, R.layout.scene_layout))
        WidgetState.hasSceneWidget = true
        assertTrue(cloud!!.requests.isEmpty())
        val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor
        assertEquals("success null", dart.callFromDart("com.jalveno.iez2.channel", "reloadWidgets", null).toString())
        waitFor("home and scenes") { view.text(R.id.tv_scene_name_1) == "回家" }
        assertEquals("场景面板-我的家", view.text(R.id.tv_home_name))
    }
}
