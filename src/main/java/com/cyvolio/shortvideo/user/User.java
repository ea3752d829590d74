package com.cyvolio.shortvideo.user;

/**
 * A logged-in user as {@link UserContext} stores it: account, profile and counters.
 */
public class User {

    private long uid;
    private String name;
    private String headIconUrl;
    private String sex;
    private String desc;
    private String token;
    private String userSecretKey;
    private String phoneNum;
    private String existAccountExceptMobile;
    private long gold;
    private long upload;
    private long like;
    private long topic;
    private long follow;
    private long fans;
    private long msg;
    private long newMsg;
    private String bindAccount;
    private long registTime;
    private long play;
    private int userType;
    private long darenNotify;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserSecretKey() {
        return userSecretKey;
    }

    public void setUserSecretKey(String userSecretKey) {
        this.userSecretKey = userSecretKey;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getExistAccountExceptMobile() {
        return existAccountExceptMobile;
    }

    public void setExistAccountExceptMobile(String existAccountExceptMobile) {
        this.existAccountExceptMobile = existAccountExceptMobile;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public long getUpload() {
        return upload;
    }

    public void setUpload(long upload) {
        this.upload = upload;
    }

    public long getLike() {
        return like;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public long getTopic() {
        return topic;
    }

    public void setTopic(long topic) {
        this.topic = topic;
    }

    public long getFollow() {
        return follow;
    }

    public void setFollow(long follow) {
        this.follow = follow;
    }

    public long getFans() {
        return fans;
    }

    public void setFans(long fans) {
        this.fans = fans;
    }

    public long getMsg() {
        return msg;
    }

    public void setMsg(long msg) {
        this.msg = msg;
    }

    public long getNewMsg() {
        return newMsg;
    }

    public void setNewMsg(long newMsg) {
        this.newMsg = newMsg;
    }

    public String getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(String bindAccount) {
        this.bindAccount = bindAccount;
    }

    public long getRegistTime() {
        return registTime;
    }

    public void setRegistTime(long registTime) {
        this.registTime = registTime;
    }

    public long getPlay() {
        return play;
    }

    public void setPlay(long play) {
        this.play = play;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getDarenNotify() {
        return darenNotify;
    }

    public void setDarenNotify(long darenNotify) {
        this.darenNotify = darenNotify;
    }

}
