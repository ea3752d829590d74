/*
 * Holds one user's profile and counters as a plain mutable bean, plus static helpers that pick a
 * dominant user type from a list using a fixed priority table. setUserTypes stores the parallel
 * type and name arrays and derives userType and userTypeName from them through maxTypeKey and
 * pickTypeName. setUserType and setUserTypeName set those two fields directly without touching the
 * arrays. UserSession fills instances from stored properties and copies them back out.
 */
package com.cyvolio.shortvideo.common.account;

import android.util.SparseIntArray;

public class UserInfo {
    /**
     * 优先级列表
     */
    private static final SparseIntArray TYPE_PRIORITY = new SparseIntArray(4) {
        {
            put(13, 5);
            put(7, 4);
            put(9, 3);
            put(10, 2);
            put(8, 1);
        }
    };
    /**
     * A value of 0, the default, means no user; UserSession treats only a uid above 0 as logged
     * in.
     */
    private long uid;
    private String headIconUrl;// 用户头像url
    private String headIcon600Url; // 用户头像url
    private String userName;// 用户名称
    private String sex;// 性别
    private String desc;// 详情
    private String phoneNum;// 手机号
    private String userSecretKey;
    /**
     * UserSession reads the string "1" here as true and anything else, including null, as false.
     */
    private String existAccountExceptMobile;
    private String bindAccount;//第三方账号绑定类型
    private String token;
    public String birthday;
    public String location;
    private String province;
    public long visitorCount;
    private long gold; // 金币数量
    private long uploadCount; // 上传数量
    private long likeCount;// 喜爱数量
    private long topicCount; // 主题数量
    private long followCount;// 关注数量
    private long fansCount; // 粉丝数量
    private long msgCount; // 消息数量
    private long newMsgCount;
    private long daren;
    private long playCount;// 播放量
    private long registTime; // 注册时间
	private int userType;
    private String userTypeName;
    /**
     * Parallel to userTypeNames: the name at position i belongs to the type at position i.
     */
    private int[] userTypes;
    private String[] userTypeNames;
    private String extraInfo;
    private boolean enabled;

    public UserInfo() {
        uid = 0;
    }

    /**
     * Returns the key from the priority table with the highest priority among types, or 0 when
     * types is null, empty or holds no listed key. For {8, 9} the priorities are 1 and 3, the
     * maximum 3 is found at key 9, so 9 is returned. With no listed key the maximum stays 0, which
     * no entry holds, so indexOfValue gives -1 and the result stays 0.
     */
    public static int maxTypeKey(int[] types) {
        int id = 0;
        if (types != null && types.length > 0) {
            int maxPriority = 0;
            for (int userType : types) maxPriority = Math.max(maxPriority, TYPE_PRIORITY.get(userType, 0));
            final int index = TYPE_PRIORITY.indexOfValue(maxPriority);
            if (index > -1) id = TYPE_PRIORITY.keyAt(index);
        }
        return id;
    }

    /**
     * Returns key itself as soon as the loop reaches it in types; otherwise falls back to the same
     * highest-priority choice as maxTypeKey, or 0. For types {13, 8} and key 8 the loop reaches 8
     * and returns it; for key 7 it finishes, finds priority 5 at key 13 and returns 13.
     */
    public static int findTypeKey(int[] types, int key) {
        if (types != null && types.length > 0) {
            int maxPoriority = 0;
            for (int type : types) {
                if (type == key) return type;
                maxPoriority = Math.max(maxPoriority, TYPE_PRIORITY.get(type, 0));
            }
            final int index = TYPE_PRIORITY.indexOfValue(maxPoriority);
            if (index > -1) return TYPE_PRIORITY.keyAt(index);
        }
        return 0;
    }

    /**
     * Returns the name at the same position as the highest-priority type, or null when either
     * array is null or empty, no type is in the table, or the names array is too short for that
     * position. Because the comparison is strict, the first of equal-priority entries wins. For
     * types {10, 13} and names {"a", "b"}, priorities 2 then 5 select position 1 and return "b".
     */
    public static String pickTypeName(int[] types, String[] typeNames) {
        String typeName = null;
        if (typeNames != null && typeNames.length != 0 && types != null && types.length != 0) {
            int index = -1;
            int maxPriority = 0;
            for (int i = 0; i < types.length; i++) {
                final int type = types[i];
                final int priority = TYPE_PRIORITY.get(type, 0);
                if (priority > maxPriority) {
                    maxPriority = priority;
                    index = i;
                }
            }
            if (index > -1 && index < typeNames.length) typeName = typeNames[index];
        }
        return typeName;
    }

    public String getUserTypeName() {
        return userTypeName;
    }

    public int[] getUserTypes() {
        return userTypes;
    }

    public long getDaren() {
        return daren;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Stores the arrays as given and recomputes userType and userTypeName from them so the three
     * stay consistent.
     */
    public void setUserTypes(int[] userTypes, String[] typeNames) {
        this.userTypes = userTypes;
        userTypeNames = typeNames;
        userType = maxTypeKey(userTypes);
        userTypeName = pickTypeName(userTypes, typeNames);
    }

    public void setVisitorCount(long count) {
        visitorCount = count;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String loc) {
        location = loc;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getVisitorCount() {
        return visitorCount;
    }

    public void setBindAccount(String account) {
        bindAccount = account;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public String getBindAccount() {
        return bindAccount;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMsgCount(long msgCount) {
        this.msgCount = msgCount;
    }

    public long getUid() {
        return uid;
    }

    public void setNewMsgCount(long newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setTopicCount(long topicCount) {
        this.topicCount = topicCount;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setUploadCount(long uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setHeadIcon600Url(String headIcon600Url) {
        this.headIcon600Url = headIcon600Url;
    }

    public String getHeadIcon600Url() {
        return headIcon600Url;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public void setUserSecretKey(String userSecretKey) {
        this.userSecretKey = userSecretKey;
    }

    public String getUserSecretKey() {
        return userSecretKey;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setRegistTime(long registTime) {
        this.registTime = registTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public String getExistAccountExceptMobile() {
        return existAccountExceptMobile;
    }

    public void setDaren(long darenId) {
        this.daren = darenId;
    }

    public void setExistAccountExceptMobile(String existAccountExceptMobile) {
        this.existAccountExceptMobile = existAccountExceptMobile;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String location) {
        desc = location;
    }

    public String getProvince() {
        return province;
    }

    public void setUserTypeName(String userTypeName) {
        this.userTypeName = userTypeName;
    }

    public long getGold() {
        return gold;
    }

    public long getMsgCount() {
        return msgCount;
    }

    public long getNewMsgCount() {
        return newMsgCount;
    }

    public long getTopicCount() {
        return topicCount;
    }

    public long getUploadCount() {
        return uploadCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getFollowCount() {
        return followCount;
    }

    public long getFansCount() {
        return fansCount;
    }

    public long getRegistTime() {
        return registTime;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getUserType() {
        return userType;
    }
}
