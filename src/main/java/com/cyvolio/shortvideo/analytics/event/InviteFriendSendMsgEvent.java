package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 邀请好友发短信, to the given phone number.
 */
public class InviteFriendSendMsgEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public InviteFriendSendMsgEvent(String phone) {
        this.params.put("phone", phone);
    }

    @Override
    public String getEventName() {
        return "invite_friend_send_msg";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
