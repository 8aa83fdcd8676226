/*
 * Answers location-permission queries from the Flutter side over a method channel. Building the
 * plugin registers it as the channel's handler. Each incoming call name is mapped to a permission
 * check against the stored context, and the resulting Boolean is sent back through the result.
 * Only two call names are recognised; any other name gets notImplemented.
 */
package com.jalveno.iez2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LocationPlugin(context: Context, messenger: BinaryMessenger) : MethodChannel.MethodCallHandler {
    private val TAG = "LocationPlugin"
    private val CHANNEL: String = "com.jalveno.iez2/location_mc"
    private var channel: MethodChannel = MethodChannel(messenger, CHANNEL)

    init {
        // Because registration happens here, constructing the plugin is enough to route channel
        // calls to onMethodCall.
        channel.setMethodCallHandler(this)
    }

    private val appContext: Context = context

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "checkPreciseLocation" -> {
                val ok = ContextCompat.checkSelfPermission(
                    appContext, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                Log.d(TAG, "checkPreciseLocation=$ok")
                result.success(ok)
            }
            "checkAnyLocation" -> {
                val coarse = ContextCompat.checkSelfPermission(
                    appContext, Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                val precise = ContextCompat.checkSelfPermission(
                    appContext, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                // True when either grant exists. For example, coarse granted with fine denied
                // gives true here, while checkPreciseLocation gives false.
                val ok = coarse || precise
                Log.d(TAG, "checkAnyLocation=$ok")
                result.success(ok)
            }
            else -> result.notImplemented()
        }
    }
}
