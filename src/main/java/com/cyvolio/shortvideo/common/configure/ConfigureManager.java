/*
 * Keeps one process-wide copy of the remote configuration and answers feature queries from it. The
 * copy is loaded lazily from the "cloud_config" shared preferences the first time a getter calls
 * hasConfig. fetchRemoteConfig replaces it on a background thread after a successful request, and
 * it also persists the raw response and its lastUpdateTime so that the next request sends that
 * version. Every getter falls back to a fixed default when no configuration has been loaded or
 * parsed.
 */
package com.cyvolio.shortvideo.common.configure;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.utils.DeviceIdUtils;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Retrofit;

public class ConfigureManager {

    /**
     * Set once loadConfig finishes, even when nothing was stored or parsing failed, so a missing
     * or corrupt cache is not read again on every query.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Null until a cached or fetched configuration parses; written by loadConfig and by the fetch
     * thread.
     */
    private static ConfigureResponse.ConfigurationData config;

    /**
     * The stored value is the whole response JSON, and its data field is itself a JSON string, so
     * it is parsed twice: first into ConfigureResponse, then data into ConfigurationData. Parse
     * errors are printed and leave config unchanged.
     */
    public synchronized static void loadConfig(Context appContext) {
        String data = getConfigData(appContext);
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = new Gson();
                ConfigureResponse response = gson.fromJson(data, ConfigureResponse.class);
                if (response != null && response.data != null) {
                    config = gson.fromJson(response.data, ConfigureResponse.ConfigurationData.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initialized.set(true);
    }

    public static void saveVersion(Context appContext, long version) {
        appContext.getSharedPreferences("cloud_config", Context.MODE_PRIVATE)
                .edit()
                .putLong("version", version)
                .apply();
    }

    public static void saveConfigData(Context appContext, String data) {
        appContext.getSharedPreferences("cloud_config", Context.MODE_PRIVATE)
                .edit()
                .putString("config_data", data)
                .apply();
    }

    public static boolean isHubbleEnabled(Context appContext) {
        if (!hasConfig(appContext)) { // 未配置，默认上报
            return true;
        }
        // Any value other than "disable", including a missing one, counts as enabled.
        return !"disable".equals(config.use_hubble);
    }

    public static boolean isXlDownloadEnabled(Context appContext) {
        if (!hasConfig(appContext)) { // 未配置，默认启用
            return true;
        }
        return !"disable".equals(config.xl_download);
    }

    public static int getPredownloadNum(Context appContext) {
        // A missing, zero or negative count yields 5; for example, an absent field parses as 0 and
        // returns 5, while 3 returns 3.
        if (!hasConfig(appContext) || config.predownload_num <= 0) {
            return 5;
        }
        return config.predownload_num;
    }

    /**
     * Triggers the one-time cache load under the class lock; loadConfig is synchronized on the
     * same class, so the nested call re-enters the lock instead of blocking.
     */
    public static boolean hasConfig(Context appContext) {
        synchronized (ConfigureManager.class) {
            if (!initialized.get()) {
                loadConfig(appContext);
            }
        }
        return config != null;
    }

    /**
     * Runs on the ThreadUtils executor. A transport IOException is dropped silently and other
     * failures are printed; in both cases the current config is kept.
     */
    public static void fetchRemoteConfig(final Context appContext) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Retrofit retrofit = HttpClientManager.getInstance(appContext).getHttpsRetrofit();
                ConfigureApi configureApi = retrofit.create(ConfigureApi.class);
                String guid = DeviceIdUtils.getDeviceId(appContext);
                long version = getVersion(appContext);
                YLCallImpl<ConfigureResponse> yl = configureApi.getConfigure(guid, version);
                yl.setAsync(true);
                try {
                    ConfigureResponse response = yl.executeBody();
                    // Only a business code of 0 with non-empty data is accepted, and data is
                    // parsed before anything is saved, so a payload that yields null leaves the
                    // cache untouched.
                    if (response != null && response.code == 0 && !TextUtils.isEmpty(response.data)) {
                        Gson gson = new Gson();
                        ConfigureResponse.ConfigurationData result = gson.fromJson(response.data, ConfigureResponse.ConfigurationData.class);
                        if (result != null) {
                            // Saves the response as produced by getJson; loadConfig later parses
                            // this back as a ConfigureResponse.
                            saveConfigData(appContext, response.getJson());
                            saveVersion(appContext, response.lastUpdateTime);
                            config = result;
                        }
                    }
                } catch (IOException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getConfigData(Context appContext) {
        return appContext.getSharedPreferences("cloud_config", Context.MODE_PRIVATE)
                .getString("config_data", null);
    }

    public static long getVersion(Context appContext) {
        return appContext.getSharedPreferences("cloud_config", Context.MODE_PRIVATE)
                .getLong("version", 0L);
    }

    public static String getUserProfitUrl(Context appContext) {
        if (!hasConfig(appContext)) {
            return "";
        }
        // The URL getters return an empty string, never null, when the config, its h5Url block or
        // the field is missing or empty.
        if (config != null && config.h5Url != null) {
            if (!TextUtils.isEmpty(config.h5Url.user_profit_url)) {
                return config.h5Url.user_profit_url;
            }
        }
        return "";
    }

    public static String getVideoShareUrl(Context ctx) {
        if (!hasConfig(ctx)) {
            return "";
        }
        if (config != null && config.h5Url != null) {
            if (!TextUtils.isEmpty(config.h5Url.video_share_url_2)) {
                return config.h5Url.video_share_url_2;
            }
        }
        return "";
    }

    public static String getTopicShareUrl(Context ctx) {
        if (!hasConfig(ctx)) {
            return "";
        }
        if (config != null && config.h5Url != null) {
            if (!TextUtils.isEmpty(config.h5Url.topic_share_url_2)) {
                return config.h5Url.topic_share_url_2;
            }
        }
        return "";
    }

    public static String getHuanxinUserName(Context ctx) {
        if (!hasConfig(ctx)) {
            return "";
        }
        if (config != null && !TextUtils.isEmpty(config.huanxinUserName)) {
            return config.huanxinUserName;
        }
        return "";
    }

    public static boolean isBindRequired(Context appContext) {
        if (!hasConfig(appContext)) { // 未配置，默认不开启强制绑定
            return false;
        }
        // Only the exact string "enable" turns forced binding on; any other or absent value gives
        // false.
        return config != null && "enable".equals(config.bindRequired);
    }
}
