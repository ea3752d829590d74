/*
 * Reports a comment through "comment.report" as a POST that needs a ticket. typeId, tid and cid
 * are required.
 */
package com.cyvolio.shortvideo.api.video.comment;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("comment.report")
@ApiVersion("1.0")
@NeedTicket
public class VideoCommentReportRequest extends VideoRequestBase<CommonResultResponse> {

    @RequiredParam("typeId")
    public int typeId;

    @RequiredParam("tid")
    public String tId;

    @RequiredParam("cid")
    public long cid;

    /**
     * Optional, but a primitive int, so it holds 0 when not set.
     */
    @OptionalParam("type")
    public int type;

}
