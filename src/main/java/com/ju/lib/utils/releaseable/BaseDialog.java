/*
 * A Dialog base that logs its lifecycle steps and swallows show and dismiss failures. It also
 * dismisses itself if it is detached from its window without dismiss having been called: show
 * clears dismissHasCalled, dismiss sets it, and onDetachedFromWindow checks it. Every key event
 * goes first to an optional static performance-test recorder, then to an optional static global
 * key handler that can consume it, and then to normal dispatch. Both statics are set once, and
 * null or later calls are ignored.
 */
package com.ju.lib.utils.releaseable;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.performtest.IPerformTest;

public class BaseDialog extends Dialog {

	private static final String TAG = "BaseDialog";

	/**
	 * Shared by all dialogs; when allowGlobalKeyHandle permits it and handleKey returns true, the
	 * event goes no further.
	 */
	private static CustomKeyHandle sGlobalCustomKeyHandle;
	private static IPerformTest sPerformTest;

	public static void setPerformTest(IPerformTest performTest){
		if(performTest == null){
			LogUtil.d(TAG,"setPerformTest, performTest is null, return");
			return;
		}
		if(sPerformTest != null){
			LogUtil.d(TAG,"sPerformTest have already set, return");
			return;
		}
		sPerformTest = performTest;
	}

	public static void setGlobalCustomKeyHandle(CustomKeyHandle customKeyHandle){
		if(customKeyHandle == null){
			LogUtil.d(TAG,"setCustomKeyHandle, customKeyHandle is null, return");
			return;
		}
		if(sGlobalCustomKeyHandle != null){
			LogUtil.d(TAG,"sCustomKeyHandle have already set, return");
			return;
		}
		sGlobalCustomKeyHandle = customKeyHandle;
	}

	public BaseDialog(Context context) {
		super(context);
	}

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate = " + this);
	}

	/**
	 * True from dismiss until the next show; read by onDetachedFromWindow.
	 */
	private boolean dismissHasCalled = false;

	@Deprecated
	@Override
	public void show() {
		dismissHasCalled = false;
		// Exceptions from super.show are logged and swallowed, so callers never see them.
		try {
			super.show();
		} catch (Exception e) {
			Log.d(TAG, "super.show() error = " + e);
			e.printStackTrace();
		}
		Log.d(TAG, "show = " + this);
	}

	public void safeShow() {
		Log.d(TAG, "safeShow = " + this);
		try {
			show();
		} catch (Exception e) {
			Log.e(TAG, "show error = " + e);
			e.printStackTrace();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d(TAG, "onAttachedToWindow = " + this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart = " + this);
	}

	@Deprecated
	@Override
	public void dismiss() {
		// Set before super.dismiss, so a dismiss that throws still counts as called and the detach
		// check will not retry it.
		dismissHasCalled = true;
		try {
			super.dismiss();
		} catch (Exception e) {
			Log.d(TAG, "super.dismiss() error = " + e);
			e.printStackTrace();
		}
		Log.d(TAG, "dismiss = " + this);
	}

	public void safeDismiss() {
		Log.d(TAG, "safeDismiss = " + this);
		try {
			dismiss();
		} catch (Exception e) {
			Log.e(TAG, "dismiss error = " + e);
			e.printStackTrace();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow = " + this);
		// Because dismiss sets the flag, this recovery runs at most once per show.
		if (!dismissHasCalled) {
			Log.e(TAG, "onDetachedFromWindow() called , but dialog doesn't call dismiss() before , leaked here, we fix it --> " + this);
			safeDismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop = " + this);
	}

	/**
	 * 自定义key处理
	 */
	public interface CustomKeyHandle{
		boolean handleKey(KeyEvent keyEvent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Recording comes before the global handler, so keys the handler consumes are still timed.
		recordKeyCodeTimeForAutoTest(event);
		//如果允许执行全局监听的key
		if(allowGlobalKeyHandle()){
			//如果有全部自定义的处理，且返回true，表示拦截
			if(sGlobalCustomKeyHandle != null
					&& sGlobalCustomKeyHandle.handleKey(event)){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 公共处理性能测试的Spy点
	 * @param event
	 */
	protected void recordKeyCodeTimeForAutoTest(KeyEvent event) {
		LogUtil.d(TAG,"recordKeyCodeTimeForAutoTest, event:", event, "dialog:", getClass().getSimpleName());
		// Timing needs both a registered tester and canAutoTest returning true; otherwise only the
		// debug log runs.
		if(sPerformTest != null && sPerformTest.canAutoTest()){
			sPerformTest.recordKeyCodeTime(event);
		}
	}

	/**
	 * 是否允许拦截全局自定义的key
	 * @return
	 */
	protected boolean allowGlobalKeyHandle(){
		// Subclasses return false to skip the global handler and go straight to normal dispatch.
		return true;
	}


}
