package com.cyvolio.shortvideo.activity;

import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;

/**
 * Pull down reloads the comments from the top; pull up loads the page after the last comment.
 */
class RefreshListener implements RefreshListView.OnRefreshListener {

    private final VideoCommentActivity activity;

    RefreshListener(VideoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadComments("refresh", 0);
    }

    @Override
    public void onLoadMore() {
        long lastId = 0;
        for (VideoCommentListResponse.CommentResp comment : activity.comments) {
            if (comment.type == VideoCommentListResponse.CommentResp.TYPE_COMMENT) {
                lastId = comment.cid;
            }
        }
        activity.loadComments("loadmore", lastId);
    }
}
