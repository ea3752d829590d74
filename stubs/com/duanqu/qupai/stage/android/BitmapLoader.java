/* Stand-in for the closed Qupai video SDK (stage), whose renderer and codecs are native and not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.stage.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/** Loads the image files and content/asset Uris a scene names, scaled down to about the size asked. */
public class BitmapLoader implements StageHost.BitmapResolver {
    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Bitmap resolve(String uri, int width, int height) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        try {
            if (uri.startsWith("/") || uri.startsWith("file://")) {
                String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, options);
            }
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static int sampleSize(int srcW, int srcH, int w, int h) {
        int sample = 1;
        if (w <= 0 || h <= 0) {
            return sample;
        }
        while (srcW / (sample * 2) >= w && srcH / (sample * 2) >= h) {
            sample *= 2;
        }
        return sample;
    }
}
