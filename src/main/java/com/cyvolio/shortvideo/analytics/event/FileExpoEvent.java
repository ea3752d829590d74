/*
 * Builds file_expo analytics events as string parameter maps, either for an opening-screen video
 * or for a ShortVideo shown on a named page. Each factory method fills a new map and attaches it
 * to a new instance, and getParams returns that map.
 */
package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.operation.open.Opening;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileExpoEvent implements AnalyticsEvent {

    private HashMap<String, String> params;

    public static FileExpoEvent createOpeningExpo(Opening opening) {
        FileExpoEvent event = new FileExpoEvent();
        HashMap<String, String> params = new HashMap();
        params.put("gcid", opening.gcid);
        params.put("videoId", String.valueOf(opening.videoId));
        // Opening exposures use a fixed page name and ugcType "0" and carry no tag or
        // recommendation info.
        params.put("pageName", "open_screen");
        params.put("length", String.valueOf(opening.length));
        params.put("ugcType", "0");
        event.params = params;
        return event;
    }

    public static FileExpoEvent create(ShortVideo file, String pageName, String tag) {
        FileExpoEvent event = new FileExpoEvent();
        HashMap<String, String> params = new HashMap();
        params.put("gcid", file.gcid);
        params.put("videoId", String.valueOf(file.videoId));
        params.put("pageName", pageName);
        // The tag is sent only for these six hot and new page names; other pages leave the key
        // out.
        if ("tag_hot".equals(pageName) || "tag_new".equals(pageName)
                    || "mtag_hot".equals(pageName) || "mtag_new".equals(pageName)
                    || "lbs_hot".equals(pageName) || "lbs_new".equals(pageName)) {
            params.put("tag", tag);
        }
        params.put("length", String.valueOf(file.length));
        if (file.isRecommend) {
            // Recommended videos add recInfo as a JSON string with recFlag and recFrom, e.g.
            // {"recFlag":"true","recFrom":"123"} for a video recommended from id 123. A
            // JSONException is printed, and whatever was already added is still sent.
            JSONObject obj = new JSONObject();
            try {
                obj.put("recFlag", "true");
                obj.put("recFrom", String.valueOf(file.recFromVideoId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("recInfo", obj.toString());
        }
        params.put("ugcType", encryptTypeToUgcType(file.encryptType));

        event.params = params;
        return event;
    }

    // Maps the video's encrypt type to the reported ugcType value.
    private static String encryptTypeToUgcType(int encryptType) {
        String ugcType;
        // Types 0, 1 and 2 map to "0", "2" and "1", so 1 and 2 swap values; every other value,
        // including negatives, maps to "3".
        switch (encryptType) {
            case 0:
                ugcType = "0";
                break;
            case 1:
                ugcType = "2";
                break;
            case 2:
                ugcType = "1";
                break;
            default:
                ugcType = "3";
                break;
        }
        return ugcType;
    }

    @Override
    public String getEventName() {
        return "file_expo";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }

}
