/*
 * Deletes a comment through "comment.del" as a POST that needs a ticket. cid, typeId and tid are
 * required, and videoId is optional.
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
@RestMethodUrl("comment.del")
@ApiVersion("1.0")
@NeedTicket
public class VideoCommentDelRequest extends VideoRequestBase<CommonResultResponse> {

    /**
     * A primitive long, so a request built without setting it sends cid 0.
     */
    @RequiredParam("cid")
    public long cid;

    @OptionalParam("videoId")
    public String videoId;

    @RequiredParam("typeId")
    public int typeId;

    @RequiredParam("tid")
    public String tId;
}
