/*
 * Repeats a callback at a fixed interval by reposting itself on a Handler bound to the Looper of
 * the thread that created it. The run flag lets stop end the chain, even when stop is called from
 * inside the callback.
 */
package com.welvidex.gophar.common;

import android.os.Handler;

public class HandlerTimer implements Runnable {
    public interface Callback {
        public void onTimer(HandlerTimer timer);
    }

    private Handler handler = new Handler();
    private long intervalMillisecond;
    private boolean run = false;
    private Callback callback;

    public HandlerTimer(long intervalMillisecond, Callback callback) {
        if (intervalMillisecond <= 0 || callback == null)
            throw new IllegalArgumentException("intervalMillisecond<=0 || callback==null");
        this.intervalMillisecond = intervalMillisecond;
        this.callback = callback;
    }

    /**
     * When immediately is true, the first callback runs synchronously before the first delayed
     * post. start does not cancel an earlier post, so a second start without stop queues a second
     * chain.
     */
    public void start(boolean immediately) {
        if (immediately)
            callback.onTimer(this);
        this.run = true;
        handler.postDelayed(this, intervalMillisecond);
    }

    public void start() {
        start(false);
    }

    public void stop() {
        run = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        callback.onTimer(this);
        if (run)
            handler.postDelayed(this, intervalMillisecond);
    }
}
