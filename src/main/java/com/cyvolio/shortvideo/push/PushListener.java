/*
 * Base for per-type push handlers: a subclass is bound to one message type, and register adds it
 * to the PushManager singleton, which routes messages of that type to onPush.
 */
package com.cyvolio.shortvideo.push;

import android.content.Context;

public abstract class PushListener {
    private int type;
    private PushManager manager;

    public PushListener(int type) {
        manager = PushManager.getInstance();
        this.type = type;
    }

    public void register() {
        manager.registerListener(type, this);
    }

    public abstract void onPush(Context context, PushContent message);
}
