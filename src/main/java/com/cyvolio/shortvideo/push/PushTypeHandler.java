package com.cyvolio.shortvideo.push;

import android.content.Context;

/**
 * A {@link PushListener} for one push type, written as handle(); start() registers it with the
 * PushManager.
 */
public abstract class PushTypeHandler extends PushListener {

    public PushTypeHandler(int type) {
        super(type);
    }

    public abstract void handle(Context context, PushContent msg);

    @Override
    public void onPush(Context context, PushContent message) {
        handle(context, message);
    }

    public void start() {
        register();
    }
}
