package com.cyvolio.shortvideo.share.model;

import android.content.Context;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.share.ShareInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * What a topic share carries: the topic's name; the title, link and channel text are filled in
 * from it by {@link #fill(Context)} once the share template strings can be read.
 */
public class TopicShareInfo extends ShareInfo {

    private final String topicName;

    public TopicShareInfo(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicName() {
        return topicName;
    }

    /**
     * A title template picked at random and formatted with the topic name, the topic page link
     * with the name URL-encoded, and the share channel text.
     */
    public TopicShareInfo fill(Context context) {
        int titleIndex = new Random().nextInt(ShareHelper.topicTitleIds.length);
        setTitle(context.getString(ShareHelper.topicTitleIds[titleIndex], topicName));
        setChannel(context.getString(R.string.share_desc));
        try {
            setDesc(String.format(ShareHelper.topicShareUrl + "?topicName=%s&referer=youliao_android",
                    URLEncoder.encode(topicName == null ? "" : topicName, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            setDesc(ShareHelper.topicShareUrl);
        }
        return this;
    }
}
