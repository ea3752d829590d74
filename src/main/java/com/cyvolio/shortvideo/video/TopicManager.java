/*
 * Loads pages of hot topics, each with sample videos, and packs them into a VideoPage. A lazily
 * built singleton holds a TopicService client, and fetchHotTopics runs on the caller's thread. It
 * turns each topic into a VideoGroup and converts the videos with ShortVideoManager.toShortVideo.
 * Failures come back as an error code in the page's total field rather than as exceptions.
 */
package com.cyvolio.shortvideo.video;

import android.content.Context;

import com.cyvolio.shortvideo.api.topic.TopicHotResponse;
import com.cyvolio.shortvideo.api.topic.TopicService;
import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.share.VideoGroup;
import com.cyvolio.shortvideo.video.model.VideoPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TopicManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile TopicManager instance;

    private TopicService topicApi;

    private TopicManager(Context context) {
        this.topicApi = HttpClientManager.getInstance(context.getApplicationContext()).getDefaultRetrofit().create(TopicService.class);
    }

    /**
     * The context is used only on the first call; later ones ignore theirs.
     */
    public static TopicManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TopicManager.class) {
                if (instance == null) {
                    instance = new TopicManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * page and pageSize go to the server unchanged.
     */
    public VideoPage fetchHotTopics(int page, int pageSize) {
        VideoPage result;
        TopicHotResponse response = null;
        List<VideoGroup> data = null;
        int errorCode = 0;
        boolean hasMore = false;
        try {
            response = this.topicApi.getHotTags(page, pageSize, "1.2").executeBody();
            // A missing body, a non-zero code or an absent tag list all count as failure and leave
            // data null.
            if (response == null || response.code != 0 || response.tags == null) {
                errorCode = -1;
                hasMore = false;
            } else {
                hasMore = response.hasMore;
                data = new ArrayList<>();
                for (TopicHotResponse.TopicRes item : response.tags) {
                    // Topics with no videos are dropped, so a page can hold fewer groups than the
                    // server sent, or none at all.
                    if (item.videoList != null && item.videoList.size() != 0) {
                        VideoGroup group = new VideoGroup();
                        // Several VideoGroup fields carry topic data: hidden is the followed
                        // flag, createTime the audio id, cover the audio name, url the cover URL,
                        // tag the singer, and updateTime the video count.
                        group.type = item.type;
                        group.title = item.key;
                        group.hidden = item.isFollowed;
                        // expanded is true only when isValidActivity is exactly 1.
                        group.expanded = item.isValidActivity == 1;
                        group.createTime = item.audioId;
                        group.cover = item.audioName;
                        group.url = item.audioCoverUrl;
                        group.tag = item.singer;
                        group.updateTime = item.videoCount;
                        List<ShortVideo> videos = new ArrayList<>();
                        for (VideoResponse vr : item.videoList) {
                            videos.add(ShortVideoManager.toShortVideo(vr));
                        }
                        group.videos = videos;
                        data.add(group);
                    }
                }
                errorCode = 0;
            }
        } catch (IOException e) {
            errorCode = -1;
            hasMore = false;
        }
        result = new VideoPage();
        // total carries the error code: 0 on success, -1 on failure.
        result.total = errorCode;
        result.videos = data;
        result.hasMore = hasMore;
        return result;
    }
}
