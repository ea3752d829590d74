package cn.sybedor.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.util.ConfigLoader;

import java.util.Map;

/** Keeps the loaded ad (its image and link) in the app's preferences; a failure keeps the old one. */
class AdCallback implements ConfigLoader.Callback {

    private static final String LOG_TAG = "AdCallback";
    static final String PREFS = "sybedor_ad";

    private final Context context;

    AdCallback(TourActivity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onLoaded(Map<String, Object> result) {
        if (result == null) {
            return;
        }
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (String key : new String[] {"image", "url"}) {
            Object value = result.get(key);
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }

    @Override
    public void onFailed(Exception e) {
        Logger.w(LOG_TAG, "No ad loaded", e);
    }
}
