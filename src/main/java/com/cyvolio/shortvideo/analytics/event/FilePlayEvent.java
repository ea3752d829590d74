/*
 * Builds file_play analytics events as string parameter maps, either for an opening-screen video
 * or for a ShortVideo. Which optional keys appear depends on playType: playTime for end_all and
 * end_part, and loadTime for real_play. Each factory method fills a new map and attaches it to a
 * new instance, and getParams returns that map.
 */
package com.cyvolio.shortvideo.analytics.event;

import android.net.Uri;
import android.text.TextUtils;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;
import com.cyvolio.shortvideo.operation.open.Opening;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FilePlayEvent implements AnalyticsEvent {

    private HashMap<String, String> params;

    public static FilePlayEvent createOpeningPlay(Opening opening, String playType,
                                                  long playTotalSec, long playSec, long bufferSec, boolean autoPlay) {
        FilePlayEvent event = new FilePlayEvent();
        HashMap<String, String> params = new HashMap();
        params.put("gcid", opening.gcid);
        params.put("videoId", String.valueOf(opening.videoId));
        params.put("pageName", "open_screen");
        // A later put replaces this value with the autoPlay argument, so the final entry follows
        // that flag.
        params.put("autoPlay", "1");
        params.put("playType", playType);
        params.put("length", String.valueOf(playTotalSec));
        if ("end_all".equals(playType) || "end_part".equals(playType)) {
            params.put("playTime", String.valueOf(playSec));
        }
        // For opening plays, real_play also sets preType to "0"; create takes preType from its
        // caller instead.
        if ("real_play".equals(playType)) {
            params.put("loadTime", String.valueOf(bufferSec));
            params.put("preType", "0");
        }
        params.put("autoPlay", autoPlay ? "1" : "0");
        event.params = params;
        return event;
    }

    public static FilePlayEvent create(ShortVideo file, String pageName, String source,
                                       String tag, String playType, long playTotalSec, long playSec,
                                       boolean autoPlay, long bufferSec, String preType) {
        FilePlayEvent event = new FilePlayEvent();
        HashMap<String, String> params = new HashMap();
        params.put("gcid", file.gcid);
        params.put("videoId", String.valueOf(file.videoId));
        params.put("pageName", pageName);
        // source and preType are sent only when non-empty, while gcidDomain is always present,
        // possibly as an empty string.
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        // Unlike exposure events, only tag_hot and tag_new carry a tag here.
        if ("tag_hot".equals(pageName) || "tag_new".equals(pageName)) {
            params.put("tag", tag);
        }
        params.put("playType", playType);
        params.put("length", String.valueOf(playTotalSec));
        if ("end_all".equals(playType) || "end_part".equals(playType)) {
            params.put("playTime", String.valueOf(playSec));
        }
        if (file.isRecommend) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("recFlag", "true");
                obj.put("recFrom", String.valueOf(file.recFromVideoId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("recInfo", obj.toString());
        }
        params.put("autoPlay", autoPlay ? "1" : "0");
        if ("real_play".equals(playType)) {
            params.put("loadTime", String.valueOf(bufferSec));
        }
        String gcidDomain = extractDomain(file.videoUrl);
        params.put("gcidDomain", gcidDomain);
        if (!TextUtils.isEmpty(preType)) {
            params.put("preType", preType);
        }

        event.params = params;
        return event;
    }

    /**
     * Returns the URL's authority, which includes any user info and port, or an empty string when
     * the URL is empty or has no authority, such as a relative path.
     */
    private static String extractDomain(String videoUrl) {
        String gcidDomain = null;
        if (!TextUtils.isEmpty(videoUrl)) {
            Uri uri = Uri.parse(videoUrl);
            gcidDomain = uri.getAuthority();
        }
        return gcidDomain == null ? "" : gcidDomain;
    }

    @Override
    public String getEventName() {
        return "file_play";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }

}
