/*
 * Mutable group of ShortVideo entries with metadata, shown as one list item. It always reports
 * item type 2, unlike SimpleListItem, whose type is set per instance.
 */
package com.cyvolio.shortvideo.share;

import android.text.TextUtils;

import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.List;

public class VideoGroup implements ListItem {

    public String type;
    public String url;
    public String title;
    public String cover;

    public long updateTime;
    public long createTime;
    public String tag;

    public List<ShortVideo> videos;

    public boolean hidden;
    public boolean expanded;


    @Override
    public int getItemType() {
        return 2;
    }

    /**
     * TextUtils.equals is null-safe, so a null type yields false.
     */
    public boolean isAudioGroup() {
        return TextUtils.equals(type, "audioId");
    }
}
