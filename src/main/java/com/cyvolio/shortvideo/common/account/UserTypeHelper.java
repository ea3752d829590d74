package com.cyvolio.shortvideo.common.account;

/**
 * The user type a badge shows for a user with several types: the one of highest priority (see
 * {@link UserInfo#maxTypeKey}).
 */
public class UserTypeHelper {

    public static int parseUserType(int[] userTypes) {
        return UserInfo.maxTypeKey(userTypes);
    }

    public static int maxTypeKey(int[] userTypes) {
        return UserInfo.maxTypeKey(userTypes);
    }
}
