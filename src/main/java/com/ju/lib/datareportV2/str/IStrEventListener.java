/*
 * Callback contract, reached through EventCenter, for the panel-on broadcast that StrReceiver
 * forwards.
 */
package com.ju.lib.datareportV2.str;

import com.ju.lib.datareportV2.utils.eventcenter.IEventListener;

/**
 * 开机事件监听
 *
 * @see IEventListener
 *
 */
public interface IStrEventListener extends IEventListener {

    void onStrPowerOn(String action);
}
