package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.model.ImageLoader;

/**
 * The rows of the comment screen's list, read from its comments: a type 2 row heads the hot
 * comments, a type 1 row the new ones, and type 0 rows are comments (avatar, name, text).
 */
class CommentListAdapter extends BaseAdapter {

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_COMMENT = 1;

    private final Context context;
    private final VideoCommentActivity activity;

    CommentListAdapter(Context context, VideoCommentActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.comments == null ? 0 : activity.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return activity.comments.get(position).type == VideoCommentListResponse.CommentResp.TYPE_COMMENT
                ? VIEW_COMMENT : VIEW_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_COMMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoCommentListResponse.CommentResp comment = activity.comments.get(position);
        if (getItemViewType(position) == VIEW_HEADER) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_video_comment_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.text_comment_header)).setText(
                    comment.type == VideoCommentListResponse.CommentResp.TYPE_HOT_HEADER
                            ? R.string.comment_header_hot : R.string.comment_header_new);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_comment, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_comment_user);
        if (!TextUtils.isEmpty(comment.userImg)) {
            ImageLoader.getInstance(context).load(comment.userImg, 0, 0, R.drawable.default_small_photo, icon, true);
        } else {
            icon.setImageResource(R.drawable.default_small_photo);
        }
        ((TextView) convertView.findViewById(R.id.text_comment_user)).setText(comment.userName);
        ((TextView) convertView.findViewById(R.id.text_comment_content)).setText(
                comment.comment != null ? comment.comment.trim() : "");
        return convertView;
    }
}
