package com.cyvolio.shortvideo.user;

import android.content.Context;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.user.PointResultResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.api.user.UserFollowRequest;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.user.event.FollowEvent;
import com.cyvolio.shortvideo.user.event.UserInfoChangedEvent;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.michael.corelib.internet.core.NetWorkException;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * Reloads the logged-in user's profile from the server and follows users for the feed screens.
 * Results arrive on the event bus: {@link UserInfoChangedEvent} after a reload, {@link FollowEvent}
 * after a follow.
 */
public class UserInfoManager {

    private static volatile UserInfoManager instance;

    private final Context context;

    private UserInfoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UserInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager(context);
                }
            }
        }
        return instance;
    }

    /** Reloads the logged-in user's profile (nothing while logged out). */
    public void refresh() {
        refreshUserInfo(UserSession.getInstance().getUid(), "mine");
    }

    public void refreshUserInfo(final long userId, final String pageName) {
        if (userId <= 0) {
            return;
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                if (UserApiImpl.getInstance().getUserInfo(userId, pageName) != null) {
                    EventBus.getDefault().post(new UserInfoChangedEvent());
                }
            }
        });
    }

    public void requestUserInfo(long userId, String pageName) {
        refreshUserInfo(userId, pageName);
    }

    /**
     * Follows a user. The FollowEvent carries result 0 when the follow went through, the server's
     * code or result otherwise, and -1 when the request failed.
     */
    public void follow(final long userId, final int from, final String pageName, final String source) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                FollowEvent event = new FollowEvent();
                event.userId = userId;
                event.from = from;
                event.result = -1;
                try {
                    PointResultResponse response = InternetUtil.request(context,
                            new UserFollowRequest(String.valueOf(userId), pageName));
                    if (response != null) {
                        event.result = response.code != 0 ? response.code : response.result;
                    }
                } catch (NetWorkException e) {
                    event.result = -1;
                }
                event.followed = event.result == 0;
                if (event.followed) {
                    UserSession.getInstance().incrementFollowCount();
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", String.valueOf(userId));
                params.put("pageName", pageName);
                params.put("source", source);
                params.put("result", String.valueOf(event.result));
                EventReporter.report(context, "user_follow", params);
                EventBus.getDefault().post(event);
            }
        });
    }

    /** Reports that users of a kind (e.g. 3 "daren") were shown on the feed. */
    public void reportExposure(int type, String name, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("name", name);
        params.put("value", value);
        EventReporter.report(context, "user_exposure", params);
    }
}
