/*
 * POST fetching a page of users in a required category, with the ticket optional; startKey and
 * pageSize drive paging as in the other list requests of this package.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("user.list")
@OptionalTicket
public class UserListRequest extends UserRequestBase<UserListResponse> {

    /**
     * The shown code lists no allowed category values.
     */
    @RequiredParam("category")
    public String category;

    /** 获取的用户数量 */
    @OptionalParam("pageSize")
    public int pageSize;

    /** 开始key 第一次请求不需要传 */
    @OptionalParam("startKey")
    public String startKey;

}
