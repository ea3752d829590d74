/*
 * Event "shoot_video_status" carrying a type string, the time argument as decimal text under
 * "length", and a fixed SDKVersion value. All three are set once in the constructor.
 */
package com.cyvolio.shortvideolib.hubble.data;

import com.cyvolio.shortvideolib.hubble.HubbleConstant;
import com.cyvolio.shortvideolib.hubble.HubbleEvent;

import java.util.HashMap;

/**
 * 视频拍摄状态
 */
public class ShootVideoStatus implements HubbleConstant, HubbleEvent {

    private HashMap<String, String> mParams = new HashMap<String, String>();

    public ShootVideoStatus(String type, int time) {
        mParams.put("type", type);
        // e.g. a time of 15 is stored as "15".
        mParams.put("length", String.valueOf(time));
        mParams.put("SDKVersion", "3.7");
    }

    @Override
    public String getEventId() {
        return "shoot_video_status";
    }

    @Override
    public HashMap<String, String> getEventParams() {
        return mParams;
    }

}
