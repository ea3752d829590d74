package com.cyvolio.shortvideo.report.event;

import android.content.Context;
import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 金币宝箱结果: newer or own_goldpieces, win or no_win.
 */
public class GoldStatBuilder implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static GoldStatBuilder build(Context context, String boxType, String result) {
        GoldStatBuilder event = new GoldStatBuilder();
        event.params.put("boxType", boxType);
        event.params.put("result", result);
        return event;
    }

    @Override
    public String getEventName() {
        return "goldpieces_result";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
