/*
 * Deletes a comment through "comment.author.del" as a POST that needs a ticket. cid, tid and
 * videoId are all required and private with no setters, so the constructor is the only way to give
 * them values.
 */
package com.cyvolio.shortvideo.api.video.comment;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("comment.author.del")
@ApiVersion("1.0")
@NeedTicket
public class VideoAuthorCommentDelRequest extends VideoRequestBase<CommonResultResponse> {

    @RequiredParam("cid")
    private long cid;

    @RequiredParam("tid")
    private String tid;

    @RequiredParam("videoId")
    private long videoId;

    /**
     * cid and videoId are both long, so passing them in the wrong order still compiles and sends
     * swapped ids.
     */
    public VideoAuthorCommentDelRequest(long cid, String tid, long videoId) {
        this.tid = tid;
        this.cid = cid;
        this.videoId = videoId;
    }
}
