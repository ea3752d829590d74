/*
 * Serializable holder for extra data carried with a push, such as video, link, audio and commenter
 * details. Every field is public; only the first five have getters and setters.
 */
package com.cyvolio.shortvideo.push.xiaomi;

import java.io.Serializable;

public class PushExtra implements Serializable {
    public String gcid;
    public String videoId;
    public String title;
    public long length;
    public String url;

    public String getGcid() {
        return gcid;
    }

    public long getLength() {
        return length;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * From here on the fields have no accessors and are read and written directly.
     */
    public String clickType;
    public String videoIds;
    public String urlTitle;
    public String urlLink;
    public long audioId;
    public String audioName;
    public String audioUrl;
    public int[] commenter_userTypes;
    public long userId;
    public String commenter_headIconUrl;
    public String commenter_userName;
    public String commenter_sourceId;
    public String singer;
    public String topic;
    public String commenter_title;
}
