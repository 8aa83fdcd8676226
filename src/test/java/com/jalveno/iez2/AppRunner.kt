/*
 * Drives the whole app under Robolectric from a script. It starts MainActivity, places the three
 * widgets, then replays each script line and prints what changed. settle() lets the main looper
 * and the cloud server finish a step before anything is printed. texts() flattens a widget's
 * visible views into strings. The test asserts nothing: the printed transcript is its output.
 */
package com.jalveno.iez2

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.device.PreferenceStore
import cloud.CloudServer
import com.google.gson.Gson
import com.jalveno.iez2.widget.device_control.DeviceControlWidget
import com.jalveno.iez2.widget.environment.EnvironmentGridWidgetService
import com.jalveno.iez2.widget.environment.EnvironmentWidget
import com.jalveno.iez2.widget.scene.SceneWidget
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app's start (README): MyApplication, then MainActivity with the stand-in Flutter engine, and
 * the three widgets placed. With -Dcloud=<folder> the cloud stand-in answers from that folder and
 * appDomain points at it. Each line of -Dcalls=<file> plays the Dart side,
 * "<channel> <method> [JSON arguments]", or taps a widget, "tap <SceneWidget|EnvironmentWidget|
 * DeviceControlWidget> <action>"; after each line the reply, the activities the app started (a launch
 * of MainActivity is delivered to it), the calls native code made to Dart and each widget's visible
 * texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Maps the widget names used in "tap" lines to each provider class and its layout. The same
     * keys label the printed widget texts.
     */
    private val providers = mapOf(
        "SceneWidget" to (SceneWidget::class.java to R.layout.scene_layout),
        "EnvironmentWidget" to (EnvironmentWidget::class.java to R.layout.environment_layout),
        "DeviceControlWidget" to (DeviceControlWidget::class.java to R.layout.device_control_layout)
    )

    @Test
    fun run() {
        // Without -Dcloud no server is created. settle() then only idles the looper until half a
        // second has passed.
        val cloud = System.getProperty("cloud")?.let { CloudServer(File(it)) }
        // The url is stored before MainActivity is built, so the app already finds it when it
        // starts.
        cloud?.let { PreferenceStore.putString("appDomain", it.url()) }
        // setup() takes the activity through create, start, resume and visible, so its engine
        // exists when read on the next line.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = activity.get().flutterEngine.dartExecutor
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Each provider gets ACTION_APPWIDGET_ENABLED on a fresh instance. Then one widget of it
        // is created, and the view the manager inflated is kept for printing.
        val views = providers.mapValues { (_, provider) ->
            provider.first.getDeclaredConstructor().newInstance().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
            widgets.getViewFor(widgets.createWidget(provider.first, provider.second))
        }
        // -Dcalls must be set. Blank lines and lines starting with "#" are skipped.
        for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() && !it.startsWith("#") }) {
            // Appending "" guarantees a third element. "tap SceneWidget X" gives [tap,
            // SceneWidget, X]. "ch m" gives [ch, m, ""]. With limit 3, a JSON argument containing
            // spaces stays whole as the third part.
            val (first, second, rest) = (line.trim().split(" ", limit = 3) + "").let { Triple(it[0], it[1], it[2]) }
            println("> $line")
            if (first == "tap") {
                // The broadcast is sent explicitly to the named provider class, with the line's
                // action. It is only handled once settle() idles the looper.
                app.sendBroadcast(Intent(app, providers.getValue(second).first).setAction(rest))
            } else {
                // With no arguments on the line, Gson returns null. Otherwise the JSON becomes
                // maps, lists, strings, doubles or booleans.
                val reply = dart.callFromDart(first, second, Gson().fromJson(rest, Any::class.java))
                // Settling before the reply is printed lets the work the call started, both on the
                // looper and against the server, finish first.
                settle(cloud)
                println("  reply: $reply")
            }
            // This second settle also covers taps, whose broadcast has run only on the looper so
            // far.
            settle(cloud)
            // What the app starts, the system would start: a launch of MainActivity reaches it as a new intent.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach {
                // nextStartedActivity removes each intent as it returns it, so the sequence ends
                // at the first null and no launch is printed twice. Extras are shown as a
                // key-to-value map, or nothing if the intent has none.
                println("  started: $it ${it.extras?.keySet()?.associateWith { key -> it.extras!!.get(key) } ?: ""}")
                // Only launches of MainActivity are handed back to the running activity. Every
                // other intent is only printed.
                if (it.component?.className == MainActivity::class.java.name) activity.newIntent(it)
            }
            dart.toDart.forEach { println("  to Dart: $it") }
            // The list is cleared after printing, so each script line shows only the Dart calls it
            // caused.
            dart.toDart.clear()
            views.forEach { (name, view) -> println("  $name: " + texts(view).joinToString(" | ")) }
            // The environment grid's cells come from its RemoteViewsService, which the launcher binds.
            if (texts(views.getValue("EnvironmentWidget")).contains("查看更多")) {
                // A fresh service is set up on each pass and asked for its factory with an empty
                // Intent.
                val cells = Robolectric.setupService(EnvironmentGridWidgetService::class.java).onGetViewFactory(Intent())
                println("  EnvironmentWidget grid: " + (0 until cells.count).joinToString(" | ") {
                    // Each cell's RemoteViews is inflated into a throwaway FrameLayout so that
                    // texts() can walk it.
                    texts(cells.getViewAt(it)!!.apply(app, FrameLayout(app))).joinToString(" ")
                })
            }
        }
        cloud?.stop()
    }

    /** Runs the main looper until the cloud has been quiet for half a second (ten seconds at most). */
    private fun settle(cloud: CloudServer?) {
        // For example, requests arriving at 0 ms and 300 ms end the wait at about 800 ms. Requests
        // every 400 ms keep it going up to the 10 s cap.
        val end = System.currentTimeMillis() + 10_000
        var seen = -1
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            // idle() runs everything posted to the main looper so far, including broadcasts and UI
            // updates.
            shadowOf(Looper.getMainLooper()).idle()
            // The server's request count is the only sign of activity. Any change in it restarts
            // the half-second quiet window.
            val count = cloud?.requests?.size ?: 0
            if (count != seen) {
                seen = count
                quietSince = System.currentTimeMillis()
            }
            // Sleeping gives the server and background threads real time to run between idles.
            Thread.sleep(20)
        }
    }

    /**
     * Views that are not VISIBLE are dropped together with all their children. Text is collected
     * depth first in child order, so a row holding labels A and B gives [A, B].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Button and other TextView subclasses are caught here, before the ViewGroup branch. An
        // empty text adds nothing.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
