package com.cyvolio.shortvideo.prize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the comment screen still offers the prize draw; off once the user has drawn.
 */
public class PrizeManager {

    private static volatile PrizeManager instance;

    private final SharedPreferences prefs;

    private PrizeManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("prize", Context.MODE_PRIVATE);
    }

    public static PrizeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PrizeManager.class) {
                if (instance == null) {
                    instance = new PrizeManager(context);
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }
}
