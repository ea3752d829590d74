package com.cyvolio.shortvideo.activity;

import android.text.TextUtils;

import com.cyvolio.shortvideo.share.VideoGroup;
import com.cyvolio.shortvideo.video.TopicManager;
import com.cyvolio.shortvideo.video.model.VideoPage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the first page of hot topics off the main thread and posts their names as a
 * {@link TopicsEvent}. Music groups are no topics and are left out; a failed fetch posts nothing.
 */
class FetchTopicsTask implements Runnable {

    private static final int PAGE_SIZE = 10;

    private final VideoPublishActivity activity;

    FetchTopicsTask(VideoPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VideoPage page = TopicManager.getInstance(activity.getApplicationContext()).fetchHotTopics(1, PAGE_SIZE);
        if (page.total != 0 || page.videos == null) {
            return;
        }
        List<String> topics = new ArrayList<>();
        for (VideoGroup group : page.videos) {
            if (!group.isAudioGroup() && !TextUtils.isEmpty(group.title)) {
                topics.add(group.title);
            }
        }
        EventBus.getDefault().post(new TopicsEvent(topics));
    }
}
