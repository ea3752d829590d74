/*
 * Binds the header's hot topic list to cards in a list and adds one trailing "more" card. Tapping
 * a topic card opens the topic video screen with the topic key as the "tag" extra, and tapping the
 * "more" card opens topic search. Either tap then reports a click event for the operation page.
 * The list and context are read live from the VideoHeaderView passed in, so each bind sees the
 * current contents of that list.
 */
package com.cyvolio.shortvideo.banner;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.activity.SearchTopicActivity;
import com.cyvolio.shortvideo.activity.TopicVideoActivity;
import com.cyvolio.shortvideo.api.video.VideoTagSearchResponse;
import com.cyvolio.shortvideo.stat.EventReporter;
import com.cyvolio.shortvideo.stat.event.ClickEvent;

/**
 * 热门话题的适配器<br/>
 *
 */
class TopicAdapter extends RecyclerView.Adapter<TopicViewHolder> {
    final VideoHeaderView headerView;

    TopicAdapter(VideoHeaderView VideoHeaderView) {
        headerView = VideoHeaderView;
    }

    @Override
    public int getItemCount() {
        // One slot past the end of the list holds the "more" card, so 4 topics give 5 items and an
        // empty list still gives 1 item. Only a null list gives 0.
        return headerView.mHotTopicList != null ? headerView.mHotTopicList.size() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(TopicViewHolder viewHolder, final int position) {
        // The only position at or past the list size is the extra final slot, which binds the
        // "more" label and its fixed background.
        if (position < headerView.mHotTopicList.size()) {
            VideoTagSearchResponse.VideoTagDTO topic = headerView.mHotTopicList.get(position);
            viewHolder.topicTv.setText(headerView.mContext.getString(R.string.topic_title, topic.key));
            // Without a background URL, the default image is set directly, which also replaces any
            // image left on a recycled view; with a URL, the placeholder shows until Glide
            // finishes loading.
            if (!TextUtils.isEmpty(topic.backgroundUrl)) {
                Glide.with(headerView.mContext)
                        .load(topic.backgroundUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.topic_bg)
                        .into(viewHolder.topicBg);
            } else {
                viewHolder.topicBg.setImageResource(R.drawable.topic_bg);
            }
        } else {
            viewHolder.topicTv.setText(headerView.mContext.getString(R.string.more_topic));
            viewHolder.topicBg.setImageResource(R.drawable.more_topic_bg);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String topicName;

                // The position was captured at bind time, so it is checked again against the
                // current list size; a position that is now past the end is routed to the search
                // screen instead of being read from the list.
                if (position >= 0 && position < headerView.mHotTopicList.size()) {
                    topicName = headerView.mHotTopicList.get(position).key;
                    Intent intent = new Intent(headerView.mContext, TopicVideoActivity.class);
                    intent.putExtra("tag", topicName);
                    headerView.mContext.startActivity(intent);
                } else {
                    // 点击查看更多
                    topicName = headerView.mContext.getString(R.string.more_topic);
                    Intent intent = new Intent(headerView.mContext, SearchTopicActivity.class);
                    headerView.mContext.startActivity(intent);
                }

                String page = OperationAd.getPageName(headerView.mOperationPage);
                EventReporter.report(headerView.mContext, new ClickEvent(page, topicName));
            }
        });
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the layout attributes on the root of the item XML are
        // not applied.
        View view = LayoutInflater.from(headerView.mContext).inflate(R.layout.item_topic, null);
        return new TopicViewHolder(headerView, view);
    }
}
