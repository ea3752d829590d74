package com.cyvolio.shortvideolib.activity.music.data;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file (a music track, an action package) into a folder with one shared OkHttp
 * client, reporting progress as it goes.
 */
public class OkHttpClientManager {

    private static final int BUFFER_SIZE = 8 * 1024;

    private static OkHttpClientManager sInstance;

    private final OkHttpClient mClient;
    private final Handler mMainHandler;

    private OkHttpClientManager() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static OkHttpClientManager getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpClientManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Answer of a download for screens: every call comes on the main thread. onResponse gets the
     * saved file's absolute path.
     */
    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);

        /** Bytes received so far of total; screens that show progress override it. */
        public void onProgress(long total, long current) {
        }
    }

    /**
     * Answer of an action package download, on the download thread.
     */
    public interface ActionDownloadCallback {
        void onComplete(Call call);

        void onError(Call call, IOException e);

        void onProgress(Call call, long total, long progress);
    }

    /**
     * Saves url as destFileDir/destFileName; the callback gets the file's path.
     */
    public static void downloadAsyn(String url, String destFileDir, String destFileName,
                                    final ResultCallback callback) {
        final OkHttpClientManager manager = getInstance();
        final Request request = new Request.Builder().url(url).build();
        final File target = new File(destFileDir, destFileName);
        manager.mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.deliverError(callback, request, e);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    manager.save(response.body(), target, new ProgressSink() {
                        @Override
                        public void onProgress(final long total, final long current) {
                            if (callback != null) {
                                manager.mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(total, current);
                                    }
                                });
                            }
                        }
                    });
                    if (callback != null) {
                        final String path = target.getAbsolutePath();
                        manager.mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(path);
                            }
                        });
                    }
                } catch (IOException e) {
                    target.delete();
                    manager.deliverError(callback, request, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Saves url as destFileDir/destFileName; the returned call can be cancelled.
     */
    public static Call downloadAsyn(String url, String destFileDir, String destFileName,
                                    final ActionDownloadCallback callback) {
        final OkHttpClientManager manager = getInstance();
        Request request = new Request.Builder().url(url).build();
        final File target = new File(destFileDir, destFileName);
        final Call downloadCall = manager.mClient.newCall(request);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(call, e);
                }
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    manager.save(response.body(), target, new ProgressSink() {
                        @Override
                        public void onProgress(long total, long current) {
                            if (callback != null) {
                                callback.onProgress(call, total, current);
                            }
                        }
                    });
                    if (callback != null) {
                        callback.onComplete(call);
                    }
                } catch (IOException e) {
                    target.delete();
                    if (callback != null) {
                        callback.onError(call, e);
                    }
                } finally {
                    response.close();
                }
            }
        });
        return downloadCall;
    }

    private interface ProgressSink {
        void onProgress(long total, long current);
    }

    private void save(ResponseBody body, File target, ProgressSink sink) throws IOException {
        if (body == null) {
            throw new IOException("empty body");
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        long total = body.contentLength();
        long current = 0;
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                sink.onProgress(total > 0 ? total : current, current);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

    private void deliverError(final ResultCallback callback, final Request request, final Exception e) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
