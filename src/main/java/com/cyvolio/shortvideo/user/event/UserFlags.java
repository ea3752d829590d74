/*
 * Holds a user level number and whether the user is verified.
 */
package com.cyvolio.shortvideo.user.event;

public class UserFlags {
    public int level; // 用户等级
    public boolean isVerified; // 是否已认证
}
