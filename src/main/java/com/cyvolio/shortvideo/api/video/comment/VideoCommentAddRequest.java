/*
 * Adds a comment through "comment.add" as a POST that needs a ticket. Callers fill the public
 * fields directly, since there is no constructor; sourceId, typeId, triggerId, tid and comment are
 * required.
 */
package com.cyvolio.shortvideo.api.video.comment;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

@HttpMethod("POST")
@RestMethodUrl("comment.add")
@ApiVersion("1.0")
@NeedTicket
public class VideoCommentAddRequest extends VideoRequestBase<VideoCommentAddResponse> {

    /**
     * A boxed Long, so unlike the primitive fields it can stay null when no cid is set.
     */
    @OptionalParam("cid")
    public Long cid;

    @OptionalParam("videoId")
    public String videoId;
    
    @RequiredParam("sourceId")
    public String sourceId;

    /**
     * A primitive int, so it is sent as 0 if the caller never sets it.
     */
    @RequiredParam("typeId")
    public int typeId;

    @RequiredParam("triggerId")
    public String triggerId;

    /**
     * The Java name tId is sent under the parameter "tid".
     */
    @RequiredParam("tid")
    public String tId;

    @RequiredParam("comment")
    public String comment;

    @OptionalParam("recFlag")
    public String recFlag;

    @OptionalParam("tag")
    public String tag;

    @OptionalParam("pageName")
    public String pageName;

    @OptionalParam("device")
    public String device;
}
