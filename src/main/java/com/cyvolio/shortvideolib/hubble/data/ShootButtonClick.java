/*
 * Builds the "shoot_button_click" event as a HubbleEvent whose parameters are fixed at
 * construction. hubbleShootButtonClick reads the state of the camera view and the countdown
 * helper, turns each into a short string flag and sends the event through Hubble.onEvent with the
 * application context. reportFilterEntranceClick instead sends "edit_filter_entrance_click" by
 * event id with an empty map.
 */
package com.cyvolio.shortvideolib.hubble.data;

import com.common.countdown.XunleiCountDownHelper;
import com.sensetime.stmobile.ui.XunleiStickerView;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.hubble.HubbleConstant;
import com.cyvolio.shortvideolib.hubble.HubbleEvent;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.util.HashMap;

/**
 * 视频拍摄按键点击数据
 */
public class ShootButtonClick implements HubbleConstant, HubbleEvent {

    private HashMap<String, String> mParams = new HashMap<String, String>();

    private static final String CAMERA_TYPE = "camtype";
    private static final String CLICK_TYPE = "clicktype";

    /**
     * Keys are written only here, and getEventParams returns this same map, so any later change a
     * caller makes to it shows up in the event.
     */
    public ShootButtonClick(String camType, String shootType, String flashState, String beauty, String recordState, String clickType) {
        mParams.put("shoottype", shootType);
        mParams.put("reciprocal", recordState);
        mParams.put(CAMERA_TYPE, camType);
        mParams.put("beautyType", beauty);
        mParams.put(CLICK_TYPE, clickType);
    }

    /**
     * Both the sticker view and the countdown helper must be non-null because their methods are
     * called directly. When the helper is ready, recordState is "y" and clickType is "delay";
     * otherwise they are "n" and "hold".
     */
    public static void hubbleShootButtonClick(String shootType, XunleiStickerView mCameraStickerView, XunleiCountDownHelper mCountDownHelper) {
        String camType = mCameraStickerView.isFrontCamera() ? "front" : "back";
        String flashOn = mCameraStickerView.isFlashlightOpen() ? "n" : "y";
        String beauty = mCameraStickerView.isBeautifyOn() ? "y" : "n";
        String recordState = mCountDownHelper.isReady() ? "y" : "n";
        String clickType = mCountDownHelper.isReady() ? "delay" : "hold";
        ShootButtonClick shootButtonClick = new ShootButtonClick(camType, shootType, flashOn, beauty, recordState, clickType);
        Hubble.onEvent(XunleiShortVideoSdkImpl.getApplicationContext(), shootButtonClick);
    }

    public static void reportFilterEntranceClick(){
        HashMap<String, String> params = new HashMap<>();
        Hubble.onEvent("edit_filter_entrance_click",params);
        DebugLog.i("wang.log.report", "report -------");
    }

    @Override
    public String getEventId() {
        return "shoot_button_click";
    }

    @Override
    public HashMap<String, String> getEventParams() {
        return mParams;
    }
}
