package com.cyvolio.shortvideo.analytics.event;

import android.content.Context;
import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 金币宝箱展示: newer or own_goldpieces.
 */
public class GoldpiecesBoxShowEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static GoldpiecesBoxShowEvent create(Context context, String boxType) {
        GoldpiecesBoxShowEvent event = new GoldpiecesBoxShowEvent();
        event.params.put("boxType", boxType);
        return event;
    }

    @Override
    public String getEventName() {
        return "goldpieces_box_show";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
