/*
 * Marked @Deprecated: a user search by keyword that asks for one page, by page number and page
 * size, which all three required parameters set through the constructor.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;

/**
 * 功能说明：搜索用户，已弃用
 */
@Deprecated
@RestMethodUrl("user.search.list")
public class UserSearchRequest extends UserRequestBase<UserSearchResponse> {

    /** 搜索的关键字 */
    @RequiredParam("search")
    public String search;

    /** 拉取第几页数据 */
    @RequiredParam("page")
    public int page;

    /** 拉取多少个用户数据 */
    @RequiredParam("pageSize")
    public int pageSize;

    /**
     * Assigns all three required fields; the constructor does no range checks, so a zero or
     * negative page or pageSize is passed on as given.
     */
    public UserSearchRequest(String search, int page, int pageSize) {
        this.search = search;
        this.page = page;
        this.pageSize = pageSize;
    }
}
