/*
 * Handler base whose subclasses implement processMessage. After onDestroy it drops queued messages
 * and ignores any that still arrive.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Handler;
import android.os.Message;

public abstract class PauseHandler extends Handler {

    private boolean destroyed;

    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message message) {
        if (!destroyed) processMessage(message);
    }

    public void onDestroy() {
        destroyed = true;
        // A null token removes every pending callback and message for this handler.
        removeCallbacksAndMessages(null);
    }
}
