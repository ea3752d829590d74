/*
 * Plain public-field holder for a signed-in user's id, keys, session and membership flag.
 */
package com.cyvolio.shortvideolib;

public class XlpsLoginInfo {
    public String userId;
    public String userSecretKey;
    public String T; //id_token 用户登录token
    public String session;
    public boolean isVip;
}
