package com.cyvolio.shortvideo.video;

import android.content.Context;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.VideoFollowTopicRequest;
import com.cyvolio.shortvideo.api.video.VideoUnFollowTopicRequest;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.video.event.FollowTopicEvent;
import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.RequestBase;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows and unfollows topics (tags) for the signed-in user. Each answer is posted as a
 * {@link FollowTopicEvent} carrying the row position the change came from; a failed change keeps
 * the topic's former state.
 */
public class VideoFavoriteManager {

    private static volatile VideoFavoriteManager instance;

    private final Context context;

    private VideoFavoriteManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VideoFavoriteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoFavoriteManager.class) {
                if (instance == null) {
                    instance = new VideoFavoriteManager(context);
                }
            }
        }
        return instance;
    }

    public void favorite(String tag, int position, String pageName) {
        send(new VideoFollowTopicRequest(tag, pageName), tag, position, true);
    }

    public void unfavorite(String tag, int position, String pageName) {
        send(new VideoUnFollowTopicRequest(tag, pageName), tag, position, false);
    }

    private void send(final RequestBase<CommonResultResponse> request, final String tag, final int position, final boolean follow) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                FollowTopicEvent event = new FollowTopicEvent();
                event.position = position;
                event.code = -1;
                event.followed = !follow;
                try {
                    CommonResultResponse response = InternetUtil.request(context, request);
                    if (response != null && response.result == 0) {
                        event.code = 0;
                        event.followed = follow;
                    }
                } catch (NetWorkException e) {
                    Logger.log("VideoFavoriteManager", (follow ? "follow " : "unfollow ") + tag + " failed: " + e.getMessage());
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
