/*
 * Mutable bean carrying what a share action needs: target URL, title, description, image URL and
 * channel. Every field starts null and changes only through its setter, with no validation or
 * defaults.
 */
package com.cyvolio.shortvideo.share;

public class ShareInfo {

    private String shareUrl;

    private String title;

    private String desc;

    private String imageUrl;

    private String channel;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
