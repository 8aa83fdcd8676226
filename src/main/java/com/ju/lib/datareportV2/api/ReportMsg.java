/*
 * Pooled builder for Handler messages. Callers obtain one from ReusablePool, chain the code,
 * payload, delay and flags, then call sendTo. sendTo turns it into an android Message, posts it
 * and returns the builder to the pool.
 */
package com.ju.lib.datareportV2.api;

import android.os.Handler;
import android.os.Message;

import com.ju.lib.datareportV2.utils.reusepool.IReusable;
import com.ju.lib.datareportV2.utils.reusepool.ReusablePool;

class ReportMsg implements IReusable {

    /**
     * Upper limit of 300000 ms on any delay passed to sendTo.
     */
    public static final long MAX_DELAY_TIMES_IN_MILLS = 5*60*1000;

    private int what;
    private Object obj;
    private long delayMillis;
    private boolean isPrior;
    private boolean removeSameWhat;

    private ReportMsg() {
    }

    public ReportMsg what(int what) {
        this.what = what;
        return this;
    }

    public ReportMsg obj(Object object) {
        this.obj = object;
        return this;
    }

    public ReportMsg delayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    public ReportMsg isPrior(boolean prior) {
        isPrior = prior;
        return this;
    }

    public ReportMsg removeSameWhat(boolean removeSameWhat) {
        this.removeSameWhat = removeSameWhat;
        return this;
    }

    public void sendTo(Handler handler) {

        // A null handler returns early, and this object is then not recycled.
        if (handler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        if (removeSameWhat) {
            // Removes every queued message with this code, delayed ones included, before posting
            // the new one.
            handler.removeMessages(message.what);
        }
        // Any positive delay is capped and isPrior is ignored; for example, 400000 ms is sent as
        // 300000 ms. Only undelayed messages may jump to the front of the queue.
        if (delayMillis > 0) {
            handler.sendMessageDelayed(message, Math.min(delayMillis, MAX_DELAY_TIMES_IN_MILLS));
        } else {
            if (isPrior) {
                handler.sendMessageAtFrontOfQueue(message);
            } else {
                handler.sendMessage(message);
            }
        }
        // Goes back to the pool once sent, so the caller must not touch it after sendTo.
        ReusablePool.recycle(this);
    }

    @Override
    public void reset() {
        this.what = 0;
        this.obj = null;
        this.delayMillis = 0;
        this.isPrior = false;
        this.removeSameWhat = false;

    }

    @Override
    public int getCacheSize() {
        return 2;
    }
}
