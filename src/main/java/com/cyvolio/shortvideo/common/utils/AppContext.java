package com.cyvolio.shortvideo.common.utils;

import android.content.Context;

import com.cyvolio.shortvideo.ShortVideoApplication;

/**
 * The application context for code that runs outside any screen or service.
 */
public class AppContext {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null && ShortVideoApplication.getInstance() != null) {
            context = ShortVideoApplication.getInstance().getApplicationContext();
        }
        return context;
    }
}
