/*
 * Plain mutable data holder for one hot topic, filled through setters. XlpsHotTopicAdapter reads
 * the topic, content and participant count to fill a list row, and EditPageReport reads the id and
 * topic text when a topic is chosen. The setters do no checks, so numeric fields stay at zero and
 * text fields at null until set.
 */
package com.cyvolio.shortvideolib.hottopic.view;

public class XlpsHotTopic {
    /**
     * Participant count; the adapter shows it followed by the 人参与 suffix.
     */
    private long mParticipant;
    private String mIconUrl;
    private String mTopic;
    private String mContent;
    private int mId;
    private long mCreateTime;
    private long mModifyTime;
    private int mStatus;

    public String getContent() {
        return mContent;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getId() {
        return mId;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public long getParticipant() {
        return mParticipant;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getTopic() {
        return mTopic;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setModifyTime(long modifyTime) {
        mModifyTime = modifyTime;
    }

    public void setParticipant(long participant) {
        mParticipant = participant;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTopic(String topic) {
        mTopic = topic;
    }
}
