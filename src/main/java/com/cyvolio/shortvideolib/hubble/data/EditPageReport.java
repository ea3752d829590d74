/*
 * Builds and sends analytics events for the shoot, edit, search and publish screens. Most methods
 * create a HubbleData named after the event, repeat that id under the event key, and add their own
 * fields: source type, y/n flags, and free text URL-encoded with URLCodeUtil. They then pass the
 * result to Hubble.report, which stamps the SDK and ST version entries on the map whether or not
 * the method already added them. Methods returning boolean return false only when isValidFromType
 * rejects the source type, and in that case nothing is sent. The methods share no state.
 */
package com.cyvolio.shortvideolib.hubble.data;

import android.text.TextUtils;

import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.hottopic.view.XlpsHotTopic;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;

/**
 * 编辑页事件上报.
 */
public class EditPageReport {
    /**
     * Source type for video recorded in the shoot flow; it is one of the only two values
     * isValidFromType accepts.
     */
    public static final String TYPE_FROM_SHOOT = "shoot";
    /**
     * Source type for a local video, sent as the string camera; REFERER_CAMERA reuses it.
     */
    public static final String TYPE_FROM_LOCAL = "camera";

    /**
     * Every event map repeats its HubbleData id under this key, so the callback can read the id
     * from the map alone.
     */
    private static final String EVENT = "event";
    private static final String ST_VERSION = "STVersion";
    private static final String SDK_VERSION = "SDKVersion";
    private static final String TYPE = "type";
    private static final String RESULT = "result";
    private static final String TIME = "time";
    private static final String INFO = "info";

    public static final int TYPE_FILTER_FROM_SLIDE = 0; // 通过滑动触发
    public static final int TYPE_FILTER_FROM_CLICK = 1; // 通过点击触发

    /**
     * The referer key holds the source in publish and hot-topic events; reportPublishClick passes
     * fromType here without a validity check.
     */
    private static final String REFERER = "referer";
    public static final String REFERER_SHOOT = "shoot";
    public static final String REFERER_CAMERA = TYPE_FROM_LOCAL;

    private static final String GCID = "gcid";


    /**
     * 是否是正确的编辑类型
     */
    private static boolean isValidFromType(String fromType) {
        // Accepts only the exact, case-sensitive strings camera and shoot. Null or anything else
        // gives false, which makes the calling report method send nothing and return false.
        boolean ret = false;
        if (fromType != null) {
            if (fromType.equals(EditPageReport.TYPE_FROM_LOCAL) || fromType.equals(EditPageReport.TYPE_FROM_SHOOT)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 美颜上报
     */
    public static void reportBeautyClick() {
        // Carries the ST and SDK version entries itself, though Hubble.onEvent stamps the same
        // values again.
        HubbleData hubbleData = new HubbleData("shoot_beauty_button_click");
        hubbleData.addValue(EVENT, "shoot_beauty_button_click");
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");

        Hubble.report(hubbleData);
    }

    /**
     * 点击封面选择.
     * @param type shoot：拍摄视频  camera：本地视频
     */
    public static boolean reportClickEditCover(String type) {
        // An unrecognised type stops here: no event is built, and false tells the caller nothing
        // was sent.
        if (!isValidFromType(type)) {
            return false;
        }
        HubbleData hubbleData = new HubbleData("shoot_edit_cover_click");
        hubbleData.addValue(EVENT, "shoot_edit_cover_click");
        hubbleData.addValue(TYPE, type);
        hubbleData.addValue(SDK_VERSION, "3.7");

        Hubble.report(hubbleData);

        return true;
    }


    /**
     * 点击配乐.
     * @param modifyFlag true 时上报 y，否则上报 n
     * @param type shoot：拍摄视频  camera：本地视频
     */
    public static boolean reportClipMusicClick(String type, boolean modifyFlag) {
        // type is passed on without the isValidFromType check used by reportClickEditCover, and
        // the method returns true whatever type holds.
        HubbleData hubbleData = new HubbleData("shoot_edit_music_click");
        hubbleData.addValue(EVENT, "shoot_edit_music_click");
        hubbleData.addValue(TYPE, type);
        hubbleData.addValue("modify", (modifyFlag?"y":"n"));
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");

        Hubble.report(hubbleData);
        return true;
    }

    /**
     * 编辑页完成事件上报.
     * @param type shoot：拍摄视频  camera：本地视频
     * @param result y：完成完成  n：完成未完成
     */
    public static boolean reportEditDone(String type, boolean result) {
        if (!isValidFromType(type)) {
            return false;
        }
        HubbleData hubbleData = new HubbleData("shoot_edit_done");
        hubbleData.addValue(EVENT, "shoot_edit_done");
        hubbleData.addValue(TYPE, type);
        // time is the moment of reporting, not when editing finished, so a delayed call shifts it.
        hubbleData.addValue(TIME, String.valueOf(System.currentTimeMillis()));
        hubbleData.addValue(RESULT, (result?"y":"n"));

        Hubble.report(hubbleData);

        return true;
    }

    /**
     * 切换滤镜事件上报.
     * @param filterType 滤镜类型
     * @param actionType 滑动切换、点击切换
     */
    public static boolean reportEditFilterClick(String filterType, int actionType, boolean isShootPage) {
        // A null or empty filter name is replaced by none before it is URL-encoded into info.
        if (TextUtils.isEmpty(filterType)) {
            filterType = "none";
        }
        HubbleData hubbleData = new HubbleData("shoot_edit_filter_click");
        hubbleData.addValue(EVENT, "shoot_edit_filter_click");
        hubbleData.addValue(INFO, URLCodeUtil.URLEncodeUTF8(filterType));
        // Only actionType 0 maps to slide; 1 and any other int map to click.
        hubbleData.addValue("action", (actionType == TYPE_FILTER_FROM_SLIDE?"slide":"click"));
        hubbleData.addValue(SDK_VERSION, "3.7");
        // isShootPage true sends camera, and false sends shoot.
        hubbleData.addValue(TYPE, (isShootPage?EditPageReport.TYPE_FROM_LOCAL:EditPageReport.TYPE_FROM_SHOOT));
        Hubble.report(hubbleData);

        return true;
    }

    /**
     * 编辑页点击画面特效图标打点.
     */
    public static void reportEditFrameEffecttEntranceClick() {
        HubbleData hubbleData = new HubbleData("edit_frame_effect_entrance_click");
        hubbleData.addValue(EVENT,"edit_frame_effect_entrance_click");
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
    }

    /**
     * 编辑页点击运镜Banner打点.
     */
    public static void reportEditMovingTypeClick(String movingclass) {
        HubbleData hubbleData = new HubbleData("shoot_edit_movingtype_click");
        hubbleData.addValue(EVENT,"shoot_edit_movingtype_click");
        hubbleData.addValue("movingclass", URLCodeUtil.URLEncodeUTF8(movingclass));
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
    }

    /**
     * 编辑页点击时间特效图标打点.
     */
    public static void reportEditTimeEffecttEntranceClick() {
        HubbleData hubbleData = new HubbleData("edit_time_effect_entrance_click");
        hubbleData.addValue(EVENT,"edit_time_effect_entrance_click");
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
    }
    /**
     *  编辑页推荐标签点击打点.
     */
    public static boolean reportEditTagClick(String type) {
        // The same source-type gate as reportClickEditCover.
        if(!isValidFromType(type)) {
            return false;
        }

        HubbleData hubbleData = new HubbleData("shoot_edit_tag_click");
        hubbleData.addValue(EVENT, "shoot_edit_tag_click");
        hubbleData.addValue(TYPE, type);
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
        return true;
    }

    /**
     *  编辑页标题点击打点.
     */
    public static boolean reportEditTitleClick(String type) {
        if(!isValidFromType(type)) {
            return false;
        }
        HubbleData hubbleData = new HubbleData("shoot_edit_title_click");
        hubbleData.addValue(EVENT, "shoot_edit_title_click");
        hubbleData.addValue(TYPE, type);
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);

        return true;
    }

    /**
     *  编辑页点击LBS位置信息上报.
     */
    public boolean reportClickLocationView(boolean isFromCameraPage) {
        HubbleData hubbleData = new HubbleData("shoot_edit_location_click");
        hubbleData.addValue(EVENT,"shoot_edit_location_click");
        hubbleData.addValue(TYPE, (isFromCameraPage? TYPE_FROM_LOCAL :EditPageReport.TYPE_FROM_SHOOT));
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");

        return true;
    }

    /**
     * 发布点击事件.
     * @param item 草稿箱数据
     * @param fromType 拍摄页面还是本地相机
     * @param internalSaveFlag  是否存储到用户相册
     */
    public static boolean reportPublishClick(VideoItem item, String fromType, boolean internalSaveFlag) {
        // item must be non-null, and so must item.mMovingType, since equals is called on it below;
        // the other item fields are read as they are.
        HubbleData hubbleData = new HubbleData("shoot_upload_pub_page_click");
        hubbleData.addValue(EVENT,"shoot_upload_pub_page_click");
        hubbleData.addValue(GCID, item.getGcid());
        hubbleData.addValue(REFERER, fromType);
        hubbleData.addValue("tagtype", URLCodeUtil.URLEncodeUTF8(item.mTopic)); // 推荐标签类型
        hubbleData.addValue("titletype", URLCodeUtil.URLEncodeUTF8(item.mTitle)); // 标题信息
        // covertype, shootspeed and movingDIY go in unencoded, while the free-text fields around
        // them are URL-encoded.
        hubbleData.addValue("covertype", item.mCoverType); // 封面标识
        hubbleData.addValue("filtertype", URLCodeUtil.URLEncodeUTF8(item.mFilterType));//滤镜类型
        hubbleData.addValue("localsave", (internalSaveFlag?"y":"n"));
        // Logs the moving type under editor.log.report before the y check decides which moving
        // keys are sent.
        DebugLog.i("editor.log.report", " movingtype:  " + item.mMovingType);
        // Only the exact value y counts as moving; then movingid and movingclass are added,
        // otherwise both keys are left out and movingtype is n.
        if (item.mMovingType.equals("y")) {//运镜标识
            hubbleData.addValue("movingtype", "y");
            hubbleData.addValue("movingid", URLCodeUtil.URLEncodeUTF8(item.mMovingId));//运镜id
            hubbleData.addValue("movingclass", URLCodeUtil.URLEncodeUTF8(item.mMovingclass));//运镜类型
        } else {
            hubbleData.addValue("movingtype", "n");
        }
        hubbleData.addValue("shootspeed", item.mSpeedsType);//播放的倍速
        hubbleData.addValue("musicedit", item.mHadClipMusic ? "1" : "0");//视频编辑页是否对配乐进行了修剪
        // The location info is turned into a JSON string by XlpsLocationInfo.toJsonString and then
        // URL-encoded into a single value.
        hubbleData.addValue("lbsinfo", URLCodeUtil.URLEncodeUTF8(XlpsLocationInfo.toJsonString(item.mLocationInfo)));//lbs信息
        if (item.mMusicInfo != null) {
            // For local music, musictype is added a second time with an empty string after the id,
            // and musicsource becomes local; for app music only the id, e.g. 42, is added.
            hubbleData.addValue("musictype", item.mMusicInfo.musicId + "");//配乐 id
            hubbleData.addValue("musicsource", item.mMusicInfo.isFromLocal() ? "local" : "app");//配乐来源
            if (item.mMusicInfo.isFromLocal()) {
                hubbleData.addValue("musictype", "");//配乐 id
            }
            hubbleData.addValue("musicname", URLCodeUtil.URLEncodeUTF8(item.mMusicInfo.title));//配乐名称
        } else {
            hubbleData.addValue("musictype", "");//配乐 id
            hubbleData.addValue("musicsource", "");//配乐来源
            hubbleData.addValue("musicname", "");//配乐名称
        }
        hubbleData.addValue("movingDIY", item.mDiyString);//自定义内容


        // Effect ids and names are URL-encoded one by one, and each pair is added whether or not
        // the item has an effect.
        hubbleData.addValue("frameEffectId", URLCodeUtil.URLEncodeUTF8(item.mFrameEffectId));//画面特效id
        hubbleData.addValue("frameEffectName", URLCodeUtil.URLEncodeUTF8(item.mFrameEffectName));//画面特效名称


        hubbleData.addValue("timeEffectId", URLCodeUtil.URLEncodeUTF8(item.mTimeEffectId));//时间特效id
        hubbleData.addValue("timeEffectName", URLCodeUtil.URLEncodeUTF8(item.mTimeEffectName));//时间特效名称

        hubbleData.addValue("multiscreentype", URLCodeUtil.URLEncodeUTF8(item.mMultiscreentype));//多屏类型
        Hubble.report(hubbleData);
        return true;
    }

    /**
     * 发布点击事件, from the publish screen's own choices rather than a draft's item: the same
     * event and keys as reportPublishClick(VideoItem, ...).
     */
    public boolean reportPublishClick(String gcid, String fromType, String topic, String title, String coverType,
                                      String filterType, MusicInfo musicInfo, boolean internalSaveFlag,
                                      String movingType, boolean hadClipMusic, XlpsLocationInfo locationInfo,
                                      String movingId) {
        // Builds the same event id from separate arguments, but sends fewer keys than the
        // VideoItem version: no movingclass, shootspeed, movingDIY, effect or multiscreentype
        // entries.
        HubbleData hubbleData = new HubbleData("shoot_upload_pub_page_click");
        hubbleData.addValue(EVENT, "shoot_upload_pub_page_click");
        hubbleData.addValue(GCID, gcid);
        hubbleData.addValue(REFERER, fromType);
        hubbleData.addValue("tagtype", URLCodeUtil.URLEncodeUTF8(topic));
        hubbleData.addValue("titletype", URLCodeUtil.URLEncodeUTF8(title));
        hubbleData.addValue("covertype", coverType);
        hubbleData.addValue("filtertype", URLCodeUtil.URLEncodeUTF8(filterType));
        hubbleData.addValue("localsave", (internalSaveFlag ? "y" : "n"));
        // "y".equals accepts a null movingType, which counts as n; only movingid is added when
        // moving is on.
        if ("y".equals(movingType)) {
            hubbleData.addValue("movingtype", "y");
            hubbleData.addValue("movingid", URLCodeUtil.URLEncodeUTF8(movingId));
        } else {
            hubbleData.addValue("movingtype", "n");
        }
        // musicedit is 1 when hadClipMusic is true and 0 otherwise, matching the VideoItem
        // version.
        hubbleData.addValue("musicedit", hadClipMusic ? "1" : "0");
        hubbleData.addValue("lbsinfo", URLCodeUtil.URLEncodeUTF8(XlpsLocationInfo.toJsonString(locationInfo)));
        if (musicInfo != null) {
            // Local music gets an empty musictype in a single step, e.g. app id 42 sends 42 and
            // local music sends an empty value.
            hubbleData.addValue("musictype", musicInfo.isFromLocal() ? "" : musicInfo.musicId + "");
            hubbleData.addValue("musicsource", musicInfo.isFromLocal() ? "local" : "app");
            hubbleData.addValue("musicname", URLCodeUtil.URLEncodeUTF8(musicInfo.title));
        } else {
            hubbleData.addValue("musictype", "");
            hubbleData.addValue("musicsource", "");
            hubbleData.addValue("musicname", "");
        }
        Hubble.report(hubbleData);
        return true;
    }

    /**
     * 点击无法完成Tips提示的iconTip。
     * @param action 保存草稿 放弃草稿
     */
    public static boolean reportUncompleteVideoClick(String action) {
        // action is sent raw, without URL-encoding, and only the ST version is added here;
        // Hubble.onEvent supplies the SDK version later.
        HubbleData hubbleData = new HubbleData("shoot_edit_uncomplete_video_click");
        hubbleData.addValue(EVENT,"shoot_edit_uncomplete_video_click");
        hubbleData.addValue("action", action);

        hubbleData.addValue(ST_VERSION, "4.7.0");

        Hubble.report(hubbleData);
        return true;
    }


    /**
     * 点击编辑页多屏按钮
     */
    public static void reportMultiscreenClick() {
        HubbleData hubbleData = new HubbleData("shoot_multiscreen_button_click");
        hubbleData.addValue(EVENT,"shoot_multiscreen_button_click");

        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");

        Hubble.report(hubbleData);
    }
    /**
     * 点击编辑页多屏选中popup
     */
    public static void reportMultiscreenPopupClick(String type) {
        // type goes in unencoded under the literal key type, the same key as TYPE.
        HubbleData hubbleData = new HubbleData("shoot_multiscreen_popup_click");
        hubbleData.addValue(EVENT,"shoot_multiscreen_popup_click");
        hubbleData.addValue("type", type);
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");

        Hubble.report(hubbleData);
    }

    /**
     * 点击编辑页手电筒按钮
     */
    public static void reportFlashLightClick(String type) {
        HubbleData hubbleData = new HubbleData("shoot_flashlight_button_click");
        hubbleData.addValue(EVENT,"shoot_flashlight_button_click");
        hubbleData.addValue("type", type);
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");

        Hubble.report(hubbleData);
    }

    /**
     * 点击编辑按钮
     */
    public boolean reportEditMvClick(String editType) {
        // editType is sent raw under info, the same key reportEditFilterClick uses for the filter
        // name.
        HubbleData hubbleData = new HubbleData("shoot_edit_mv_click");
        hubbleData.addValue(EVENT,"shoot_edit_mv_click");
        hubbleData.addValue(INFO, editType);
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
        return true;
    }

    /**
     * 点击编辑页搜索入口
     */
    public static void reportSearchEntryClick() {
        HubbleData hubbleData = new HubbleData("shoot_search_entry_click");
        hubbleData.addValue(EVENT,"shoot_search_entry_click");
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
    }

    /**
     * 点击搜索页返回按钮
     */
    public static void reportFeedBackMusic() {
        HubbleData hubbleData = new HubbleData("shoot_search_feedback_button_click");
        hubbleData.addValue(EVENT,"shoot_search_feedback_button_click");
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
    }

    /**
     * 点击搜索页更换前后置摄像头
     */
    public static void reportTurnCameraClick() {
        HubbleData hubbleData = new HubbleData("shoot_turn_camera_button_click");
        hubbleData.addValue(EVENT,"shoot_turn_camera_button_click");
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
    }

    /**
     * 点击搜索页搜索框时候搜索发送打点
     */
    public static void reportSearchSend(String keyword) {
        HubbleData hubbleData = new HubbleData("shoot_search_send");
        hubbleData.addValue(EVENT,"shoot_search_send");
        // The keyword is URL-encoded as typed, with no blank check, unlike the filter name in
        // reportEditFilterClick.
        hubbleData.addValue("keyInfo", URLCodeUtil.URLEncodeUTF8(keyword));
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);
    }

    /**
     * 搜索音乐结果点击统计
     */
    public static void reportSearchMusicResultClick(String keyword, MusicInfo musicInfo) {
        HubbleData hubbleData = new HubbleData("shoot_search_result_click");
        hubbleData.addValue(EVENT,"shoot_search_result_click");
        hubbleData.addValue("keyInfo", URLCodeUtil.URLEncodeUTF8(keyword));
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        // The same music fields as the publish report: for local music, musictype is added again
        // as an empty string after the id.
        if (musicInfo != null) {
            hubbleData.addValue("musictype", musicInfo.musicId + "");//配乐全局id
            if (musicInfo.isFromLocal()) {
                hubbleData.addValue("musictype", "");//配乐全局id
            }
            hubbleData.addValue("musicsource", musicInfo.isFromLocal() ? "local" : "app");//配乐来源
            hubbleData.addValue("musicname", URLCodeUtil.URLEncodeUTF8(musicInfo.title));//配乐名称
        } else {
            hubbleData.addValue("musictype", "");//配乐全局id
            hubbleData.addValue("musicsource", "");//配乐来源
            hubbleData.addValue("musicname", "");//配乐名称
        }
        Hubble.report(hubbleData);
    }

    /**
     * 使用推荐标签
     */
    public static void reportHotTopicSelected(XlpsHotTopic topic, boolean isFromCamera) {
        // topic must be non-null, since its id and text are read directly; the int id is sent as a
        // decimal string, e.g. 7 as 7.
        HubbleData hubbleData = new HubbleData("shoot_edit_rec_tag_click");
        hubbleData.addValue(EVENT,"shoot_edit_rec_tag_click");

        hubbleData.addValue("tagid", topic.getId()+"");
        hubbleData.addValue("tagName", URLCodeUtil.URLEncodeUTF8(topic.getTopic()));
        // referer is camera when isFromCamera is true and shoot otherwise, through the REFERER_
        // constants.
        hubbleData.addValue(REFERER, isFromCamera?REFERER_CAMERA: REFERER_SHOOT);
        hubbleData.addValue(ST_VERSION, "4.7.0");
        hubbleData.addValue(SDK_VERSION, "3.7");
        Hubble.report(hubbleData);

    }
}
