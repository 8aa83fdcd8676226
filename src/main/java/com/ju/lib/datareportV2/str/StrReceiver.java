/*
 * Receives system broadcasts, logs each one, and turns the panel-on action into an onStrPowerOn
 * call on the IStrEventListener obtained from EventCenter.
 */
package com.ju.lib.datareportV2.str;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ju.lib.datareportV2.utils.LogReportUtils;
import com.ju.lib.datareportV2.utils.eventcenter.EventCenter;

/**
 * 开关机广播
 */
public class StrReceiver extends BroadcastReceiver {

    public static final String TAG = "StrReceiver";

    // 开机（面板点亮）
    public static final String ACTION_STR_POWER_ON = "android.intent.action.ACTION_PANEL_ON";

    // 即将关机
    static final String ACTION_STR_POWER_OFF = "android.intent.action.ACTION_PREPARE_SHUTDOWN";

    @Override
    public void onReceive(Context context, Intent intent) {

        LogReportUtils.writeLog(TAG, "onReceive()...");

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        LogReportUtils.writeLog(TAG, "onReceive()", "->", "action =", action);

        // Only the panel-on action is forwarded; any other action, the prepare-shutdown one
        // included, ends after being logged.
        if (StrReceiver.ACTION_STR_POWER_ON.equals(action)) {
            EventCenter.getInstance().getEventListener(IStrEventListener.class).onStrPowerOn(action);
        }
    }
}
