// Stand-in for the Xiaomi push SDK's pushed message (SDK not served).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String title;
    private String description;
    private String content;
    private int passThrough;

    public MiPushMessage(String title, String description, String content, int passThrough) {
        this.title = title;
        this.description = description;
        this.content = content;
        this.passThrough = passThrough;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public int getPassThrough() {
        return passThrough;
    }

    @Override
    public String toString() {
        return "title={" + title + "}, description={" + description + "}, content={" + content
                + "}, passThrough={" + passThrough + "}";
    }
}
