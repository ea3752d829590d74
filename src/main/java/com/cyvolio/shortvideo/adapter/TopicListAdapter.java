package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.user.TopicInfo;
import com.cyvolio.shortvideo.user.UserLikedTopicItemView;
import com.cyvolio.shortvideo.video.VideoFavoriteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists liked topics and sends follow/unfollow requests straight from each row. The page tag
 * ("own_tag", "other_tag") goes with each request as its page name.
 */
public class TopicListAdapter extends BaseAdapter {

    private Context context;
    private String pageTag;
    private List<TopicInfo> topics = new ArrayList<>();
    private TopicItemListener topicItemListener;

    public TopicListAdapter(Context context, String pageTag) {
        this.context = context;
        this.pageTag = pageTag;
    }

    public void setTopicItemListener(TopicItemListener topicItemListener) {
        this.topicItemListener = topicItemListener;
    }

    /**
     * Copies into the adapter's own list; the topics themselves are shared, so a change to one of
     * them shows on the next notifyDataSetChanged.
     */
    public void setTopics(List<TopicInfo> topics) {
        this.topics.clear();
        if (topics != null) {
            this.topics.addAll(topics);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public TopicInfo getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TopicInfo topic = getItem(position);
        UserLikedTopicItemView itemView;
        if (convertView instanceof UserLikedTopicItemView) {
            itemView = (UserLikedTopicItemView) convertView;
        } else {
            itemView = new UserLikedTopicItemView(context);
        }
        itemView.bind(topic.tag, topic.newCount, topic.videoCount, topic.followCount, topic.followed);
        itemView.setFollowListener(new UserLikedTopicItemView.FollowListener() {
            @Override
            public void onFollowChanged(boolean isFollow) {
                // Following needs a signed-in user: the listener asks for a login and follows
                // afterwards.
                if (isFollow && !UserSession.getInstance().isLoggedIn() && topicItemListener != null) {
                    topicItemListener.onLoginRequired(topic.tag, position);
                } else if (isFollow) {
                    VideoFavoriteManager.getInstance(context).favorite(topic.tag, position, pageTag);
                } else {
                    VideoFavoriteManager.getInstance(context).unfavorite(topic.tag, position, pageTag);
                }
            }
        });
        return itemView;
    }

    public interface TopicItemListener {
        void onLoginRequired(String topicId, int position);
    }
}
