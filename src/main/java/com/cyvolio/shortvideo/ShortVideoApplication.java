package com.cyvolio.shortvideo;

import android.app.Application;

/**
 * The short-video app's application class (the manifest's android:name). Its callers reach the
 * application context through {@link #getInstance()} before any screen or service has one of its own.
 */
public class ShortVideoApplication extends Application {

    private static ShortVideoApplication instance;

    public static ShortVideoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
