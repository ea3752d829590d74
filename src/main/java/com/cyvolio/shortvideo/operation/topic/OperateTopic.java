/*
 * Holds one operation topic as an ORMLite table row, built from a network topic response and
 * checked against the current clock. buildFromResp copies the response fields one to one, turning
 * the numeric id into the string key and the integer needLogin flag into a boolean. isCurrentValid
 * and isTimeout compare System.currentTimeMillis() with the stored millisecond window.
 */
package com.cyvolio.shortvideo.operation.topic;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

import com.cyvolio.shortvideo.api.config.OperateTopicListResponse;

import java.io.Serializable;

@DatabaseTable(tableName = "OperateTopic")
public class OperateTopic implements Serializable {
    @DatabaseField(id = true)
    public String id;
    public String imgUrl;
    /**
     * Unique column: storing a second topic with an equal title in the same table breaks the
     * constraint.
     */
    @DatabaseField(unique = true)
    public String topicTitle;
    public String topicDesc;
    public long validStartTime;
    public long validEndTime;
    public String wordLink;
    public int wordLinkOpenType;

    public String jumpUrl;
    public String jumpTitle;
    public boolean needLogin;

    public static OperateTopic buildFromResp(OperateTopicListResponse.OperateTopicResp topicResp) {
        if (topicResp == null)
            return null;
        OperateTopic operateTopic = new OperateTopic();
        operateTopic.id = String.valueOf(topicResp.id);
        operateTopic.imgUrl = topicResp.imgUrl;
        operateTopic.topicTitle = topicResp.topicTitle;
        operateTopic.topicDesc = topicResp.topicDesc;
        operateTopic.validStartTime = topicResp.validStartTime;
        operateTopic.validEndTime = topicResp.validEndTime;
        operateTopic.wordLink = topicResp.wordLink;
        operateTopic.wordLinkOpenType = topicResp.wordLinkOpenType;
        operateTopic.jumpUrl = topicResp.jumpUrl;
        operateTopic.jumpTitle = topicResp.jumpTitle;
        // Only the value 1 becomes true; 0, 2 or any other number gives false.
        operateTopic.needLogin = topicResp.needLogin == 1;
        return operateTopic;
    }

    public boolean isCurrentValid() {
        // A zero bound counts as unset, and an inverted window is rejected, so start 1000 with end
        // 500 is never current.
        if (validStartTime == 0 || validEndTime == 0 || validEndTime < validStartTime)
            return false;
        long current = System.currentTimeMillis();
        // Both ends are inclusive: at exactly validEndTime the topic is still current.
        return current >= validStartTime && current <= validEndTime;
    }

    public boolean isTimeout() {
        // There is no zero check here, so with validEndTime 0 any real clock value is past it and
        // this returns true.
        return System.currentTimeMillis() > validEndTime;
    }
}
