/*
 * Checks that enableDebuggable turns on LogReportUtils' debug flag, and that a later app-exit
 * report then writes logcat lines whose tag starts with "DataReportV2_".
 */
package com.jalveno.iez2

import com.ju.lib.datareportV2.utils.LogReportUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class EnableDebuggableTest : LogReporterTestBase() {
    @Test
    fun enableDebuggableTurnsTheSdksDebugOutputOn() {
        init()
        assertTrue(call("enableDebuggable").startsWith("✅ enableDebuggable 成功"))
        assertTrue(LogReportUtils.isDebuggable())
        // The log is cleared so that only output from the report below can satisfy the final
        // check.
        ShadowLog.clear()
        call("logReporterAppExit", mapOf("duration" to "7"))
        awaitEvent("$APP_KEY/2", "200002", mapOf("duration" to "7"))
        assertTrue(ShadowLog.getLogs().any { it.tag.startsWith("DataReportV2_") })
    }
}
