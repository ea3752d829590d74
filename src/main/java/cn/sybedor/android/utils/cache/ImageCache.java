package cn.sybedor.android.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's cache of decoded images (the application hands it out as the system service
 * "ImageCacheService"). Images come from files, content Uris, web addresses and portraits
 * ({@link KscProtraitLoader}); they are decoded at about the size asked for, kept in memory
 * (a quarter of the app's heap at most), and loaded in the background when not cached: the
 * callback then gets them on the main thread.
 */
public class ImageCache {
    public static final String SERVICE_NAME = "ImageCacheService";
    private static final String LOG_TAG = "ImageCache";

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> mCache;
    /** key -> the callbacks waiting for it */
    private final Map<String, List<Object>> mPending = new HashMap<String, List<Object>>();

    public ImageCache(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int max = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4);
        mCache = new LruCache<String, Bitmap>(max) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    private static String key(Uri uri, int width, int height) {
        return uri + "#" + width + "x" + height;
    }

    /** The cached image, or null without loading it. */
    public Drawable getImage(Uri uri, int width, int height, ImageView.ScaleType scaleType) {
        Bitmap b = mCache.get(key(uri, width, height));
        return b == null ? null : new BitmapDrawable(mContext.getResources(), b);
    }

    /** The cached image; when not cached, it is loaded and the callback gets it. */
    public Drawable loadImage(Uri uri, int width, int height, ImageView.ScaleType scaleType,
            ImageLoadCallback callback) {
        Bitmap b = loadBitmapInternal(uri, width, height, callback);
        return b == null ? null : new BitmapDrawable(mContext.getResources(), b);
    }

    public Drawable get(Uri uri, int width, int height, ImageView.ScaleType scaleType,
            ImageLoadCallback callback) {
        return loadImage(uri, width, height, scaleType, callback);
    }

    /** The cached bitmap; when not cached, it is loaded and the listener gets it. */
    public Bitmap loadBitmap(Uri uri, int width, int height, ImageView.ScaleType scaleType,
            LoadListener listener) {
        return loadBitmapInternal(uri, width, height, listener);
    }

    /** Forgets the callback: it is told nothing more. */
    public void removeCallback(Object callback) {
        synchronized (mPending) {
            for (List<Object> list : mPending.values()) {
                list.remove(callback);
            }
        }
    }

    private Bitmap loadBitmapInternal(final Uri uri, final int width, final int height, Object callback) {
        if (uri == null) {
            return null;
        }
        final String key = key(uri, width, height);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            return cached;
        }
        boolean start;
        synchronized (mPending) {
            List<Object> waiting = mPending.get(key);
            start = waiting == null;
            if (start) {
                waiting = new ArrayList<Object>();
                mPending.put(key, waiting);
            }
            if (callback != null && !waiting.contains(callback)) {
                waiting.add(callback);
            }
        }
        if (start) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap b = null;
                    try {
                        b = decode(uri, width, height);
                    } catch (Exception e) {
                        Logger.d(LOG_TAG, "Failed load " + uri, e);
                    }
                    if (b != null) {
                        mCache.put(key, b);
                    }
                    deliver(key, uri, b);
                }
            });
        }
        return null;
    }

    private void deliver(final String key, final Uri uri, final Bitmap bitmap) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Object> waiting;
                synchronized (mPending) {
                    waiting = mPending.remove(key);
                }
                if (waiting == null) {
                    return;
                }
                for (Object cb : waiting) {
                    if (cb instanceof ImageLoadCallback) {
                        ((ImageLoadCallback) cb).onImageLoaded(uri, bitmap == null ? null
                                : new BitmapDrawable(mContext.getResources(), bitmap));
                    } else if (cb instanceof LoadListener) {
                        ((LoadListener) cb).onLoaded(uri, bitmap);
                    }
                }
            }
        });
    }

    private byte[] read(Uri uri) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        Uri source = uri;
        if (KscProtraitLoader.isPortrait(uri)) {
            String url = uri.getQueryParameter("url");
            if (url == null) {
                return null;
            }
            source = Uri.parse(url);
        }
        String scheme = source.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            conn = (HttpURLConnection) new URL(source.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                in = conn.getInputStream();
            } catch (IOException e) {
                conn.disconnect();
                throw e;
            }
        } else {
            in = mContext.getContentResolver().openInputStream(source);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            IoUtils.closeQuietly(LOG_TAG, in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Decodes the image at a sample size that keeps it at least as large as asked for. */
    private Bitmap decode(Uri uri, int width, int height) throws IOException {
        byte[] data = read(uri);
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
