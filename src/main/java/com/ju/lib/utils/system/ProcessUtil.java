/*
 * Finds the current process's name, classifies the process as main or child, and routes process
 * kills through a replaceable listener. The name is worked out once and cached: on API 28+ it
 * comes from Application.getProcessName, otherwise from /proc/self/cmdline with ActivityManager as
 * a fallback. processType builds on the name and caches its own answer. Each cache is filled under
 * a lock, with a second check inside the lock. Only non-empty names and valid types are cached, so
 * a failed lookup is retried on the next call.
 */
package com.ju.lib.utils.system;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ju.lib.utils.log.LogUtil;

import java.io.FileInputStream;
import java.util.List;

public class ProcessUtil {

    private static final String TAG = "base-ProcUtil";

    //the interface for kill process, exposed to outer support.
    public interface OpListener {
        //"进程杀死"接口, exitCurProcStatusCode: null:only kill cur proc(when pid != myPid); 0: kill cur proc and exit normal; 1/-1: kill cur proc and exit: 1/-1
        void onKill(final int pid, final String reason, Integer exitCurProcStatusCode);
    }

    public enum ProcessType
    {
        MainProcess,
        ChildProcess,
        InValid
    }


    /**
     * Null until a valid classification is made; InValid results are never stored here.
     */
    private static ProcessType sProcessType = null;

    private static Object sProcessTypeLock = new Object();

    //假定整个生命周期都不变.
    private static String sProcessName = null;
    private static final Object sProcessNameLock = new Object();

    //default impl, just kill itself.
    private static final ProcessUtil.OpListener defaultListener = new ProcessUtil.OpListener() {
        @Override
        public void onKill(int pid, String reason, Integer exitCode) {
            LogUtil.i(TAG, "default, just kill for:", reason);
            // Kills the target first; System.exit runs only when killProcess kept an exit code,
            // which happens only when the target is the current pid.
            android.os.Process.killProcess(pid);
            if (null != exitCode) {
                System.exit(exitCode);
            }
        }
    };
    /**
     * When set, it replaces the default handler for every later killProcess.
     */
    private static ProcessUtil.OpListener sListener = null;

    public static void setListener(final ProcessUtil.OpListener listener) {
        LogUtil.i(TAG, "setListener:", listener);
        sListener = listener;
    }

    /**
     * An exit code is kept only when the target is this process. For example, pid 1234 killed from
     * process 999 with code 0 becomes null, so only a kill is requested.
     */
    public static void killProcess(final int pid, final String reason, final Integer exitCurProcStatusCode) {
        //只有杀当前进程，才允许退出.
        final Integer exitCode = (exitCurProcStatusCode == null
                || android.os.Process.myPid() == pid) ? exitCurProcStatusCode : null;
        //打印仅仅为了日志用，不对重复处理.
        final String logCode = null == exitCode ? "null" : ("" + exitCode);
        LogUtil.w(TAG, "call killProcess:", pid, "reason:", reason, "exitCurProcStatusCode:", logCode);
        // A custom listener decides on its own whether to kill or exit; the default is used only
        // when none is set.
        if (null != sListener) {
            sListener.onKill(pid, reason, exitCode);
        } else {
            defaultListener.onKill(pid, reason, exitCode);
        }
    }

    //获取真实的进程名，eg,  com.example.app
    public static String getProcessName(final Context context) {
        // Fast path without the lock once the name is cached.
        if (null != sProcessName) {
            return sProcessName;
        }
        synchronized (sProcessNameLock) {
            if (null != sProcessName) {
                return sProcessName;
            }

            final String procName = readProcessName(context);
            // A null or empty result returns "" without caching, so a later call tries again.
            if (TextUtils.isEmpty(procName)) {
                return "";
            }
            sProcessName = procName;
            LogUtil.i(TAG, "--> real ProcName: " + sProcessName);
            return sProcessName;
        }//sync
    }

    private static String readProcessName(final Context context) {
			// A null context returns null even on API 28+, where the context would not be needed.
			if (null == context) {
        LogUtil.e(TAG, "err, context = null !");
        return null;
    }

    //if 28 then quick return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        LogUtil.i(TAG, "SDK: " + Build.VERSION.SDK_INT + ", use api directly.");
        return Application.getProcessName();
    }

    //try 1.
    String procName = getProcessNameByCmd();
			// The cmdline result is preferred; ActivityManager is asked only when reading the file
			// failed or gave nothing.
			if (null != procName) {
        return procName;//get it, quick return.
    }
    //try 2, fail safe.
    return getProcessNameByAM(context);
    }

    //读取 /proc/self/cmdline 获取进程名.
    // -API 28/9.0，已有新API:  public static String android.app.Application.getProcessName()
    private static String getProcessNameByCmd() {
        String procName = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream("/proc/self/cmdline");
            // The 1024-byte buffer limits the name: a longer first argument is cut off at that
            // length.
            final byte[] buff = new byte[1024];
            final int len = stream.read(buff);
						// An empty read leaves procName null, so the caller falls back to
						// ActivityManager.
						if (len <= 0) {
                    return procName;
            }
            int idx = 0;
						// cmdline holds NUL-separated arguments, and the name is the bytes before
						// the first NUL. For example, "com.example.app:push\0" gives
						// "com.example.app:push"; if no NUL is read, the whole read is used.
						while (idx < len && 0 != buff[idx]) {//find the first '\0'.
                    ++idx;
            }
            procName = new String(buff, 0, idx, "UTF-8");
            LogUtil.i(TAG, "getProcessNameByCmd: " + procName);
            return procName;
        } catch (Exception e) {
            // Any read or decode failure falls through to return null after the stream is closed.
            LogUtil.e(TAG, "getProcessNameByCmd err: " + e);
        } finally {
						if (null != stream) {
                try {
                    stream.close();
                } catch(Exception e) {
                    LogUtil.e(TAG, "stream close err, skip it.");
                }
            }
        }

        return null;
    }

    //通过ActivityManager查询当前pid对应的进程名.
    private static String getProcessNameByAM(final Context context) {
        String procName = null;
        try {
            final int pid = android.os.Process.myPid();
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						if (null != am) {
                    final List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
                    // A null process list throws inside the try and so ends as null, the same
                    // result as finding no matching pid.
                    for (ActivityManager.RunningAppProcessInfo one : procInfoList) {
								if (one.pid == pid) {
                        procName = one.processName;
                        LogUtil.i(TAG, "getProcessNameByAM: " + procName);
                        break;
                    }
                }//for
            }//am
        } catch (Exception e) {
            LogUtil.e(TAG, "getProcessNameByAM err: " + e);
            return null;
        }
        return procName;
    }

    public static ProcessType processType(final Context context)
    {
        //缓存后继策略：不管什么情况下，第一次赋过值后，不会再重新计算.
				if (null != sProcessType) {
            // Once a type is cached it is returned for the rest of the process lifetime, even if a
            // later call passes a different context.
            return sProcessType;
        }

        //加锁，防止并发调用，重复赋值.
				synchronized (sProcessTypeLock) {
            //第一次进入，缓存计算结果.
						if (null != sProcessType) {
                return sProcessType;
        }

        // A null context or missing names return InValid without caching, so a later call with a
        // usable context can still classify the process.
        if (null == context) {
            LogUtil.e(TAG, "processType(), context is null");
            return ProcessType.InValid;
        }

        // The main process runs under the package's own name. Any other name counts as
        // ChildProcess; for example, package com.example.app in process com.example.app:remote.
        final String packageName = context.getPackageName();
        final String processName =  getProcessName(context);

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(processName)) {
            LogUtil.e(TAG, "processType(), packageName = ", packageName, ", processName = ", processName);
            return ProcessType.InValid;
        }

        //缓存进程类型.
        sProcessType = packageName.equals(processName) ? ProcessType.MainProcess : ProcessType.ChildProcess;
        return sProcessType;
    }//sync
    }//func

}
