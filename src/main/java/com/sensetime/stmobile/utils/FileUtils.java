package com.sensetime.stmobile.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The face-tracking model files: they ship in the app's assets ("*.model") and the detection
 * engine reads them from files, so they are copied once into the app's files dir ("model/").
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    public static final String MODEL_DIR = "model";
    public static final String MODEL_SUFFIX = ".model";
    public static final String TRACK_MODEL_NAME = "human_action" + MODEL_SUFFIX;

    private FileUtils() {
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static File getModelDir(Context context) {
        return new File(context.getFilesDir(), MODEL_DIR);
    }

    /** Where the tracking model is (or will be after copying). */
    public static String getTrackModelPath(Context context) {
        return new File(getModelDir(context), TRACK_MODEL_NAME).getAbsolutePath();
    }

    /**
     * Copies every "*.model" asset into the model dir, skipping those already there with the
     * same size. Returns how many were copied.
     */
    public static synchronized int copyModelFiles(Context context) {
        if (context == null) {
            return 0;
        }
        AssetManager assets = context.getAssets();
        String[] names;
        try {
            names = assets.list("");
        } catch (IOException e) {
            Log.e(TAG, "list assets failed: " + e);
            return 0;
        }
        if (names == null) {
            return 0;
        }
        File dir = getModelDir(context);
        int copied = 0;
        for (String name : names) {
            if (!name.endsWith(MODEL_SUFFIX)) {
                continue;
            }
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "cannot create " + dir);
                return copied;
            }
            File target = new File(dir, name);
            try {
                if (copyAsset(assets, name, target)) {
                    copied++;
                }
            } catch (IOException e) {
                Log.e(TAG, "copy " + name + " failed: " + e);
                target.delete();
            }
        }
        return copied;
    }

    /** Copies the models on a worker thread, with the SDK's application context. */
    public static void copyModelFilesAsync() {
        final Context context = XunleiShortVideoSdkImpl.getApplicationContext();
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyModelFiles(context);
            }
        }, "copyModelFiles").start();
    }

    private static boolean copyAsset(AssetManager assets, String name, File target) throws IOException {
        InputStream in = assets.open(name);
        try {
            long size = in.available();
            if (target.exists() && target.length() == size) {
                return false;
            }
            File temp = new File(target.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            return temp.renameTo(target);
        } finally {
            in.close();
        }
    }
}
