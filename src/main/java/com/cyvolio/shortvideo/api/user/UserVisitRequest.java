package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 功能说明：查询最近来访用户列表
 */
@HttpMethod("POST")
@RestMethodUrl("user.visitor.list")
@NeedTicket
public class UserVisitRequest extends UserRequestBase<UserVisitResponse> {

    /** 获取的用户数量 */
    @OptionalParam("pageSize")
    public int pageSize;

    /** 开始key 第一次请求不需要传 */
    @OptionalParam("startKey")
    public String startKey;

}
