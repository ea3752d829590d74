/*
 * POST listing follow relations of one category, page by page. The first call leaves startKey
 * unset; later calls pass the key the server returned. userId is a primitive long, so leaving it
 * unset sends 0, not an absent value.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.user.relation.list")
@OptionalTicket
public class UserFollowListRequest extends UserRequestBase<UserFollowListResponse> {

    /**
     * The category is a free string; the shown code defines no allowed values for it.
     */
    @RequiredParam("category")
    public String category;

    /** 获取的数量 */
    @RequiredParam("pageSize")
    public int pageSize;

    /** 开始key 第一次请求不需要传 */
    @OptionalParam("startKey")
    public String startKey;

    /** userId 需要获取的用户的ID 没有此参数，表示获取自己的用户id */
    @OptionalParam("userId")
    public long userId;
}
