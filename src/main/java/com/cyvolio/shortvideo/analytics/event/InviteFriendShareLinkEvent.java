package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 邀请好友分享链接: whether the share went through.
 */
public class InviteFriendShareLinkEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public InviteFriendShareLinkEvent(boolean isVerified) {
        this.params.put("isVerified", String.valueOf(isVerified));
    }

    @Override
    public String getEventName() {
        return "invite_friend_share_link";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
