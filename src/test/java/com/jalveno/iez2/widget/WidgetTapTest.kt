/*
 * Tests what tapping each widget's background starts: MainActivity, with an openPage extra naming
 * the page. The environment widget is placed and loaded first, so the shared state holds the box
 * BOX1 before the three taps are sent.
 */
package com.jalveno.iez2.widget

import android.os.Looper
import com.jalveno.iez2.MainActivity
import com.jalveno.iez2.R
import com.jalveno.iez2.widget.device_control.DeviceControlWidget
import com.jalveno.iez2.widget.environment.EnvironmentWidget
import com.jalveno.iez2.widget.scene.SceneWidget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WidgetTapTest : WidgetTestBase() {
    @Test
    fun aTapOnTheBackgroundOpensThePageTheStateNames() {
        startCloud()
        val view = place(EnvironmentWidget(), R.layout.environment_layout)
        waitFor("readings") { view.text(R.id.tv_temp) == "25" }
        val pages = listOf(
            EnvironmentWidget::class.java to WidgetConstant.ACTION_ENV_TO_PAGE,
            SceneWidget::class.java to WidgetConstant.ACTION_SCENE_TO_PAGE,
            DeviceControlWidget::class.java to WidgetConstant.ACTION_DEVICE_TO_PAGE
        ).map { (provider, action) ->
            tap(provider, action)
            // The tap is a broadcast handled on the main looper. Idling it lets the provider start
            // MainActivity before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity.also {
                assertEquals(MainActivity::class.java.name, it.component!!.className)
            }.getStringExtra("openPage")
        }
        // The environment tap opens the detail page for BOX1, the scene tap opens setWidget, and
        // the device tap opens goHome.
        assertEquals(listOf("airBoxDetail:BOX1", "setWidget", "goHome"), pages)
    }
}
