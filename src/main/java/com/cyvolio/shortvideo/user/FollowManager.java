package com.cyvolio.shortvideo.user;

import android.content.Context;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.user.PointResultResponse;
import com.cyvolio.shortvideo.api.user.UserFollowRequest;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.user.event.UserFollowActionEvent;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.michael.corelib.internet.core.NetWorkException;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows several users at once (ids joined by commas) and tells the asking screen, by its
 * source name, when it is done.
 */
public class FollowManager {

    private static volatile FollowManager instance;

    private final Context context;

    private FollowManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FollowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends one follow request for all userIds. from is the caller's code, showToast/toast and
     * headIconUrl are kept for the caller's report; the UserFollowActionEvent counts the users
     * followed (0 when the request failed).
     */
    public void follow(final String userIds, final int from, final String source, final boolean showToast,
                       final String toast, final String headIconUrl) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                UserFollowActionEvent event = new UserFollowActionEvent();
                event.source = source;
                try {
                    PointResultResponse response = InternetUtil.request(context,
                            new UserFollowRequest(userIds, source));
                    if (response != null && response.code == 0 && response.result == 0) {
                        event.successCount = userIds.split(",").length;
                        for (int i = 0; i < event.successCount; i++) {
                            UserSession.getInstance().incrementFollowCount();
                        }
                    }
                } catch (NetWorkException e) {
                    event.successCount = 0;
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    /** Reloads the logged-in user's profile, whose follow count the screens show. */
    public void refresh() {
        UserInfoManager.getInstance(context).refresh();
    }
}
