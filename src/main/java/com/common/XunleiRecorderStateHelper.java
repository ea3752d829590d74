/*
 * Holds recorder state (camera, beauty switch, speed mode, tab, tip flags, device performance
 * class) in one lazily created instance and persists it as a single JSON string under "state" in
 * the "xunleiRecorderState" preferences. The constructor loads that string once. Setters change
 * memory only, and commit() rewrites the whole JSON; setHaveShowFrameTip, setNeedStickerTip and
 * setLowPerformance call commit() themselves. The filter index, the performance-toast flag and the
 * uploading drafts are never put in the JSON, so they start at their defaults in each new process.
 * Uploading drafts stay keyed by export path until onUpload saves or deletes them.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera.CameraInfo;
import android.text.TextUtils;

import com.common.log.AppLogger;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XunleiRecorderStateHelper {
    private static final String TAG = XunleiRecorderStateHelper.class.getSimpleName();
    public static final int SPEED_NORMAL = 0;
    public static final int SPEED_VERY_SLOW = 1;
    public static final int SPEED_SLOW = 2;
    public static final int SPEED_FAST = 3;
    public static final int SPEED_VERY_FAST = 4;

    public static final String DIY_PLACE_STICKER_ID = "-3";
    public static final String DEFAULT_DIY_STICKER_ID = "-1";

    public static final String DEFAUT_SELECTED_STICKER_ID = "-2";


    private  final String mSharePreferenceName = "xunleiRecorderState";
    private  final String KEY_STATE = "state";
    private final  String KEY_CURRENT_CAMERA = "currentCamera";
    private final  String KEY_BEAUTY_OPEN = "beauty_open";
    private final  String KEY_FILTER_INDEX = "filerIndex";
    private final String KEY_SPEED_MODE = "speed_mode";
    private final String KEY_TAB_ID = "tab_id";
    private final String KEY_FIRST_IN_RECORD = "first_in";
    private final String KEY_NEED_RED_POINT = "show_red";
    private final String KEY_SHOWED_FRAME_TIP = "show_frame_tip";
    private final String KEY_PERFORMANCE = "check_performance";
    private final String KEY_STIKER_TIP = "sticker_tip";

    //0为需要检查性能，1为低端机，2为非低端机
    private  int mPerformance = 0x00;
    private boolean mIsFirstInRecord = true;
    private  int mCurrentCamera = CameraInfo.CAMERA_FACING_FRONT;
    private  int mCurrentFilterIndex = -1;
    private  boolean mIsBeautyopen = true;
    private  int mSpeedMode = SPEED_NORMAL;

    private boolean mNeedRedPoint = false;

    private boolean mHaveShowFrameTip = false;

    private boolean mNeedStickerTip = true;

    private int mTabId = 1;

    private SharedPreferences mSharedPreferences;

    /**
     * Maps a draft's mExportPath to the draft. A second draft with the same path replaces the
     * first. getUploadingDraft hands out this same map object, so changes made by callers land
     * here.
     */
    private Map<String ,ShotDraft> mUploadingDraft = new HashMap<>();

    public void addUploadingDraft(ShotDraft draft) {
        // Keyed by mExportPath, so onUpload and getCurrentUploadingDraft only find the draft when
        // given that exact path.
        mUploadingDraft.put(draft.mExportPath, draft);
    }

    private boolean mNeedShowPerformanceToast = true;


    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static XunleiRecorderStateHelper sInstance;

    private XunleiRecorderStateHelper(){
        // The preferences object is kept so that each later commit() writes to the same file.
        mSharedPreferences = XunleiShortVideoSdkImpl.getApplicationContext()
                .getSharedPreferences(mSharePreferenceName, Context.MODE_PRIVATE);
        String temp = mSharedPreferences.getString(KEY_STATE, "");
        AppLogger.debug(TAG,"XunleiRecorderStateHelper temp="+temp);
        // A missing or empty string leaves every field at its declared default. Keys missing
        // inside the JSON fall back to the same defaults through the opt* calls.
        if(!TextUtils.isEmpty(temp)) {
            try {

                JSONObject json = new JSONObject(temp);
                // Falls back to the front camera, matching the field default.
                mCurrentCamera = json.optInt(KEY_CURRENT_CAMERA, CameraInfo.CAMERA_FACING_FRONT);
                mIsBeautyopen = json.optBoolean(KEY_BEAUTY_OPEN, true);
                mSpeedMode = json.optInt(KEY_SPEED_MODE, 0);
                mTabId  = json.optInt(KEY_TAB_ID, 1);
                mIsFirstInRecord = json.optBoolean(KEY_FIRST_IN_RECORD, true);
                mNeedRedPoint = json.optBoolean(KEY_NEED_RED_POINT, false);
                mHaveShowFrameTip = json.optBoolean(KEY_SHOWED_FRAME_TIP,false);
                mNeedStickerTip = json.optBoolean(KEY_STIKER_TIP, true);
                // 0 means the performance class is not yet checked, 1 means low-end and 2 means
                // not low-end, matching what setLowPerformance writes.
                mPerformance = json.optInt(KEY_PERFORMANCE, 0);
                AppLogger.debug(TAG, "XunleiRecorderStateHelper mNeedStickerTip=" + mNeedStickerTip);
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so a malformed string leaves all
                // fields at their defaults.
                e.printStackTrace();
            }
        }

    }

    public static XunleiRecorderStateHelper getInstance(){
        if(sInstance == null) {
            sInstance = new XunleiRecorderStateHelper();
        }
        return sInstance;
    }
    /**
     * Serializes every persisted field and replaces the previous state string as a whole. Values
     * changed through plain setters such as setCamera or switchBeauty survive a restart only if
     * this runs afterwards.
     */
    public void commit() {
        AppLogger.debug(TAG, "commit ----------------------------");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_CURRENT_CAMERA, mCurrentCamera);
            jsonObject.put(KEY_BEAUTY_OPEN, mIsBeautyopen);
            jsonObject.put(KEY_SPEED_MODE, mSpeedMode);
            jsonObject.put(KEY_TAB_ID, mTabId);
            jsonObject.put(KEY_FIRST_IN_RECORD, mIsFirstInRecord);
            jsonObject.put(KEY_NEED_RED_POINT, mNeedRedPoint);
            jsonObject.put(KEY_STIKER_TIP, mNeedStickerTip);
            jsonObject.put(KEY_SHOWED_FRAME_TIP, mHaveShowFrameTip );
            jsonObject.put(KEY_PERFORMANCE, mPerformance);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String temp = jsonObject.toString();
        mSharedPreferences.edit().putString(KEY_STATE, temp).commit();

    }

    public  int getCurrentCamera() {
        return mCurrentCamera;
    }

    public  int getCurrentFilterIndex() {
        return mCurrentFilterIndex;
    }

    public ShotDraft getCurrentUploadingDraft(String path) {
        return mUploadingDraft.get(path);
    }

    public int getSpeedMode() {
        return mSpeedMode;
    }

    public  int getTabId() {
        return mTabId;
    }

    public Map<String ,ShotDraft> getUploadingDraft() {
        return mUploadingDraft;
    }

    /**
     *    美颜是否处于开启状态
     *         1.默认美颜开启
     *         2.在低端机上为关闭
     */
    public boolean isCurrentBeautyOpen() {
        // While the performance class is unknown (0), beauty reports on whatever mIsBeautyopen
        // holds. On a low-end device (1) it reports off. Only class 2 returns the stored switch.
        // Example: after setLowPerformance(true) and switchBeauty(true), this returns false.
        if(getInstance().isNeedCheckPerformance()) {
            return true;
        }else if(getInstance().isLowPerformance()) {
            return false;
        }

        return  mIsBeautyopen;
    }

    public  boolean isFirstInRecord() {
        return mIsFirstInRecord;
    }

    public  boolean isHaveShowFrameTip() {
        return mHaveShowFrameTip;
    }

    public  boolean isLowPerformance() {
        return mPerformance == 0x01;
    }

    public boolean isNeedCheckPerformance() {
        return mPerformance == 0x00;
    }


    public  boolean isNeedRedPoint() {
        return mNeedRedPoint;
    }

    public boolean isNeedStickerTip() {
        return mNeedStickerTip;
    }

    public boolean issNeedShowPerformanceToast() {
        return mNeedShowPerformanceToast;
    }

    /***
     *      上传成功：删除草稿
     *      上传失败：保存为草稿
     */
    public void onUpload(boolean uploadSuccess, String videoPath) {
        ShotDraft shotDraft = mUploadingDraft.get(videoPath);
        // A path that was never registered through addUploadingDraft is ignored. So is a repeat
        // call for the same path, because the entry is removed below.
        if (shotDraft == null) return;
        if (!uploadSuccess) {
            // Both fields are set before saveShotDraft, so the saved copy records the failed
            // upload and its draft type.
            shotDraft.mUploadType = ShotDraft.UPLOAD_TYPE_FAILED;
            shotDraft.mDraftType = ShotDraft.DRAFT_MAN;
            DraftUtil.saveShotDraft(shotDraft,null);

        } else {
            //删除草稿
            AppLogger.info("log.backDraft"," onUpload  success ="+ uploadSuccess + ",path=" + videoPath);
            DraftUtil.deleteDraft(shotDraft,null);
        }

        // Removal happens on both outcomes, so each registered draft is saved or deleted at most
        // once.
        mUploadingDraft.remove(videoPath);
    }

    public void setCamera(int currentCamera) {
        this.mCurrentCamera = currentCamera;
    }

    public void setCurrentFilterIndex(int currentFilterIndex) {
        this.mCurrentFilterIndex = currentFilterIndex;
    }

    public void setFirstInRecord(boolean firstInRecord) {
        this.mIsFirstInRecord = firstInRecord;
    }

    public void setHaveShowFrameTip(boolean mHaveShowFrameTip) {
        this.mHaveShowFrameTip = mHaveShowFrameTip;
        // Persists at once, unlike the plain setters.
        commit();
    }

    /**
     *  true为低端机
     * @param isLow
     */
    public void setLowPerformance(boolean isLow) {
        // Either branch moves mPerformance off 0, so isNeedCheckPerformance turns false from then
        // on, and the commit below stores that.
        if(isLow){
            mPerformance = 0x01;
        }else {
            mPerformance = 0x02;
        }

        commit();
    }
    public void setNeedRedPoint(boolean needRedPoint) {
        mNeedRedPoint = needRedPoint;
    }

    public void setNeedStickerTip(boolean mNeedStickerTip) {
        this.mNeedStickerTip = mNeedStickerTip;
        commit();
    }


    public void setSpeedMode(int speedMode) {
        this.mSpeedMode = speedMode;
    }

    public  void setTabId(int tabId) {
        this.mTabId = tabId;
    }


    public void setsNeedShowPerformanceToast(boolean mNeedShowPerformanceToast) {
        this.mNeedShowPerformanceToast = mNeedShowPerformanceToast;
    }

    public void switchBeauty(boolean isBeautyOpen) {
        mIsBeautyopen = isBeautyOpen;
    }
}
