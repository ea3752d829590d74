/*
 * Sends a count action on a comment or item through "comment.count" as a POST where a ticket is
 * optional. sourceId, typeId, tid and the count type are required.
 */
package com.cyvolio.shortvideo.api.video.comment;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("comment.count")
@ApiVersion("1.0")
@OptionalTicket
public class VideoCommentCountRequest extends VideoRequestBase<CommonResultResponse> {

    /**
     * TYPE_PRAISE and TYPE_SHARE are the values declared here for countType, which is sent as
     * "type".
     */
    public static final int TYPE_PRAISE = 1;
    public static final int TYPE_SHARE = 2;

    @OptionalParam("videoId")
    public String videoId;

    @RequiredParam("sourceId")
    public String sourceId;

    @RequiredParam("typeId")
    public int typeId;

    @RequiredParam("tid")
    public String tId;

    /**
     * A boxed Long, so it can be left null when the count is not tied to one comment.
     */
    @OptionalParam("cid")
    public Long cid;

    @RequiredParam("type")
    public int countType;

}
