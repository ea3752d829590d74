/*
 * Request for file.list at API version 1.3 with an optional ticket. It has no constructor: several
 * required fields get defaults when the object is built, and callers set category, orderBy,
 * pageSize and the optional filters directly before sending.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

/**
 * 获取视频列表
 */

@RestMethodUrl("file.list")
@HttpMethod("POST")
@ApiVersion("1.3")
@OptionalTicket
public class VideoListRequest extends VideoRequestBase<VideoListResponse> {

    /** 分类。热门排序 */
    public static final String CATEGORY_HOT = "hot";
    /** 分类。最新排序 */
    public static final String CATEGORY_NEW = "new";
    /**
     * More category values besides hot and new; category is plain text, so nothing here limits it
     * to these constants.
     */
    public static final String CATEGORY_SHARE = "share";
    public static final String CATEGORY_CLAIM = "claim";
    public static final String CATEGORY_USER = "user";
    public static final String CATEGORY_FOLLOW_FEED = "followFeed";

    /** 排序方式 */
    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";


    @RequiredParam("category")
    public String category;

    @RequiredParam("orderBy")
    public String orderBy;

    @RequiredParam("recType")
    public String recType = "shortVideo";

    @OptionalParam("tag")
    public String tag;

    @OptionalParam("startKey")
    public String startKey;

    @RequiredParam("pageSize")
    public int pageSize;

    /**
     * Captured once when the object is built, so a request kept and sent later still carries its
     * creation time in milliseconds.
     */
    @RequiredParam("timeTick")
    public String timeTick = String.valueOf(System.currentTimeMillis());

    @RequiredParam("pid")
    public int pid = 21;

    @OptionalParam("pageName")
    public String pageName;

    @OptionalParam("locationCode")
    public String locationCode;

    /**
     * Read during field initialisation, so getInstance must return a live application before any
     * VideoListRequest is built, or getPackageName throws a NullPointerException.
     */
    @RequiredParam("mainName")
    public String mainName = ShortVideoApplication.getInstance().getPackageName();

    @OptionalParam("audioId")
    public String audioId;

    @OptionalParam("userId")
    public String userId;

    @OptionalParam("behavior")
    public String behavior;
    
    @OptionalParam("separateTag")
    public String separateTag = "1";
}
