package com.cyvolio.shortvideo.common.utils;

import de.greenrobot.event.EventBus;

/**
 * Posts app events (user state and the like) on the app's event bus.
 */
public class MessageBus {

    private static final MessageBus INSTANCE = new MessageBus();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
