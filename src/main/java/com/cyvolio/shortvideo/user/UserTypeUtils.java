package com.cyvolio.shortvideo.user;

/**
 * The badge type of a user with several types: the one of highest priority.
 */
public class UserTypeUtils {

    public static int resolveUserType(int[] userTypes) {
        return com.cyvolio.shortvideo.common.account.UserInfo.maxTypeKey(userTypes);
    }
}
