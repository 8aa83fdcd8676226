/*
 * Shared base for tests that drive the logging SDK through the main method channel and then read
 * back what it wrote to disk. call() sends a method as the Dart side would and casts the reply to
 * a String. init() must run before any report: it initializes with customer id c-42, then polls
 * until common log info exists for APP_KEY. awaitEvent() polls the JSON lines under
 * files/log_info/<folder> for a matching event and checks the header fields that every event
 * carries.
 */
package com.jalveno.iez2

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ju.lib.datareportV2.api.LogReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The Dart side calling the logging SDK's branches of MyMethodChannel. No strategy can be had here
 * (its keys are in the native library), so each report ends on disk under files/log_info/.
 */
@RunWith(RobolectricTestRunner::class)
abstract class LogReporterTestBase {
    /**
     * The activity is built and set up when the test instance is created, so its engine's executor
     * is ready before any test body runs.
     */
    protected val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor

    protected fun call(method: String, arguments: Any? = null) =
        dart.callFromDart("com.jalveno.iez2.channel", method, arguments).value as String

    protected fun init() {
        assertTrue(call("logReporterInit", mapOf("customid" to "c-42")).startsWith("✅ init 成功"))
        // The init reply can come back before the SDK holds common log info for the appKey, so
        // later reports wait here until it exists.
        waitFor("the appKey") { LogReporter.getInstance().getCommonLogInfo(APP_KEY) != null }
    }

    protected fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 20 ms for up to 10 seconds; once the deadline passes, the assert fails the
        // test with the given description.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The event of this code holding these fields, as written under files/log_info/<folder>. */
    protected fun awaitEvent(folder: String, code: String, fields: Map<String, String> = emptyMap()): Map<String, String> {
        var found: Map<String, String>? = null
        waitFor("event $code $fields") {
            // Every file is re-read on each poll. The kept line is the last one, in walk order,
            // whose eventcode matches and whose entries include all the given fields.
            found = lines(File(LogReporter.getInstance().context.filesDir, "log_info/$folder"))
                .lastOrNull { it["eventcode"] == code && it.entries.containsAll(fields.entries) }
            found != null
        }
        return found!!.also {
            assertEquals(listOf(APP_KEY, "c-42", "日立智家", "com.jalveno.iez2", "Android"),
                listOf(it["appkey"], it["customerid"], it["appname"], it["apppackage"], it["os"]))
        }
    }

    /**
     * Each non-blank line of every file under the folder is parsed as one flat JSON object; blank
     * lines are skipped, so a trailing newline does not become an empty record.
     */
    private fun lines(folder: File): List<Map<String, String>> = folder.walk().filter { it.isFile }
        .flatMap { it.readLines().filter(String::isNotBlank) }
        .map { Gson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type) }
        .toList()

    companion object {
        const val APP_KEY = "YOUR_APP_KEY"
    }
}
