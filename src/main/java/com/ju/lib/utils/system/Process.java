/*
 * Deprecated static shortcuts that forward to ProcessUtil: one returns the current process name,
 * the other kills the current process with exit status 0.
 */
package com.ju.lib.utils.system;

import android.content.Context;

import com.ju.lib.utils.log.LogUtil;

/**
 * 进程工具类.
 */
public class Process {

    private static final String TAG = "BaseLib-Process";

    //获取当前进程名.
    @Deprecated
    public static String getProcessName(final Context context) {
        return ProcessUtil.getProcessName(context);
    }

    //退出当前进程.
    @Deprecated
    public static void quitCurrentProcess() {
        LogUtil.i(TAG, "quitCurrentProcess...");
        // Passing myPid means killProcess keeps the exit code, so under the default handler the
        // process is killed and System.exit(0) is called.
        ProcessUtil.killProcess(android.os.Process.myPid(), TAG, 0);
    }

}
