/*
 * Lists nearby Wi-Fi networks as maps with ssid, bssid and frequency keys. The list comes back
 * empty when Wi-Fi is off or when fine location permission is not granted.
 */
package app.device

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat

object WifiUtils {
    private const val logTag = "WifiUtils"

    @SuppressLint("MissingPermission", "ServiceCast")
    fun checkWifiInfo(context: Activity, wifiInfo: Any) {

    }

    fun scanWifi(context: Context): ArrayList<Map<String, Any>> {
        val arr = ArrayList<Map<String, Any>>()
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wifiManager.isWifiEnabled) {
            // startScan only requests a scan; scanResults is read right away, so the list holds
            // whatever results the system has at that moment.
            wifiManager.startScan()
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val scanResults = wifiManager.scanResults
                for (scanResult in scanResults) {
                    val params = HashMap<String, Any>()
                    params["ssid"] = scanResult.SSID
                    params["bssid"] = scanResult.BSSID
                    // frequency is the channel's primary frequency in MHz, for example 2412 for
                    // 2.4 GHz channel 1.
                    params["frequency"] = scanResult.frequency
                    arr.add(params)
                }
            }
        }
        return arr
    }
}
