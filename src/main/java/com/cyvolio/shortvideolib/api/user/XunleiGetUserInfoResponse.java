/*
 * Holds one user's profile and counters: name, avatar URL, registration time, sex, description,
 * counts of messages, follows, fans, videos, plays and praises, points, the followed and special
 * flags, and a user type. Each field is public and paired with a getter and setter that copy the
 * value as is, with no range or null checks.
 */
package com.cyvolio.shortvideolib.api.user;

/**
 * 获取用户信息的请求返回
 *
 */
public class XunleiGetUserInfoResponse {

    /**
     * All counters are long; userType is an int code whose values are not defined here.
     */
    public String    userName;
    public String    headIconUrl;
    /**
     * registTime is a plain long whose unit and epoch this class does not fix.
     */
    public long      registTime;
    public String    sex;
    /**
     * messageCount and newMessageCount are stored independently, so nothing here keeps
     * newMessageCount at or below messageCount.
     */
    public long      messageCount;
    public long      newMessageCount;
    public long      userFollowCount;
    public long      userFansCount;
    public long      videoCount;
    public long      videoPlayCount;
    public long      userPrasieCount;
    public long      point;
    public String    description;
    public boolean   isFollowed;
    public long      followedTagCount;
    public long      darenNotify;
    public int       userType;
    public boolean   isSpecial;

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public long getUserFollowCount() {
        return userFollowCount;
    }

    public void setUserFollowCount(long userFollowCount) {
        this.userFollowCount = userFollowCount;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
    /**
     * userFansCount and userFollowCount are separate totals; nothing here keeps either in step
     * with the other counters.
     */
    public long getUserFansCount() {
        return userFansCount;
    }

    public void setUserFansCount(long userFansCount) {
        this.userFansCount = userFansCount;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public long getFollowedTagCount() {
        return followedTagCount;
    }

    public void setFollowedTagCount(long followedTagCount) {
        this.followedTagCount = followedTagCount;
    }

    public long getVideoPlayCount() {
        return videoPlayCount;
    }

    public void setVideoPlayCount(long videoPlayCount) {
        this.videoPlayCount = videoPlayCount;
    }

    public long getUserPrasieCount() {
        return userPrasieCount;
    }

    public void setUserPrasieCount(long userPrasieCount) {
        this.userPrasieCount = userPrasieCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getRegistTime() {
        return registTime;
    }

    public void setRegistTime(long registTime) {
        this.registTime = registTime;
    }

    public long getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }

    public long getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(long newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Boolean getters drop the is prefix: getFollowed and getSpecial expose isFollowed and
     * isSpecial as properties named followed and special to accessor-based mapping, while the
     * public fields keep the is names.
     */
    public boolean getFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public long getDarenNotify() {
        return darenNotify;
    }

    public void setDarenNotify(long darenNotify) {
        this.darenNotify = darenNotify;
    }

    public boolean getSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }
}
