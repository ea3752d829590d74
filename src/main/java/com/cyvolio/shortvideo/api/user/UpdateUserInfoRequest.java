/*
 * Ticketed POST that updates profile fields in one call: every parameter is optional, so a caller
 * fills only the fields it changes. It extends ShortVideoRequestBase directly instead of
 * UserRequestBase, which is where the other user requests pick up @UseHttps. userId is a primitive
 * long, so an unset id stays 0, not null.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * POST is declared here, because the class does not inherit its method from UserRequestBase.
 */
@HttpMethod("POST")
@RestMethodUrl("user.updateUserInfo")
@NeedTicket
public class UpdateUserInfoRequest extends ShortVideoRequestBase<UpdateUserInfoResponse> {
    //用户ID
    @OptionalParam("userId")
    public long userId;
    /** 昵称 */
    @OptionalParam("nickName")
    public String nickName;
    /** 地区 */
    @OptionalParam("location")
    public String location;
    /** 省份编码 */
    @OptionalParam("province")
    public String province;
    /** 个人描述 */
    @OptionalParam("description")
    public String description;
    /** 性别 */
    @OptionalParam("gender")
    public String gender;
    /** 生日，值为2001-01-02格式。 */
    @OptionalParam("birthday")
    public String birthday;
}
