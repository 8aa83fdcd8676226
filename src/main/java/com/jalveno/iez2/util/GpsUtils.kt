/*
 * Reports whether the GPS provider is on, using the application context. MyApplication.onCreate
 * must have run first.
 */
package com.jalveno.iez2.util

import android.content.Context
import android.location.LocationManager
import com.jalveno.iez2.MyApplication

object GpsUtils {
    /**
     * GPS 定位是否开启
     */
    fun isGPSEnabled(): Boolean {
        val locationManager = MyApplication.context().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
