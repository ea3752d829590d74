package com.cyvolio.shortvideo.activity;

import android.content.DialogInterface;

import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.video.CommentLoader;

/**
 * "Confirm" in the delete dialog: the user's own comment leaves the list and is deleted on the
 * server.
 */
class DeleteCommentListener implements DialogInterface.OnClickListener {

    private final VideoCommentActivity activity;
    private final VideoCommentListResponse.CommentResp comment;
    private final String gcid;
    private final long cid;

    DeleteCommentListener(VideoCommentActivity activity, VideoCommentListResponse.CommentResp comment,
            String gcid, long cid) {
        this.activity = activity;
        this.comment = comment;
        this.gcid = gcid;
        this.cid = cid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommentLoader.getInstance().delete(activity.getApplicationContext(), gcid, activity.video.videoId, cid);
        activity.comments.remove(comment);
        activity.commentAdapter.notifyDataSetChanged();
    }
}
