/*
 * Response body for adding a comment: on top of the shared base response it carries a result code,
 * the created comment's id and two point totals.
 */
package com.cyvolio.shortvideo.api.comment;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class CommentAddResponse extends YLBaseResponse implements Serializable {
    public static final int RESULT_BANNED_TEMPORARY = 4011;
    public static final int RESULT_BANNED_FOREVER = 4012;

    public int result;
    public long cid;
    public long point;
    public long newPoint;
}
