/*
 * Installs itself as the process-wide default uncaught-exception handler, keeping the handler that
 * was there before, and turns the first crash into a text report for an ExceptionObserver before
 * ending the process. init must run before any crash can be caught. handleException returns true
 * for every non-null throwable, so the previous handler is reached only for a null one.
 * writeExceptionLog lets one crash through per process, builds the summary and stack text, and
 * posts a kill 1.5 seconds later. uncaughtException also sleeps 3 seconds and kills the process
 * itself.
 */
package com.ju.lib.utils.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.system.ProcessUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 系统未被try..catch处理的全局异常监听器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Together with sCrashReported, guards writeExceptionLog so only the first throwable in the
     * process is reported; later calls from any thread return early.
     */
    private static final Object sLock = new Object();
    private static volatile boolean sCrashReported;

    private static CrashHandler mCrashHandler;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private ExceptionObserver mExceptionObserver;

    private CrashHandler() {
    }

    /**
     * 单例模式
     */
    public static CrashHandler getInstance() {
        if (mCrashHandler == null) {
            mCrashHandler = new CrashHandler();
        }
        return mCrashHandler;
    }

    /**
     * 初始化方法
     */
    public void init(Context context, ExceptionObserver exceptionObserver) {
        mContext = context;
        mExceptionObserver = exceptionObserver;
        //系统默认的UncaughtException处理类
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //将本类设置为默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable exception) {
        // Delegation happens only for a null throwable and only when a previous handler existed; a
        // null throwable with no previous handler takes the else branch and still kills the
        // process.
        if (!handleException(exception) && mDefaultHandler != null) {
        	LogUtil.i(TAG, "--zyl7a--系统默认的异常处理器来处理异常-- ");
            //如果Handler为空或者处理失败,交给系统处理
            mDefaultHandler.uncaughtException(thread, exception);
        } else {
        	LogUtil.i(TAG, "--zyl7a-- 自定义异常处理器--");
            try {
                //Sleep一会后结束程序
                Thread.sleep(3*1000);
            } catch (InterruptedException e) {
            	LogUtil.i(TAG, "--zyl7--Error--");
            }
            // If the crash came on the main thread, that thread was sleeping above, so the delayed
            // kill posted by writeExceptionLog could not run and this call ends the process.
            ProcessUtil.killProcess(android.os.Process.myPid(), "java crashHandler 1", null);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        LogUtil.i(TAG, "--zyl7a--handleException 1mf2--");
        ex.printStackTrace();
        writeExceptionLog(ex);

        return true;
    }

    public void writeExceptionLog(Throwable throwable) {
        synchronized (sLock) {
            // Check and set run under one lock, so two threads crashing at once cannot both
            // report.
            if (sCrashReported) {
                LogUtil.i(TAG, "writeExceptionLog(), but crash has reported before, this one : ", throwable, ", skip it !!!");
                return;
            } else {
                sCrashReported = true;
            }
        }


        // Read once into a local, so a concurrent init cannot swap the observer between the null
        // check and the call.
        ExceptionObserver observer = mExceptionObserver;

        if (observer != null) {
            String summary = throwable.toString();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            
            Throwable cause = throwable.getCause();
            int level = 0;

            // Appends each cause's trace after the top one; the counter stops after 1001 causes,
            // so a cyclic cause chain cannot loop forever.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();

                if (++level > 1000) { // prevent loop
                    break;
                }
            }

            printWriter.close();
            String result = stringWriter.toString();
            
            LogUtil.i(TAG, summary+result);

            observer.onFindException(summary, result);//返回错误信息.
        }
        // Posted to the main looper so the process also ends when writeExceptionLog is called
        // directly; a call skipped by the flag returns before this and posts nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ProcessUtil.killProcess(android.os.Process.myPid(), "java crashHandler 2", null);
				
			}
		}, 1500);
    }

    public interface ExceptionObserver {
        void onFindException(final String summary, final String result);
    }

}
