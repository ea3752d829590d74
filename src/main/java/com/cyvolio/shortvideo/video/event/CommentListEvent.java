package com.cyvolio.shortvideo.video.event;

import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;

/**
 * Posted on EventBus when a page of a video's comments has been loaded. action is the load's
 * "refresh" or "loadmore"; headResp holds the hot comments (refresh only) and pageResp the page of
 * new comments; either is null when it did not come.
 */
public class CommentListEvent {
    public boolean success;
    public String action;
    public VideoCommentListResponse headResp;
    public VideoCommentListResponse pageResp;

    public CommentListEvent(boolean success, String action, VideoCommentListResponse headResp,
            VideoCommentListResponse pageResp) {
        this.success = success;
        this.action = action;
        this.headResp = headResp;
        this.pageResp = pageResp;
    }
}
