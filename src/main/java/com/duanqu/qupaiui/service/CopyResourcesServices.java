package com.duanqu.qupaiui.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by QupaiSDK.init: copies the editor's bundled resources (the "Qupai" folder of the
 * assets: stickers, captions, fonts) into the app's files folder, where the editor reads them
 * by path. Files already there with the same size are kept.
 */
public class CopyResourcesServices extends IntentService {

    private static final String TAG = "CopyResourcesServices";
    public static final String ASSET_ROOT = "Qupai";

    public CopyResourcesServices() {
        super(TAG);
    }

    /** Where the resources are copied to. */
    public static File getResourceDir(Context context) {
        return new File(context.getFilesDir(), ASSET_ROOT);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int copied = copyAssetTree(getAssets(), ASSET_ROOT, getResourceDir(this));
        Log.i(TAG, "copied " + copied + " resource files");
    }

    /** Copies an asset folder (recursively) to target; returns how many files were written. */
    static int copyAssetTree(AssetManager assets, String assetPath, File target) {
        String[] children;
        try {
            children = assets.list(assetPath);
        } catch (IOException e) {
            return 0;
        }
        if (children == null || children.length == 0) {
            return copyFile(assets, assetPath, target) ? 1 : 0;
        }
        if (!target.exists() && !target.mkdirs()) {
            return 0;
        }
        int count = 0;
        for (String child : children) {
            count += copyAssetTree(assets, assetPath + "/" + child, new File(target, child));
        }
        return count;
    }

    private static boolean copyFile(AssetManager assets, String assetPath, File target) {
        InputStream in = null;
        try {
            in = assets.open(assetPath);
            long size = in.available();
            if (target.exists() && target.length() == size) {
                return false;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "cannot copy " + assetPath + ": " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
