package com.cyvolio.shortvideo.analytics.event;

import com.cyvolio.shortvideo.common.playback.AnalyticsEvent;

import java.util.HashMap;

/**
 * 通讯录权限: whether the contacts permission is held (yes/no) and on which page.
 */
public class PhoneBookPermissionEvent implements AnalyticsEvent {

    private HashMap<String, String> params = new HashMap<>();

    public PhoneBookPermissionEvent(String permission, String pageName) {
        this.params.put("permission", permission);
        this.params.put("pageName", pageName);
    }

    @Override
    public String getEventName() {
        return "phonebook_permission";
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }
}
