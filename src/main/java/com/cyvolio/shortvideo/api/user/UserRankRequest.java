/*
 * POST that fetches one or more user rankings by category, with the ticket optional. The string
 * constants name single boards, and CATEGORY_USER_TOP joins three of them with commas, giving
 * "daren,nanshen,nvshen", to ask for several boards in one request.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

/**
 * 功能说明：获取用户排行榜
 */
@HttpMethod("POST")
@RestMethodUrl("user.ranking")
@OptionalTicket
public class UserRankRequest extends UserRequestBase<UserRankResponse> {

    /** 获取红人榜 */
    public static final String CATEGORY_HONGREN = "hongren";
    /** 获取南神榜 */
    public static final String CATEGORY_NANSHEN = "nanshen";
    /** 获取女神榜 */
    public static final String CATEGORY_NVSHEN = "nvshen";
    /** 获取达人榜 */
    public static final String CATEGORY_DAREN = "daren";
    /** 达人南神女神榜,用","分割 */
    public static final String CATEGORY_USER_TOP = CATEGORY_DAREN + "," + CATEGORY_NANSHEN + "," + CATEGORY_NVSHEN;

    /**
     * Takes either one board name or a comma-joined list such as CATEGORY_USER_TOP.
     */
    @RequiredParam("category")
    public String category;

    /**
     * 排行榜地域限制，默认获取全国粉丝榜。locationCode为0获取全国粉丝榜，其他值为各省份下标
     */
    @OptionalParam("locationCode")
    public String locationCode;
}
