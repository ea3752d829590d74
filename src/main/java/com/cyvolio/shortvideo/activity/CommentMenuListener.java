package com.cyvolio.shortvideo.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.utils.ToastUtil;
import com.cyvolio.shortvideo.video.CommentLoader;

/**
 * The comment menu: 0 replies to the comment, 1 deletes the user's own comment or reports
 * another's, 2 copies its text.
 */
class CommentMenuListener implements DialogInterface.OnClickListener {

    private final VideoCommentActivity activity;
    private final VideoCommentListResponse.CommentResp comment;
    private final boolean isSelf;

    CommentMenuListener(VideoCommentActivity activity, VideoCommentListResponse.CommentResp comment,
            boolean isSelf) {
        this.activity = activity;
        this.comment = comment;
        this.isSelf = isSelf;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.commentId = comment.cid;
                activity.replyUrl = comment.userImg;
                activity.replyName = comment.userName;
                activity.replyComment = comment.comment;
                activity.showInput(true);
                break;
            case 1:
                if (isSelf) {
                    activity.showDeleteDialog(activity.video.gcid, comment.cid, comment);
                } else {
                    CommentLoader.getInstance().report(activity.getApplicationContext(), activity.video.gcid,
                            comment.cid);
                    ToastUtil.show(activity, R.string.comment_reported);
                }
                break;
            case 2:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("comment", comment.comment));
                ToastUtil.show(activity, R.string.comment_copied);
                break;
            default:
                break;
        }
    }
}
