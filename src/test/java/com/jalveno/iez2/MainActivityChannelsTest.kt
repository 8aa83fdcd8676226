/*
 * Tests MainActivity's two method channels, com.jalveno.iez2.channel and the location channel, by
 * calling them as the Dart side would. Device state is set through Robolectric shadows before each
 * call. Replies are compared in their string form, which the assertions show as "success <value>",
 * "error <code>: <message>" or "notImplemented". Messages the activity sends toward Dart are read
 * from the executor's toDart list. JUnit builds a new instance for each test, so each test gets a
 * new activity and controller.
 */
package com.jalveno.iez2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Vibrator
import com.baidu.mapapi.SDKInitializer
import com.jalveno.iez2.widget.WidgetConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Dart side, played through the stand-in messenger, calling MainActivity's two channels. */
@RunWith(RobolectricTestRunner::class)
class MainActivityChannelsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The controller is kept so that tests can deliver new intents to the running activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val dart = controller.get().flutterEngine.dartExecutor

    private fun call(method: String, arguments: Any? = null) =
        dart.callFromDart("com.jalveno.iez2.channel", method, arguments).toString()

    private fun location(method: String) = dart.callFromDart("com.jalveno.iez2/location_mc", method, null).toString()

    /**
     * The cast to T is unchecked, so a wrong type shows up only where the caller uses the result.
     */
    private fun <T> service(name: String) = app.getSystemService(name) as T

    @Test
    fun queriesFollowTheDevice() {
        val locationManager = service<LocationManager>(Context.LOCATION_SERVICE)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // Toggling the provider between calls changes the reply, so the GPS query reads the
        // provider flag at call time rather than a value taken at startup.
        assertEquals("success false", call("isGPSEnabled"))
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        assertEquals("success true", call("isGPSEnabled"))

        // isNfcAble follows the NFC system feature, while isNfcOpen follows the enabled state of
        // the default adapter.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false)
        assertEquals(listOf("success true", "success false"), listOf(call("isNfcAble"), call("isNfcOpen")))
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        assertEquals("success true", call("isNfcOpen"))

        // With no location permission, both checks are false. Coarse alone satisfies only
        // checkAnyLocation, and adding fine makes both true. The channel has no branch for
        // checkBackgroundLocation.
        assertEquals(listOf("success false", "success false"), listOf(location("checkPreciseLocation"), location("checkAnyLocation")))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(listOf("success false", "success true"), listOf(location("checkPreciseLocation"), location("checkAnyLocation")))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(listOf("success true", "success true"), listOf(location("checkPreciseLocation"), location("checkAnyLocation")))
        assertEquals("notImplemented", location("checkBackgroundLocation"))

        // One scan result comes back from getWifiList as a list of maps with the keys ssid, bssid
        // and frequency. The frequency is an Int, so the raw value is compared rather than its
        // string form.
        shadowOf(service<WifiManager>(Context.WIFI_SERVICE)).setScanResults(listOf(ScanResult().apply {
            SSID = "home-2.4G"; BSSID = "aa:bb:cc:dd:ee:ff"; frequency = 2412
        }))
        assertEquals(listOf(mapOf("ssid" to "home-2.4G", "bssid" to "aa:bb:cc:dd:ee:ff", "frequency" to 2412)),
            dart.callFromDart("com.jalveno.iez2.channel", "getWifiList", null).value)
    }

    @Test
    fun connectWifiRequestsTheNetwork() {
        // The reply's value is empty, so the string form ends in a space. The visible effect is
        // one network callback registered with the connectivity manager.
        assertEquals("success ", call("connectWifi", mapOf("ssid" to "HA-AP-01", "password" to "12345678")))
        assertEquals(1, shadowOf(service<ConnectivityManager>(Context.CONNECTIVITY_SERVICE)).networkCallbacks.size)
    }

    @Test
    fun theMulticastLockIsHeldFromAcquireToRelease() {
        val wifi = shadowOf(service<WifiManager>(Context.WIFI_SERVICE))
        // Two acquires still leave a single active lock, so one release is enough to free it.
        assertEquals("success true", call("acquireMulticastLock"))
        assertEquals("success true", call("acquireMulticastLock"))
        assertEquals(1, wifi.activeLockCount)
        assertEquals("success true", call("releaseMulticastLock"))
        assertEquals(0, wifi.activeLockCount)
    }

    @Test
    fun sharedStringsAreSavedReadAndRemovedByAnEmptyValue() {
        // Saving replies with null. Saving an empty value removes the key, after which a read
        // returns an empty string rather than null.
        assertEquals("success null", call("widgetsShareStringSave", mapOf("key" to "userId", "value" to "7")))
        assertEquals("success 7", call("widgetsShareStringGet", "userId"))
        call("widgetsShareStringSave", mapOf("key" to "userId", "value" to ""))
        assertEquals("success ", call("widgetsShareStringGet", "userId"))
    }

    @Test
    fun aPageFromAWidgetReachesDartOnce() {
        // The widget page extra makes the activity send openPage with no argument. The page name
        // is held until Dart asks for it; getSchemePageName hands it out once and returns empty
        // after that.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra(WidgetConstant.OPEN_PAGE, "airBoxDetail:BOX1"))
        assertEquals(listOf("com.jalveno.iez2.channel openPage null"), dart.toDart)
        assertEquals("success airBoxDetail:BOX1", call("getSchemePageName"))
        assertEquals("success ", call("getSchemePageName"))
    }

    @Test
    fun aDiscoveredTagGoesToNfcUtilsAndItsIdToDart() {
        // The tag id bytes 04, A1, 0F reach Dart as the lowercase hex string 04a10f. On this mock
        // tag, connectTag and disconnectTag reply null, while transceive fails with NOT_CONNECTED.
        val tag = Tag.createMockTag(byteArrayOf(0x04, 0xA1.toByte(), 0x0F), intArrayOf(1), arrayOf(Bundle()), 0)
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        assertEquals(listOf("com.jalveno.iez2.channel getNfcTag 04a10f"), dart.toDart)
        assertEquals(listOf("success null", "error NOT_CONNECTED: 标签未连接", "success null"),
            listOf(call("connectTag"), call("transceive", "2b01"), call("disconnectTag")))
    }

    @Test
    fun openBrowserStartsAViewIntentOrToastsOnAnEmptyUrl() {
        val url = "https://example.com/help"
        // A resolve entry is registered for this exact view intent, so the shadow package manager
        // can resolve it when openBrowser starts it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        assertEquals("success null", call("openBrowser", url))
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, url), listOf(started.action, started.dataString))
        // An empty URL starts no activity and shows a toast instead.
        call("openBrowser", "")
        assertEquals("无效的url", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRemainingCallsReachTheirServices() {
        assertEquals("success true", call("vibrate"))
        // vibrate asks for a 200 ms vibration.
        assertEquals(200L, shadowOf(service<Vibrator>(Context.VIBRATOR_SERVICE)).milliseconds)
        assertEquals("success null", call("initBaiduMap"))
        // The map SDK is initialized with the application context, not the activity.
        assertSame(app, SDKInitializer.initializedWith)
        // getAppStartTime replies with epoch milliseconds; the check only bounds the value between
        // 1 and the current time.
        assertTrue(call("getAppStartTime").removePrefix("success ").toLong() in 1..System.currentTimeMillis())
        // Method names the channel does not know fall through to notImplemented.
        assertEquals("notImplemented", call("noSuchMethod"))
    }
}
