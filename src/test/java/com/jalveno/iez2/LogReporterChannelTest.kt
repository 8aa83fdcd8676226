/*
 * Exercises the log reporter through the channel and through its internals. It covers fields
 * stored on disk for each method, session ids, strategy requests on power-on, strategy XML
 * parsing, the storage and upload queues, and EventCenter under concurrent registration. Tests
 * that need the SDK call init() and read stored events back with awaitEvent(). strategyServer()
 * and powerOn() provide the local server and the power-on event used by the strategy tests.
 */
package com.jalveno.iez2

import android.os.Looper
import com.ju.lib.datareportV2.api.LogReporter
import com.ju.lib.datareportV2.loginfo.SeqIdManager
import com.ju.lib.datareportV2.storage.LogStorageFacade
import com.ju.lib.datareportV2.storage.StorageTask
import com.ju.lib.datareportV2.str.IStrEventListener
import com.ju.lib.datareportV2.strategy.ReportStrategist
import com.ju.lib.datareportV2.strategy.parser.XmlStrategyParser
import com.ju.lib.datareportV2.strategy.response.StrategyResponse
import com.ju.lib.datareportV2.upload.BaseUploadTask
import com.ju.lib.datareportV2.upload.IUploadLevel
import com.ju.lib.datareportV2.upload.UploadManager
import com.ju.lib.datareportV2.util.SystemUtils
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter
import com.ju.lib.datareportV2.utils.eventcenter.IEventListener
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.InputStream
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class LogReporterChannelTest : LogReporterTestBase() {
    @Test
    fun eachReportIsKeptOnDiskWithItsFieldsAndTheCommonOnes() {
        init()
        // Each triple is a channel method, the event code it should store, and the fields sent.
        // The stored event must carry every sent field unchanged.
        val reports = listOf(
            Triple("logReporterAppLaunch", "200001", mapOf("duration" to "1500")),
            Triple("logReporterAppExit", "200002", mapOf("duration" to "2600")),
            Triple("logReporterAppUpgrade", "200003", mapOf("eventresult" to "1", "eventstep" to "download", "nextversion" to "2.1.0", "opertype" to "auto")),
            Triple("logReporterUserLogin", "201001", mapOf("eventresult" to "0", "loginmethod" to "sms", "sid" to "sid-9", "errormsg" to "bad code", "ispname" to "cmcc")),
            Triple("logReporterPageView", "202001", mapOf("pagetype" to "native", "curpageid" to "p-home", "curpagename" to "Home", "isfirst" to "1", "pagereferrer" to "p-login", "duration" to "800")),
            Triple("logReporterPageExit", "202011", mapOf("pagetype" to "native", "curpageid" to "p-home", "curpagename" to "Home", "duration" to "900", "isfirst" to "0")),
            Triple("logReporterClick", "202002", mapOf("objectid" to "btn-1", "objectname" to "Add", "groupid" to "g-1", "groupname" to "Devices", "curpageid" to "p-home", "curpagename" to "Home", "pagetype" to "native", "eventparams" to "{}", "eventresult" to "ok", "objecttype" to "button", "pagereferrer" to "p-login", "pagereferrertitle" to "Login", "sid" to "sid-9", "categorycode" to "c-3")),
            Triple("logReporterBind", "204001", mapOf("deviceid" to "dev-5", "routerssid" to "home-wifi", "bssid" to "aa:bb", "blerssi" to "-60", "eventresult" to "1", "errormsg" to "", "duration" to "30000", "stepdetail" to "s1,s2", "userstepdetail" to "u1")),
            Triple("logReporterException", "001001", mapOf("crashreason" to "NPE in widget", "exceptionlog" to "at Widget.update", "exceptiontype" to "error", "ispname" to "cmcc"))
        )
        for ((method, code, fields) in reports) {
            assertTrue(call(method, fields).contains("report 成功"))
            // Codes starting with "0" are looked up under APP_KEY/0 and all others under
            // APP_KEY/2. For example, 001001 is read from APP_KEY/0 and 200001 from APP_KEY/2.
            awaitEvent(if (code.startsWith("0")) "$APP_KEY/0" else "$APP_KEY/2", code, fields)
        }
        // The bind event also carries userresult "1", although that field was not among those
        // sent.
        assertEquals("1", awaitEvent("$APP_KEY/2", "204001")["userresult"])

        // Called with no fields, a page view is still stored: pagetype is empty, and isfirst and
        // duration are "0".
        assertTrue(call("logReporterPageView").contains("report 成功"))
        awaitEvent("$APP_KEY/2", "202001", mapOf("pagetype" to "", "isfirst" to "0", "duration" to "0"))
    }

    @Test
    fun theEventsOfOneSessionShareItsSessionId() {
        init()
        call("logReporterAppLaunch", mapOf("duration" to "1"))
        // Launch and exit both carry the same sessionid, so no new session starts between two
        // reports.
        val session = awaitEvent("$APP_KEY/2", "200001")["sessionid"]
        call("logReporterAppExit", mapOf("duration" to "2"))
        assertEquals(session, awaitEvent("$APP_KEY/2", "200002")["sessionid"])
    }

    /** The strategy server, on loopback, refusing each request with this error code. */
    private fun strategyServer(errorCode: String) = MockWebServer().apply {
        // Every request gets the same reply, resultCode 1 with the given errorCode.
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody("<response><resultCode>1</resultCode><errorCode>$errorCode</errorCode></response>")
        }
        // The server is started before url() is read, so the strategy url set next carries its
        // real port and the SDK's next strategy request goes to it.
        start()
        LogReporter.getInstance().getCommonLogInfo(APP_KEY).setReportStrategyUrl(url("/strategy").toString())
    }

    /** A power-on event, as the system's broadcast gives it, and the SDK's 5 s wait on its (test) clock. */
    private fun powerOn() {
        // The listener comes from EventCenter, and calling it reaches every registered
        // IStrEventListener, as the Ping test below relies on.
        EventCenter.getInstance().getEventListener(IStrEventListener::class.java).onStrPowerOn("power-on")
        // Six seconds on the paused looper cover the SDK's 5 s wait with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }

    @Test
    fun eachPowerOnAsksForTheStrategyAndKeepsTheNewSeqIdStart() {
        init()
        val server = strategyServer("203001")
        powerOn()
        // The first power-on must send a strategy request within 10 s.
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))
        val context = LogReporter.getInstance().context
        val seqIds = File(context.dataDir, "shared_prefs/${SystemUtils.getCurrentProcessName(context)}-seqid.xml")
        // parseStartCount reads the start count from the current seqId. The next power-on should
        // store this value plus one.
        val start = SeqIdManager.parseStartCount(SeqIdManager.getInstance().initSeqId(APP_KEY))

        powerOn()
        // What the next process start reads: the file, written (through a backup file) on the test clock.
        waitFor("the new seqId start stored") {
            // Each poll advances the looper so that the posted write can run. readText() fails
            // while the file doesn't exist yet, and that counts as empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // If the start is 4, the poll waits for value="5" under the app key's name in the
            // prefs XML.
            runCatching { seqIds.readText() }.getOrDefault("").contains("name=\"$APP_KEY\" value=\"${start + 1}\"")
        }
        // The second power-on must also send a strategy request.
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))
        server.shutdown()
    }

    @Test
    fun aKeyWithoutCommonInfoLetsTheNextStrategyRequestGo() {
        init()
        val server = strategyServer("203009")
        val strategist = ReportStrategist()
        // The key with no common info goes first, and it must not hold back the request for
        // APP_KEY, which has to reach the server.
        strategist.requestStrategy("no-common-info")
        strategist.requestStrategy(APP_KEY)
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))
        // Removing the strategist from EventCenter keeps it from reacting to events in later
        // tests.
        EventCenter.getInstance().unregister(strategist)
        server.shutdown()
    }

    @Test
    fun anIndentedPolicyKeepsItsTagsAndParams() {
        // The indentation is what is tested: parsing must skip the whitespace between tags and
        // still read the tag and the param.
        val policy = """
            <response>
              <resultCode>0</resultCode>
              <dotExcTagList>
                <dotExcTag><eventCode>202002</eventCode><eventStatus>1</eventStatus></dotExcTag>
              </dotExcTagList>
              <paramsTagList>
                <region>cn</region>
              </paramsTagList>
            </response>
        """.trimIndent()
        // parseContent is private, so it is reached by reflection through its (String,
        // InputStream) signature.
        val parseContent = XmlStrategyParser::class.java.getDeclaredMethod("parseContent", String::class.java, InputStream::class.java)
            .apply { isAccessible = true }
        val strategy = parseContent.invoke(XmlStrategyParser(), APP_KEY, policy.byteInputStream()) as StrategyResponse
        assertEquals(listOf("202002"), strategy.dotExcTags.map { it.eventCode })
        // Each element under paramsTagList becomes an extMaps entry, mapping tag name to text.
        assertEquals(mapOf("region" to "cn"), strategy.extMaps)
    }

    @Test
    fun aStorageTaskWithoutCallbackLetsTheNextOneOfItsKeyRun() {
        init()
        val executor = LogStorageFacade.getInstance().executor
        val ran = CountDownLatch(1)
        // Both tasks share the key "k". The first one has no callback, so the latch can only count
        // down if the second task still runs after it.
        executor.execute(ReusablePool.obtain(StorageTask::class.java).setTaskType(StorageTask.TYPE_READ_STRATEGY).setAppKey("k"))
        executor.execute(ReusablePool.obtain(StorageTask::class.java).setTaskType(StorageTask.TYPE_READ_STRATEGY).setAppKey("k")
            .setTaskCallback { ran.countDown() })
        assertTrue(ran.await(10, TimeUnit.SECONDS))
    }

    /**
     * A task at the minimum level, with null for both other constructor arguments, whose run() is
     * just the given lambda.
     */
    private class Upload(private val body: () -> Unit) : BaseUploadTask<IUploadLevel>(IUploadLevel { IUploadLevel.MIN_LEVEL }, null, null) {
        override fun run() = body()
    }

    @Test
    fun uploadsGoOnAfterATaskThrows() {
        // One latch shows the throwing task ran. The other shows that a task enqueued afterwards
        // still runs.
        val (failed, ran) = List(2) { CountDownLatch(1) }
        UploadManager.getInstance().enqueue(Upload { failed.countDown(); throw IllegalStateException("upload failed") })
        assertTrue(failed.await(10, TimeUnit.SECONDS))
        UploadManager.getInstance().enqueue(Upload { ran.countDown() })
        assertTrue(ran.await(10, TimeUnit.SECONDS))
    }

    /**
     * The test has its own listener interface, so only its own listeners answer
     * getEventListener(Ping::class.java).
     */
    interface Ping : IEventListener {
        fun ping()
    }

    @Test
    fun listenersRegisteredWhileTheLastOneLeavesAllHearTheEvent() {
        val center = EventCenter.getInstance()
        // Five hundred rounds raise the chance of hitting the race between one removal and two
        // registrations.
        repeat(500) {
            val heard = AtomicInteger()
            val (old, first, second) = List(3) { object : Ping { override fun ping() { heard.incrementAndGet() } } }
            center.register(old)
            // The barrier of three releases the unregister and the two registers together, on
            // three threads. Each thread is joined for at most 5 s.
            val together = CyclicBarrier(3)
            listOf({ center.unregister(old) }, { center.register(first) }, { center.register(second) })
                .map { thread { together.await(5, TimeUnit.SECONDS); it() } }.forEach { it.join(5_000) }
            // The call reaches every registered Ping. A count of exactly 2 means old is gone while
            // first and second are both present.
            center.getEventListener(Ping::class.java).ping()
            // Both are removed so the next round starts with no Ping listeners.
            listOf(first, second).forEach(center::unregister)
            assertEquals(2, heard.get())
        }
    }
}
