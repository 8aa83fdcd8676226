/*
 * An Application subclass that records itself and its wall-clock start time in a companion object
 * during onCreate. logReporterCrash turns each crash summary and trace into an ExceptionLogInfo
 * and passes it to LogReporter.
 */
package com.jalveno.iez2

import android.app.Application
import android.content.Context
import com.ju.lib.datareportV2.api.LogReporter
import com.ju.lib.utils.base.CrashHandler
import com.ju.loginfo.hitachi_iez.ExceptionLogInfo

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Stored in milliseconds. getAppStartTime returns 0 until onCreate has run.
        appStartTime = System.currentTimeMillis()
    }

    /**
     * 安装崩溃处理：未捕获的异常交给日志SDK写入崩溃文件，重启后由 ReportService 上报
     */
    fun logReporterCrash() {
        // The crash time is taken when the handler fires, not when it is installed, and is sent as
        // the millisecond count in decimal text.
        CrashHandler.getInstance().init(this) { summary, trace ->
            LogReporter.getInstance().reportCrash(
                ExceptionLogInfo.Builder()
                    .crashreason(summary)
                    .exceptionlog(trace)
                    .exceptiontime(System.currentTimeMillis().toString())
                    .exceptiontype("crash")
                    .build()
            )
        }
    }

    companion object {
        @JvmField
        var instance: MyApplication? = null
        private var appStartTime = 0L

        @JvmStatic
        fun getInstance(): MyApplication = instance!!

        @JvmStatic
        fun context(): Context = instance!!.applicationContext

        @JvmStatic
        fun getAppStartTime(): Long = appStartTime
    }
}
