/*
 * Profile returned by WeChatApi.getUserInfo. Field names mirror WeChat's JSON keys, sex is an
 * integer code, and privilege is a list of strings.
 */
package com.cyvolio.shortvideo.api.weichat;

import java.io.Serializable;
import java.util.List;

public class WxUnionIdResponse implements Serializable {

    public String openid;

    public String nickname;

    public int sex;

    public String province;

    public String city;

    public String country;

    public String headimgurl;

    public List<String> privilege;

    public String unionid;
}
