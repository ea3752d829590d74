package com.cyvolio.shortvideo;

import cn.sybedor.android.app.SybedorApplication;

/**
 * The short-video app's application class (the manifest's android:name). Its callers reach the
 * application context through {@link #getInstance()} before any screen or service has one of its own.
 */
public class ShortVideoApplication extends SybedorApplication {

    private static ShortVideoApplication instance;

    public static ShortVideoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.cyvolio.shortvideo.view.FrescoInitializer.initialize(this);
        com.cyvolio.shortvideo.common.account.UserSession.getInstance().restore();
        com.cyvolio.shortvideo.api.ApiErrorHandler.register(this);
        com.cyvolio.shortvideo.common.http.HttpClientManager.getInstance(this)
                .setInterceptor(new com.cyvolio.shortvideo.api.SignatureInterceptor(this));
        com.cyvolio.shortvideo.chat.ChatManager.getInstance().init(this);
        com.cyvolio.shortvideo.helper.ChatNotifier.registerChatListener();
    }
}
