/*
 * Builds the "shoot_upload_success" event describing one upload attempt of a VideoItem. The
 * constructor reads the item and the outcome arguments once and fills every parameter, including
 * the music fields through putMusicInfo. getEventParams then returns that map. The public static
 * strings are outcome, stage and error-code values that callers pass in as uploadType, errorType
 * or errorCode.
 */
package com.cyvolio.shortvideolib.hubble.data;

import android.text.TextUtils;

import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.hubble.HubbleConstant;
import com.cyvolio.shortvideolib.hubble.HubbleEvent;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;

import java.util.HashMap;

/**
 * 上传结果上报
 */
public class UploadSuccess implements HubbleConstant, HubbleEvent {

    public static String KEY_UPLOAD_TYPE_OK = "ok";
    public static String KEY_UPLOAD_TYPE_FAILED = "failed";
    public static String KEY_VIDEO_ID_NULL = "1";
    public static String KEY_TOKEN = "0";
    public static String KEY_QI_NIU = "1";
    public static String KEY_COMMIT = "2";
    public static String KEY_SUCCESS = "sucess";

    public static String CODE_CONNECT = "40801";
    public static String CODE_PARSE = "40802";
    public static String CODE_NOT_NEED_UPLOAD = "40803";
    public static String CODE_COMMIT_ERROR = "40804";
    public static String CODE_BEFORE_QINIU_START = "40805";

    private HashMap<String, String> mParams = new HashMap<String, String>();
    private static final String KEY_SDK_VERSION = "SDKVersion";
    private static final String KEY_QI_NIU_VERSION = "QUVersion";

    /**
     * item must be non-null, since its getters and fields are read directly.
     */
    public UploadSuccess(VideoItem item, String uploadType, long costTime, String videoId, String errorType, String errorCode) {

        // When the item has no stored gcid (null or empty per TextUtils.isEmpty), one is computed
        // from the file at getFileAbsolutePath, so the gcid key is always filled.
        String gcid = item.getGcid();
        if (TextUtils.isEmpty(gcid)) {
            gcid = DeviceUtils.calcGcid(item.getFileAbsolutePath());
        }
        // Only an exact "ok" takes this branch, which records the real videoId and "success" in
        // both error fields. Any other uploadType, including null, records the given error type
        // and code with a videoid of "-1".
        if (KEY_UPLOAD_TYPE_OK.equals(uploadType)) {
            mParams.put("errortype", "success");
            mParams.put("errorcode", "success");
            mParams.put("videoid", videoId);
        } else {
            mParams.put("errortype", errorType);
            mParams.put("errorcode", String.valueOf(errorCode));
            mParams.put("videoid", "-1");
        }
        mParams.put("consumtime", String.valueOf(costTime));
        mParams.put("gcid", gcid);
        mParams.put("size", String.valueOf(item.getFileSize()));
        mParams.put("uploadType", uploadType);
        mParams.put(KEY_SDK_VERSION, "3.7");
        mParams.put(KEY_QI_NIU_VERSION, "7.2.1");
        mParams.put("filtertype", URLCodeUtil.URLEncodeUTF8(item.mFilterType));
        mParams.put("movingtype", item.mMovingType);
        mParams.put("movingDIY", item.mDiyString);
        // item.mMovingType must be non-null here because equals is called on it; the movingid and
        // movingclass keys appear only when it is "y".
        if (item.mMovingType.equals("y")) {
            mParams.put("movingid", URLCodeUtil.URLEncodeUTF8(item.mMovingId));
            mParams.put("movingclass", URLCodeUtil.URLEncodeUTF8(item.mMovingclass));
        }
        mParams.put("shootspeed", item.mSpeedsType);
        mParams.put("tagtype", URLCodeUtil.URLEncodeUTF8(item.mTopic));
        mParams.put("titletype", URLCodeUtil.URLEncodeUTF8(item.mTitle));
        mParams.put("covertype", item.mCoverType);
        putMusicInfo(mParams, item.mMusicInfo);
        mParams.put("referer", item.mVideoFrom);
        mParams.put("musicedit", item.mHadClipMusic ? "1" : "0");
        // The location object is first turned into JSON text and then URL-encoded, so it fits into
        // a single string value.
        mParams.put("lbsinfo", URLCodeUtil.URLEncodeUTF8(XlpsLocationInfo.toJsonString(item.mLocationInfo)));
        mParams.put("frameEffectId", URLCodeUtil.URLEncodeUTF8(item.mFrameEffectId));
        mParams.put("frameEffectName", URLCodeUtil.URLEncodeUTF8(item.mFrameEffectName));
        mParams.put("timeEffectId", URLCodeUtil.URLEncodeUTF8(item.mTimeEffectId));
        mParams.put("timeEffectName", URLCodeUtil.URLEncodeUTF8(item.mTimeEffectName));
        mParams.put("multiscreentype", item.mMultiscreentype);
    }

    /**
     * For app music, musictype is the musicId as text. For local music it is first set and then
     * overwritten with "", so only musicsource and musicname describe it. With a null musicInfo
     * all three keys are present but empty.
     */
    private void putMusicInfo(HashMap<String, String> params, MusicInfo musicInfo) {
        if (musicInfo != null) {
            params.put("musictype", musicInfo.musicId + "");
            params.put("musicsource", (musicInfo.isFromLocal() ? "local" : "app"));
            params.put("musicname", URLCodeUtil.URLEncodeUTF8(musicInfo.title));
            if (musicInfo.isFromLocal()) {
                params.put("musictype", "");
            }
        } else {
            params.put("musictype", "");
            params.put("musicsource", "");
            params.put("musicname", "");
        }
    }

    @Override
    public String getEventId() {
        return "shoot_upload_success";
    }

    @Override
    public HashMap<String, String> getEventParams() {
        return mParams;
    }
}
