package com.cyvolio.shortvideo.push.xiaomi;

import java.io.Serializable;

/**
 * The "message" part of a pushed JSON content: the notification's title and text.
 */
public class XiaomiPushMessage implements Serializable {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
