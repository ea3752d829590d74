package com.cyvolio.shortvideo.prize;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.shortvideo.api.prize.PrizeResponse;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.prize.event.PrizeEvent;

import de.greenrobot.event.EventBus;

/**
 * Whether the comment screen still offers the prize draw, off once the user has drawn; and the
 * draw itself.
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

    /**
     * Draws a prize (a new user's first prize when newer) on a worker thread and posts the
     * outcome as a PrizeEvent on EventBus.
     */
    public void draw(final boolean newer) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                com.cyvolio.shortvideo.api.prize.PrizeManager api = com.cyvolio.shortvideo.api.prize.PrizeManager.getInstance();
                PrizeResponse response = newer ? api.getFirstPrize() : api.getPrize();
                PrizeEvent event = new PrizeEvent();
                event.success = response != null;
                event.result = response != null ? response.result : -1;
                event.prize = response;
                event.newer = newer;
                EventBus.getDefault().post(event);
            }
        });
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }
}
