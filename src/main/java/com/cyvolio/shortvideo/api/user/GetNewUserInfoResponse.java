/*
 * Profile response for one user: numeric id, nickname, sex, birthday, location, province,
 * self-description, and avatar URLs in high, medium and low resolution, plus a thirdInfo string.
 * It only holds fields and is Serializable on top of YLBaseResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class GetNewUserInfoResponse extends YLBaseResponse implements Serializable{

    public String thirdInfo;

    /**
     * 用户id
     */
    public long userId;

    /**
     * 用户昵称
     */
    public String userName;

    /**
     * 性别
     */
    public String sex;

    /**
     * 生日
     */
    public String birthday;

    /**
     * 位置
     */
    public String location;

    /**
     * 用户介绍
     */
    public String description;

    /**
     *  省份
     */
    public String province;

    /**
     * 高清用户头像
     */
    public String headIcon1000Url;

    /**
     * 中等用户头像
     */
    public String headIcon600Url;

    /**
     * 低清用户头像
     */
    public String headIconUrl;

}
