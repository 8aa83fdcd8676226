/*
 * Shared base for widget tests. startCloud copies the default response files into a temporary
 * folder, overrides chosen files, starts CloudServer on that folder, and stores its URL, a user id
 * and a token in PreferenceStore. place() enables a provider, creates a widget the way a launcher
 * does, and returns the view Robolectric renders for it. waitFor polls while idling the main
 * looper so that posted view updates are applied. requestTo and the other helpers read the
 * server's recorded requests and the rendered views. startCloud must run before the helpers that
 * read cloud, since they dereference it.
 */
package com.jalveno.iez2.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.device.PreferenceStore
import cloud.CloudServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/**
 * Widgets placed as a launcher places them, fed by the cloud stand-in on loopback. Each test class
 * runs in a JVM of its own (see the pom), since the app's state and requests outlive a test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class WidgetTestBase {
    protected val app = RuntimeEnvironment.getApplication()
    protected val widgets = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Null until startCloud runs; requestTo uses !! on it.
     */
    protected var cloud: CloudServer? = null
    protected lateinit var folder: File

    /** The cloud answers from src/test/resources/cloud, with the files given here in place of its own. */
    protected fun startCloud(vararg files: Pair<String, String>): CloudServer {
        // Each call makes a new copy, so one test's overriding files never touch the resource
        // folder.
        folder = Files.createTempDirectory("cloud").toFile()
        File("src/test/resources/cloud").copyRecursively(folder)
        // The overrides are written after the copy, so a given name replaces the default file of
        // that name.
        files.forEach { (name, text) -> File(folder, name).writeText(text) }
        return CloudServer(folder).also {
            cloud = it
            PreferenceStore.putString("appDomain", it.url())
            PreferenceStore.putString("userId", "7")
            PreferenceStore.putString("TOKEN", "T1")
            // homeId is removed so that no stored home id is left over from an earlier test.
            PreferenceStore.remove("homeId")
        }
    }

    @After
    fun stopCloud() {
        cloud?.stop()
    }

    protected fun place(provider: AppWidgetProvider, layout: Int): View {
        // ENABLED is sent by hand before createWidget, as happens when the first widget of a
        // provider is added.
        provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        return widgets.getViewFor(widgets.createWidget(provider.javaClass, layout))
    }

    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Idling runs main-thread work that background loads have posted, and the 10 ms sleep
            // gives those loads time. The whole wait is bounded by the 10-second deadline.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    protected fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    protected fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    /**
     * Requests are matched by their "POST /name" prefix, and the newest match wins, so repeated
     * calls return the latest one.
     */
    protected fun requestTo(name: String) = cloud!!.requests.lastOrNull { it.startsWith("POST /$name") }

    /**
     * The tap is sent as an explicit broadcast to the provider class carrying the given action.
     */
    protected fun tap(provider: Class<*>, action: String) = app.sendBroadcast(Intent(app, provider).setAction(action))

    /**
     * Looks up an id by name, so numbered views such as tv_scene_name_1 can be addressed in a
     * loop; an unknown name gives 0.
     */
    protected fun resId(name: String) = app.resources.getIdentifier(name, "id", app.packageName)
}
