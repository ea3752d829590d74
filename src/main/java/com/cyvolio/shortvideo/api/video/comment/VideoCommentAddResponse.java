/*
 * Holds the point, newPoint, cid and result values parsed from the reply to a comment.add request.
 */
package com.cyvolio.shortvideo.api.video.comment;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoCommentAddResponse extends ResponseBase {
    @JsonProperty("point")
    public long point;

    @JsonProperty("newPoint")
    public long newPoint;

    @JsonProperty("cid")
    public long cid;

    @JsonProperty("result")
    public int result;
}
