/*
 * Static helpers for recording-page clicks. Each one builds a HubbleData with a fixed event id,
 * adds the caller's strings under fixed keys and hands it to Hubble.report in a single call. The
 * three reportSelectMusicClick overloads share the event id "shoot_select_music_click" and differ
 * only in which keys they add. In all three, only info is URL-encoded as UTF-8.
 */
package com.cyvolio.shortvideolib.hubble.data;

import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;

public class RecordPageReport {
    /**
     * Adds region on top of the three-argument form; action, type and region go into the map
     * exactly as passed.
     */
    public static void reportSelectMusicClick(String action, String type, String info, String region) {
        HubbleData hubbleData = new HubbleData("shoot_select_music_click");
        hubbleData.addValue("action", action);
        hubbleData.addValue("type", type);
        hubbleData.addValue("info", URLCodeUtil.URLEncodeUTF8(info));
        hubbleData.addValue("region", region);

        Hubble.report(hubbleData);
    }

    /**
     * Same event id as the four-argument overload, for a pick outside a music list (no region).
     */
    public static void reportSelectMusicClick(String action, String type, String info) {
        HubbleData hubbleData = new HubbleData("shoot_select_music_click");
        hubbleData.addValue("action", action);
        hubbleData.addValue("type", type);
        hubbleData.addValue("info", URLCodeUtil.URLEncodeUTF8(info));

        Hubble.report(hubbleData);
    }

    /**
     * Extends the four-argument form with the music category id and name, which are stored without
     * encoding.
     */
    public static void reportSelectMusicClick(String action, String type, String info, String region,String musicTypeId,String musicTypeName) {
        HubbleData hubbleData = new HubbleData("shoot_select_music_click");
        hubbleData.addValue("action", action);
        hubbleData.addValue("type", type);
        hubbleData.addValue("info", URLCodeUtil.URLEncodeUTF8(info));
        hubbleData.addValue("region", region);
        hubbleData.addValue("musicTypeId", musicTypeId);
        hubbleData.addValue("musicTypeName", musicTypeName);

        Hubble.report(hubbleData);
    }

    public static void reportSelectVideoSpeed(String type) {
        HubbleData hubbleData = new HubbleData("shoot_select_video_speed");
        hubbleData.addValue("type", type);
        Hubble.report(hubbleData);
    }

}
