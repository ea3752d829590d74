/*
 * Keeps one API call's name, duration, error code and sig as fields, and builds an api_response
 * parameter map from them only when getParams is called.
 */
package com.cyvolio.shortvideo.analytics.event;

import java.util.HashMap;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

public class ApiResponseEvent implements AnalyticsEvent {

    private String apiName;
    private long duration;
    private int errorCode;
    private String sig;

    public ApiResponseEvent(String apiName, long duration, int errorCode, String sig) {
        this.apiName = apiName;
        this.duration = duration;
        this.errorCode = errorCode;
        this.sig = sig;
    }

    @Override
    public String getEventName() {
        return "api_response";
    }

    @Override
    public HashMap<String, String> getParams() {
        // A new map is built on each call, so edits to a returned map never reach the fields;
        // numbers become decimal text, for example duration 250 gives "250".
        HashMap<String, String> params = new HashMap<>();
        params.put("apiName", apiName);
        params.put("duration", String.valueOf(duration));
        params.put("errorCode", String.valueOf(errorCode));
        params.put("sig", sig);
        return params;
    }
}
