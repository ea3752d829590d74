/*
 * Builds a file_praise analytics event from a video's gcid and id, the page name, source and click
 * type, adding the tag only on tag_hot and tag_new pages; getParams returns the map built by
 * create.
 */
package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

public class FilePraiseEvent implements AnalyticsEvent {

    private HashMap<String, String> params;

    public static FilePraiseEvent create(String gcid, long videoId, String pageName,
                                         String tag, String source, String clickType) {
        FilePraiseEvent event = new FilePraiseEvent();
        HashMap<String, String> params = new HashMap();
        params.put("gcid", gcid);
        params.put("videoId", String.valueOf(videoId));
        params.put("pageName", pageName);
        if ("tag_hot".equals(pageName) || "tag_new".equals(pageName)) {
            params.put("tag", tag);
        }
        // source and clickType are stored as given, so a null argument becomes a null value in the
        // map.
        params.put("source", source);
        params.put("clickType", clickType);
        event.params = params;
        return event;
    }

    @Override
    public String getEventName() {
        return "file_praise";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }

}
