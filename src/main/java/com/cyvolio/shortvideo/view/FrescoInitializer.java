package com.cyvolio.shortvideo.view;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.DirectorySoSource;
import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.SoSource;

import java.io.File;

/**
 * Starts Fresco, which every SimpleDraweeView (AvatarView, the thumbnails) needs before it is
 * inflated. Where the app has no native library folder (the JVM host the app runs on for its
 * start command and tests), Fresco's native loader looks in the JVM's library folders instead.
 */
public class FrescoInitializer {

    private FrescoInitializer() {
    }

    public static void initialize(Context context) {
        if (context.getApplicationInfo().nativeLibraryDir == null) {
            SoLoader.setSoFileLoader(new SoFileLoader() {
                @Override
                public void load(String path, int flags) {
                    System.load(path);
                }
            });
            String[] folders = System.getProperty("java.library.path").split(File.pathSeparator);
            SoSource[] sources = new SoSource[folders.length];
            for (int i = 0; i < folders.length; i++) {
                sources[i] = new DirectorySoSource(new File(folders[i]), 0);
            }
            SoLoader.setSoSources(sources);
        }
        Fresco.initialize(context);
    }
}
