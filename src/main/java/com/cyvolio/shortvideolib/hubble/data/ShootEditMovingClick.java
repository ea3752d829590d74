/*
 * Event "shoot_edit_moving_click" for a moving-item click on the edit page. Its params are filled
 * once in the constructor and returned as the same map by getEventParams.
 */
package com.cyvolio.shortvideolib.hubble.data;

import com.cyvolio.shortvideolib.hubble.HubbleConstant;
import com.cyvolio.shortvideolib.hubble.HubbleEvent;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;

import java.util.HashMap;

/**
 * 视频编辑页挂件点击
 */
public class ShootEditMovingClick implements HubbleConstant, HubbleEvent {

    private HashMap<String, String> mParams = new HashMap<String, String>();

    /**
     * Only movingClass is URL-encoded as UTF-8; info and movingName are stored as passed.
     */
    public ShootEditMovingClick(String info, String movingName, String movingClass) {
        mParams.put("info", info);
        mParams.put("movingname", movingName);
        mParams.put("movingclass", URLCodeUtil.URLEncodeUTF8(movingClass));
    }

    @Override
    public String getEventId() {
        return "shoot_edit_moving_click";
    }

    @Override
    public HashMap<String, String> getEventParams() {
        return mParams;
    }
}
