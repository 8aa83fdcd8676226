/*
 * Checks that a crash triggered through the channel reaches the default uncaught-exception
 * handler, is saved as a crash log with its reason, its type and a stack trace, and is followed by
 * a start of ReportService.
 */
package com.jalveno.iez2

import android.os.Looper
import com.ju.lib.datareportV2.upload.ReportService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CrashReportTest : LogReporterTestBase() {
    @Test
    fun aSimulatedCrashIsWrittenWithItsTraceForReportService() {
        init()
        assertEquals("✅ logReporterCrash 成功", call("logReporterCrash"))
        assertEquals("崩溃已触发，App 即将闪退，重启后自动上报", call("simulateCrash"))
        // The posted throw is uncaught: the runtime hands it to the default handler, as here.
        val crash = runCatching { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }.exceptionOrNull()!!
        // The throw runs on this thread inside idleFor, so runCatching captures it, and "!!" fails
        // the test if nothing was thrown. It is then handed to the handler, with the main looper's
        // thread as the crashing thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, crash)

        val log = awaitEvent("crashes", "001001")
        // The stored reason must equal the Throwable's toString(): the class name plus the
        // message.
        assertEquals(crash.toString(), log["crashreason"])
        // A "\tat " line shows that a stack frame was stored, not only the message.
        assertTrue(log["exceptionlog"]!!.contains("模拟崩溃测试") && log["exceptionlog"]!!.contains("\tat "))
        assertEquals("crash", log["exceptiontype"])
        // Polls until the next started service is ReportService. nextStartedService removes each
        // entry as it reads it.
        waitFor("ReportService") {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.component?.className == ReportService::class.java.name
        }
    }
}
