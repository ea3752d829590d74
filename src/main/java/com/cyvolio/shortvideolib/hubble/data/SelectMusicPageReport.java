/*
 * Reports clicks on the music selection page. getAction turns the caller's From value into a
 * numeric action code, and reportMusicPageClick combines it with MusicInfo fields into one
 * "shoot_select_music_page_click" event. reportDirectCaptureClick sends an event with no keys and,
 * unlike the others, needs an instance.
 */
package com.cyvolio.shortvideolib.hubble.data;

import com.cyvolio.shortvideolib.activity.music.XunLeiBaseMusicFragment;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;

/**
 * 音乐资源上报
 */
public class SelectMusicPageReport {

    /**
     * Maps SETTING to "1", VIDEOPUBLISH to "2" and VIDEORECORD to "3"; null and any other constant
     * give "", so the action key is still filled.
     */
    public static String getAction(XunLeiBaseMusicFragment.From from) {
        if (from == null) {
            return "";
        } else if (from == XunLeiBaseMusicFragment.From.SETTING) {
            return "1";
        } else if (from == XunLeiBaseMusicFragment.From.VIDEORECORD) {
            return "3";
        }else if (from == XunLeiBaseMusicFragment.From.VIDEOPUBLISH) {
            return "2";
        }
        return "";
    }

    public static void reportMusicPageClick(MusicInfo musicInfo, XunLeiBaseMusicFragment.From action, String region) {
        HubbleData data = new HubbleData("shoot_select_music_page_click");
        String type = "0";
        String info = "none";
        String musicTypeName = "none";
        String musicTypeId = "0";
        // With a null musicInfo every key is still sent, using "0" ids and "none" names; otherwise
        // musicId becomes type and categoryId becomes musicTypeId, e.g. categoryId 5 gives "5".
        if (musicInfo != null) {
            type = musicInfo.musicId + "";
            info = musicInfo.title;
            musicTypeName = musicInfo.name;
            musicTypeId = String.valueOf(musicInfo.categoryId);
        }
        data.addValue("action", getAction(action));
        data.addValue("type", type);
        data.addValue("info", URLCodeUtil.URLEncodeUTF8(info));
        data.addValue("region", region);
        data.addValue("musicTypeId", musicTypeId);
        data.addValue("musicTypeName", musicTypeName);
        Hubble.report(data);
    }

    public void reportDirectCaptureClick() {
        HubbleData data = new HubbleData("shoot_direct_shoot_click");
        Hubble.report(data);
    }
}
