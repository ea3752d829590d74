package com.cyvolio.shortvideo.user;

import android.content.Context;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.user.UserLikedTopicRequest;
import com.cyvolio.shortvideo.api.user.UserLikedTopicResponse;
import com.cyvolio.shortvideo.user.event.UserLikedTopicEvent;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.michael.corelib.internet.core.NetWorkException;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Loads the topics a user follows, page by page. Each answer is a {@link UserLikedTopicEvent}
 * stamped with the caller's requestTime, so a screen can drop answers to older requests.
 */
public class UserTopicRequester {

    private static volatile UserTopicRequester instance;

    private final Context context;

    private UserTopicRequester(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UserTopicRequester getInstance(Context context) {
        if (instance == null) {
            synchronized (UserTopicRequester.class) {
                if (instance == null) {
                    instance = new UserTopicRequester(context);
                }
            }
        }
        return instance;
    }

    public void loadFirstPage(int count, long userId, String type, long requestTime) {
        load(null, count, userId, requestTime);
    }

    public void refreshFirstPage(int count, long userId, String type, long requestTime) {
        load(null, count, userId, requestTime);
    }

    public void loadNextPage(String cursor, int count, long userId, String type, long requestTime) {
        load(cursor, count, userId, requestTime);
    }

    private void load(final String cursor, final int count, final long userId, final long requestTime) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                UserLikedTopicEvent event = new UserLikedTopicEvent();
                event.requestTime = requestTime;
                event.topics = new ArrayList<>();
                UserLikedTopicRequest request = new UserLikedTopicRequest();
                request.count = count;
                request.startKey = cursor;
                request.userId = userId;
                try {
                    UserLikedTopicResponse response = InternetUtil.request(context, request);
                    if (response == null) {
                        event.errorCode = -1;
                    } else {
                        event.count = response.tagCount;
                        event.hasMore = response.hasMore;
                        if (response.tags != null) {
                            for (UserLikedTopicResponse.LikedTopic tag : response.tags) {
                                TopicInfo info = new TopicInfo();
                                info.tag = tag.rowkey;
                                info.newCount = tag.newCount;
                                info.videoCount = tag.videoCount;
                                info.followCount = tag.followCount;
                                info.followed = tag.isFollowed;
                                info.cursor = tag.key;
                                event.topics.add(info);
                            }
                        }
                    }
                } catch (NetWorkException e) {
                    event.errorCode = -1;
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}
