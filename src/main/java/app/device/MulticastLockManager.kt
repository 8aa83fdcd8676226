/*
 * Keeps at most one Wi-Fi multicast lock for the whole process, so the device can receive
 * multicast UDP traffic while the lock is held. acquire creates and takes the lock once, and the
 * acquired flag turns later calls into no-ops until release drops it. Both methods catch and log
 * any exception instead of throwing, and acquire reports that failure by returning false.
 */
package app.device

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log

object MulticastLockManager {
    private var lock: WifiManager.MulticastLock? = null
    private var acquired = false

    fun acquire(context: Context): Boolean {
        return try {
            if (acquired) {
                Log.d("MulticastLockManager", "多播锁已经获取，无需重复获取")
                true
            } else {
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                lock = wifiManager.createMulticastLock("HitachiUdpBroadcast")
                lock?.acquire()
                acquired = true
                Log.d("MulticastLockManager", "多播锁获取成功")
                true
            }
        } catch (e: Exception) {
            Log.e("MulticastLockManager", "获取多播锁失败: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    fun release() {
        try {
            // Release acts only after a successful acquire, so calling it twice, or before
            // acquire, only logs.
            if (acquired && lock != null) {
                lock?.release()
                lock = null
                acquired = false
                Log.d("MulticastLockManager", "多播锁释放成功")
            } else {
                Log.d("MulticastLockManager", "多播锁未获取或已释放")
            }
        } catch (e: Exception) {
            Log.e("MulticastLockManager", "释放多播锁失败: ${e.message}")
            e.printStackTrace()
        }
    }
}
