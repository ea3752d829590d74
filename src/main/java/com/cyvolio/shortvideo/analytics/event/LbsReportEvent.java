package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 位置上报: the device's coordinates and city.
 */
public class LbsReportEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public static LbsReportEvent create(String latitude, String longitude, String cityCode, String cityName) {
        LbsReportEvent event = new LbsReportEvent();
        event.params.put("latitude", latitude);
        event.params.put("longitude", longitude);
        event.params.put("cityCode", cityCode);
        event.params.put("cityName", cityName);
        return event;
    }

    @Override
    public String getEventName() {
        return "lbs_report";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
