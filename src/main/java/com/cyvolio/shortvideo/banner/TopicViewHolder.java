/*
 * Holds the title text view and background image view of one topic card, looked up once from the
 * inflated item layout so that TopicAdapter can set them on each bind without searching again.
 */
package com.cyvolio.shortvideo.banner;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.shortvideo.R;

class TopicViewHolder extends RecyclerView.ViewHolder {
    TextView topicTv;
    ImageView topicBg;
    final VideoHeaderView headerView;

    public TopicViewHolder(VideoHeaderView VideoHeaderView, View itemView) {
        super(itemView);
        headerView = VideoHeaderView;
        topicTv = (TextView) itemView.findViewById(R.id.topic);
        topicBg = (ImageView) itemView.findViewById(R.id.topic_bg);
    }
}
