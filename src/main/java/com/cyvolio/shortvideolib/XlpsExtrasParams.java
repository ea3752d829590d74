/*
 * Serializable holder for optional publish extras, a music id and a topic; -1 and the empty string
 * mark each as unset.
 */
package com.cyvolio.shortvideolib;

import java.io.Serializable;

public class XlpsExtrasParams implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible class changes.
     */
    private static final long serialVersionUID = -6919461967497580385L;

    public static final long DEFAULT_MUSIC_ID = -1;

    public static final String DEFAULT_TOPIC = "";

    private long mMusicId = DEFAULT_MUSIC_ID;

    private String mTopic = DEFAULT_TOPIC;

    public long getMusicId() {
        return mMusicId;
    }

    public String getTopic() {
        return mTopic;
    }

    public void setMusicId(long musicId) {
        mMusicId = musicId;
    }

    public void setTopic(String topic) {
        this.mTopic = topic;
    }
}
