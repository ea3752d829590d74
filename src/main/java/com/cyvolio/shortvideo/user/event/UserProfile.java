package com.cyvolio.shortvideo.user.event;

/**
 * userId is an int here, while AtUser and ShortVideo use long ids.
 */
public class UserProfile {
    public String userName; // 用户昵称
    public String signature; // 签名
    public String avatarUrl; // 头像地址
    public int userId; // 用户ID
    public boolean isFollowed; // 是否已关注
    public int fansCount; // 粉丝数
}
