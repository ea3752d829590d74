/*
 * Event "shoot_upload_draft_click" whose parameters start empty. Callers add them through
 * putKeyValue before sending, and getEventParams returns that live map.
 */
package com.cyvolio.shortvideolib.hubble.data;

import com.cyvolio.shortvideolib.hubble.HubbleConstant;
import com.cyvolio.shortvideolib.hubble.HubbleEvent;

import java.util.HashMap;

/**
 * 保存草稿点击数据
 */
public class ShootSaveDraftClick implements HubbleConstant, HubbleEvent {

    private HashMap<String, String> mParams = new HashMap<String, String>();

    @Override
    public String getEventId() {
        return "shoot_upload_draft_click";
    }

    @Override
    public HashMap<String, String> getEventParams() {
        return mParams;
    }

    public void putKeyValue(String key, String value) {
        mParams.put(key, value);
    }
}
