/*
 * Tests a widget refresh when the cloud expects token T2 while the stored token is T1. The first
 * request, getHomeList, goes out with T1. The widget then logs in with refresh token R1, stores
 * the new T2 and R2, and goes on to draw the scenes.
 */
package com.jalveno.iez2.widget

import app.device.PreferenceStore
import com.jalveno.iez2.R
import com.jalveno.iez2.widget.scene.SceneWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExpiredTokenTest : WidgetTestBase() {
    @Test
    fun a401LogsInAgainWithTheRefreshTokenAndTheRefreshGoesOn() {
        startCloud("token" to "T2")
        // These stored login fields feed the login body; lastLoginNum 3.0 is sent as the integer
        // version 3.
        listOf("loginTel" to "13800000000", "registrationID" to "reg", "lastLoginNum" to "3.0", "loginType" to "1",
            "refreshToken" to "R1").forEach { (key, value) -> PreferenceStore.putString(key, value) }
        val view = place(SceneWidget(), R.layout.scene_layout)
        waitFor("scenes after login") { view.text(R.id.tv_scene_name_1) == "回家" }
        // The first recorded request is getHomeList rather than login, so login is a reaction to
        // that reply and not a startup step.
        assertTrue(cloud!!.requests.first().startsWith("POST /getHomeList"))
        assertEquals("T2", PreferenceStore.getString("TOKEN"))
        assertEquals("R2", PreferenceStore.getString("refreshToken"))
        val login = requestTo("login")!!
        assertTrue(login, login.contains("\"refreshToken\":\"R1\"") && login.contains("\"version\":3,"))
    }
}
