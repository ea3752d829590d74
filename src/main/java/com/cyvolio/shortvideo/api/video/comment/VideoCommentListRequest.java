/*
 * Asks for one page of comments through "comment.list" as a POST where a ticket is optional. The
 * caller fills the paging fields (lastId and pageSize), the type and category selectors, and tid.
 */
package com.cyvolio.shortvideo.api.video.comment;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("comment.list")
@ApiVersion("1.0")
@OptionalTicket
public class VideoCommentListRequest extends VideoRequestBase<VideoCommentListResponse> {

    /**
     * TYPE_ID_VIDEO is the only typeId value declared here.
     */
    public static final int TYPE_ID_VIDEO = 1;

    /**
     * TYPE_LOAD_MORE and TYPE_REFRESH are the values declared for the "type" parameter.
     */
    public static final String TYPE_LOAD_MORE = "loadmore";
    public static final String TYPE_REFRESH = "refresh";

    /**
     * CATEGORY_HOT and CATEGORY_NEW are the values declared for the required "category" parameter.
     */
    public static final String CATEGORY_HOT = "hot";
    public static final String CATEGORY_NEW = "new";

    /**
     * A primitive required long, so it is 0 until the caller sets it.
     */
    @RequiredParam("lastId")
    public long lastId;

    @RequiredParam("typeId")
    public int typeId;

    @RequiredParam("pageSize")
    public int pageSize;

    @RequiredParam("type")
    public String type;

    @RequiredParam("tid")
    public String tId;

    @OptionalParam("videoId")
    public String videoId;

    @RequiredParam("category")
    public String category;

    @OptionalParam("tag")
    public String tag;

    /**
     * Marked optional but primitive, so it still holds 0 when the caller never sets it.
     */
    @OptionalParam("startTime")
    public long startTime;

    @OptionalParam("pageName")
    public String pageName;
}
