package com.cyvolio.shortvideo.view;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

/**
 * Starts Fresco, which every SimpleDraweeView (AvatarView, the thumbnails) needs before it is
 * inflated. Where the app has no native library folder (the JVM host the app runs on for its
 * start command and tests), Fresco's native loader is given no places to look instead of failing.
 */
public class FrescoInitializer {

    private FrescoInitializer() {
    }

    public static void initialize(Context context) {
        if (context.getApplicationInfo().nativeLibraryDir == null) {
            SoLoader.setInTestMode();
        }
        Fresco.initialize(context);
    }
}
