/*
 * Ticketed POST that unfollows users and returns a CommonResultResponse. The Java field is
 * unFollowUserIds, but it is sent under the followUserIds key, the same key the follow request
 * uses.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 功能说明：取消关注用户请求
 */
@HttpMethod("POST")
@RestMethodUrl("file.user.relation.unFollow")
@NeedTicket
public class UserUnFollowRequest extends UserRequestBase<CommonResultResponse> {

    /** 取消关注的用户id */
    @RequiredParam("followUserIds")
    public String unFollowUserIds;

    /** 上传页面名称, 如"MainActivity".*/
    @OptionalParam("pageName")
    public String pageName;

    /**
     * Sets both parameters in one step; pageName may be passed as null, since it is optional.
     */
    public UserUnFollowRequest(String unFollowUserIds, String pageName) {
        this.unFollowUserIds = unFollowUserIds;
        this.pageName = pageName;
    }
}
