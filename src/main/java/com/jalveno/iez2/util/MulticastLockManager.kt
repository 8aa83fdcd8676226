/*
 * Holds a single process-wide Wi-Fi multicast lock. acquireLock creates and acquires it, and
 * records this in isLocked so that repeat calls return true without creating another lock.
 * releaseLock releases the lock and forgets it, and isLockAcquired reports the flag. Failures are
 * logged, and a failed acquisition returns false instead of throwing.
 */
package com.jalveno.iez2.util

import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log

object MulticastLockManager {
    private var multicastLock: WifiManager.MulticastLock? = null
    private var isLocked = false;
    private const val TAG = "MulticastLockManager"
    private const val LOCK_TAG = "HitachiUdpBroadcast"

    /**
     * 获取多播锁
     * @param context Android上下文
     * @return 是否成功获取多播锁
     */
    fun acquireLock(context: Context): Boolean {
        try {
            if (isLocked) {
                android.util.Log.d(TAG, "多播锁已经获取，无需重复获取")
                return true
            }

            val wifiManager : WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            multicastLock = wifiManager.createMulticastLock(LOCK_TAG)
            multicastLock?.acquire()
            // Set only after acquire() returns, so a throwing acquire leaves the flag false and
            // acquireLock returns false.
            isLocked = true

            android.util.Log.d(TAG, "多播锁获取成功")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "获取多播锁失败: ${e.message}")
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * 释放多播锁
     */
    fun releaseLock() {
        try {
            // Both conditions are checked so that releasing without a prior successful acquire
            // only logs and never calls release().
            if (isLocked && multicastLock != null) {
                multicastLock?.release()
                multicastLock = null
                isLocked = false

                android.util.Log.d(TAG, "多播锁释放成功")
            } else {
                android.util.Log.d(TAG, "多播锁未获取或已释放")
            }
        } catch (e: Exception) {
            Log.e(TAG, "释放多播锁失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 检查多播锁是否已获取
     * @return 是否已获取多播锁
     */
    fun isLockAcquired(): Boolean {
        return isLocked
    }
}
