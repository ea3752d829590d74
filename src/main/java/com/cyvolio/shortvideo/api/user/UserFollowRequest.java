/*
 * Ticketed POST that follows users; its reply is a PointResultResponse rather than a plain result
 * code.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.user.PointResultResponse;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * The target ids travel as one string under followUserIds, the same key the unfollow request uses.
 */
@HttpMethod("POST")
@RestMethodUrl("file.user.relation.follow")
@NeedTicket
public class UserFollowRequest extends UserRequestBase<PointResultResponse> {

    /** 关注的用户id */
    @RequiredParam("followUserIds")
    public String followUserIds;

    /** 上传页面名称，如"MainActivity".*/
    @OptionalParam("pageName")
    public String pageName;

    /**
     * Both parameters are set only through this constructor, so each instance carries the ids and
     * the page name it was built with.
     */
    public UserFollowRequest(String followUserIds, String pageName) {
        this.followUserIds = followUserIds;
        this.pageName = pageName;
    }
}
