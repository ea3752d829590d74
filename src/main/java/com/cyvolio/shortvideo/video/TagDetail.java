/*
 * Holds one tag's details; ShortVideoManager.saveTagInfo fills it and posts it inside a
 * VideoOwnerInfo, and only name, count and description can be read back.
 */
package com.cyvolio.shortvideo.video;

public class TagDetail {
    private String backgroundImage;
    private int count;
    private String description;
    private boolean followed;
    private String help;
    private String name;
    private boolean promoteTag;

    public String getName() {
        return this.name;
    }

    /**
     * Holds the tag list response's total, and stays 0 when that response had no tag info.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPromoteTag(boolean promoteTag) {
        this.promoteTag = promoteTag;
    }

    public int getCount() {
        return this.count;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHelp(String help) {
        this.help = help;
    }
}
