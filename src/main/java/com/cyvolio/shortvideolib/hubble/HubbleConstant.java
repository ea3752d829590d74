/*
 * Shared string constants naming analytics event ids and the parameter keys that go with them.
 */
package com.cyvolio.shortvideolib.hubble;

public interface HubbleConstant {

    // 点击底部TAB事件
    String EVENT_SHOOT_TAB_CLICK = "shoot_tab_click";

    // 点击拍摄按钮事件
    String EVENT_SHOOT_BUTTON_CLICK = "shoot_button_click";

    // 点击编辑·调整按钮
    String EVENT_EDIT_MOVING_CLICK = "shoot_edit_moving_click";

    // 点击草稿箱作品上传
    String EVENT_SHOOT_UPLOAD_DRAFT_CLICK = "shoot_upload_draft_click";

    String EVENT_LOCAL_VIDEO_CLICK = "shoot_select_local_video_click";
    String EVENT_LOCAL_VIDEO_DUPLICATE = "shoot_select_local_video_duplicate";
    String EVENT_SHOOT_VIDEO_STATUS = "shoot_video_status";
    String EVENT_UPLOAD_SUCCESS = "shoot_upload_success";
    String EVENT_FILTER_ENTRACE_CLICK = "edit_filter_entrance_click";

    // 事件KEY
    String KEY_REFERER = "referer";
    String KEY_GCID = "gcid";
    String KEY_VIDEO_ID = "videoid";
    String KEY_UPLOAD_CONSUME = "consumtime";
    String KEY_ERROR_CODE = "errorcode";
    String KEY_ERROR_TYPE = "errortype";
    String KEY_RECIPROCAL = "reciprocal";
    String KEY_SHOOT_TYPE = "shoottype";
    String KEY_UPLOAD_TYPE = "uploadType";
    String KEY_BEAUTY_TYPE = "beautyType";
    /**
     * This is the same string as the key Hubble.onEvent writes, so a value set under this key is
     * replaced by the SDK version there.
     */
    String KEY_SDK_VERSION = "SDKVersion";
    /**
     * The camera-type key is the bare string type, the same key EditPageReport uses for its shoot
     * or camera source field.
     */
    String KEY_CAMERA_TYPE = "type";
    String KEY_LENGTH = "length";
    String KEY_SIZE = "size";
}
