/*
 * Bridges Wi-Fi scanning and connection requests through system services of the passed context.
 * getWifiList turns scan results into maps with ssid, bssid and frequency keys. It returns an
 * empty list when Wi-Fi is off or fine location is not granted. connectWifi builds a network
 * request from a map that holds an ssid and an optional password, and it reports no outcome to the
 * caller.
 */
package com.jalveno.iez2.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier

import androidx.core.app.ActivityCompat

import java.util.ArrayList
import java.util.HashMap

object WifiUtils {
    private const val TAG = "WifiUtils"

    fun getTAG(): String{
        return TAG
    }
    /**
     * 获取WiFi列表
     *
     * @param context Context
     * @return ArrayList<Map<String, Any>>
     */
    fun getWifiList(context: Context): ArrayList<Map<String, Any>> {
        val wifiList: ArrayList<Map<String, Any>> = ArrayList()

        val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // 检查 Wi-Fi 是否开启
        if (wifiManager.isWifiEnabled) {
            // startScan only asks for a new scan. scanResults below returns whatever results the
            // system holds at that moment, which may come from an earlier scan.
            wifiManager.startScan()  // 开始扫描

            // 需要检查权限，确保应用有定位权限
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 获取扫描结果
                val scanResults = wifiManager.scanResults
                for (result in scanResults) {
                    val wifi: MutableMap<String, Any> = HashMap()
                    wifi["ssid"] = result.SSID
                    wifi["bssid"] = result.BSSID
                    wifi["frequency"] = result.frequency

                    wifiList.add(wifi)
                }
            }
        }
        return wifiList
    }

    /**
     * 连接WiFi
     *
     * @param context Activity
     * @param wifiInfo Any
     */
    fun connectWifi(context: Activity, wifiInfo: Any) {
        // 参数 map 的 ssid 为要连接的网络，password 为空时按开放网络连接
        val info = wifiInfo as Map<*, *>
        // A missing or non-String ssid makes this cast throw. A non-String password becomes null
        // through as? and is treated as no password.
        val specifier = WifiNetworkSpecifier.Builder().setSsid(info["ssid"] as String)
        val password = info["password"] as? String
        if (!password.isNullOrEmpty()) {
            specifier.setWpa2Passphrase(password)
        }
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .setNetworkSpecifier(specifier.build())
            .build()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The callback overrides nothing, so the request's success or failure is not reported from
        // here.
        connectivityManager.requestNetwork(request, object : ConnectivityManager.NetworkCallback() {})
    }
}
