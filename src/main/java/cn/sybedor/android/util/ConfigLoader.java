package cn.sybedor.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.SybedorApi;
import cn.sybedor.android.service.ConfigFactory;

import java.util.Map;

/**
 * Loads the app's settings and its ad from the server on a background thread, without a signed-in
 * account (the config's empty session), and answers on the main thread.
 */
public final class ConfigLoader {

    private static final String LOG_TAG = "ConfigLoader";

    /** The answer of a load: the server's map, or the error that stopped it. */
    public interface Callback {
        void onLoaded(Map<String, Object> result);

        void onFailed(Exception e);
    }

    private ConfigLoader() {
    }

    /** Loads the settings changed since the timestamp (0: all of them). */
    public static void loadConfig(Context context, final long timestamp, Callback callback) {
        load(context, callback, new Request() {
            @Override
            public Map<String, Object> run(SybedorApi api) throws Exception {
                return api.getAppConfig(timestamp);
            }
        });
    }

    public static void loadAd(Context context, Callback callback) {
        load(context, callback, new Request() {
            @Override
            public Map<String, Object> run(SybedorApi api) throws Exception {
                return api.getAd();
            }
        });
    }

    private interface Request {
        Map<String, Object> run(SybedorApi api) throws Exception;
    }

    private static void load(Context context, final Callback callback, final Request request) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(LOG_TAG) {
            @Override
            public void run() {
                Map<String, Object> result = null;
                Exception error = null;
                try {
                    SybedorApi api = new SybedorApi(app,
                            ConfigFactory.getConfig(app).generateEmptySession());
                    result = request.run(api);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, "Load failed", e);
                    error = e;
                }
                final Map<String, Object> answer = result;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onLoaded(answer);
                        } else {
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        }.start();
    }
}
