/*
 * Holds one short-video draft as a serializable record: the recorded clips (paths mapped to
 * durations in recording order), each clip's action, camera filters, playback speeds and music
 * pause positions, plus music, location, effect, export and upload state. Split-screen drafts keep
 * a second, parallel set of the clip collections, and mScreenState decides which set the
 * stage-aware add, remove and put helpers change, so the stage must be set before second-stage
 * recording starts. The string builders walk the first stage, then the second, to produce
 * comma-joined or JSON strings, and static helpers turn those strings back into lists. copy()
 * gives a draft whose collections are new containers, while the music info objects are shared.
 */
package com.sensetime.stmobile.model;

import android.text.TextUtils;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.activity.music.data.MusicClipInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.utils.CollectionUtil;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and changed in place by callers. Java serialization of a draft writes
 * every non-null field, so any field type added here must itself be serializable or serialization
 * fails.
 */
public class ShotDraft implements Serializable {
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PREVIEW = 2;
    /**
     * Values for mScreenMode: NONE means no split screen, and isSeperateScreenMode is true for any
     * other value; getMultiscreentype maps LR to "portrait" and UD to "landscape".
     */
    public static final int SCREEN_MODE_NONE = 0;
    public static final int SCREEN_MODE_LR = 1;
    public static final int SCREEN_MODE_UD = 2;
    /**
     * Values for mScreenState. While it equals SECOND, the stage-aware helpers read and write the
     * fields ending in 2; any other value routes them to the first-stage fields.
     */
    public static final int SCREEN_STATE_FIRST = 0;
    public static final int SCREEN_STATE_SECOND = 1;

    /**
     * The -1 default never survives construction, because the constructor replaces it with the
     * current time in milliseconds. Two drafts created in the same millisecond therefore get the
     * same id.
     */
    public long mId = -1L;
    /**
     * 草稿类型：相机/预览
     */
    public int mType = ShotDraft.TYPE_CAMERA;
    /**
     * 时间
     */
    public long mTime;    //草稿的时间

    public static final int DRAFT_AUTO = 1;
    public static final int DRAFT_MAN = 2;

    public int mDraftType = DRAFT_AUTO;//1为自动保存入草稿箱的，2为手动的

    public String mTitle;

    public String mTopic;
    /**
     * Starts as an empty string, unlike mTitle and mTopic, which start null.
     */
    public String mSubTitle = "";

    /**
     * The default cover comes from SdkConfig.DEFAULT_INDEX, not from a literal in this class.
     */
    public int mCoverId = SdkConfig.DEFAULT_INDEX;

    public int mFilterId = 0;
    /**
     * 音乐
     */
    public MusicInfo mMusicInfo;
    /**
     * 剪切
     */
    public MusicClipInfo mMusicClipInfo;
    /**
     * 选择的视频路径以及时长
     */
    public LinkedHashMap<String, Long> mVideos;
    /**
     * 音乐切换
     */
    public MusicInfo mChangeMusicInfo;
    /**
     * 拍摄重音乐选择后的移动的固定视频类型
     */
    public String mMovingType = "n"; //默认为n
    /**
     * 地点
     */
    public XlpsLocationInfo mLocationInfo;
    /**
     * 是否是从本地上传视频
     */
    public boolean mIsLocalVideo;
    /**
     * 视频的时间 Action
     */
    public LinkedHashMap<String, String> mVideosActions;
    /**
     * 每段视频对应的摄像头滤镜；
     */
    public ArrayList<String> mCameraFilters;
    /**
     * 音乐录制的位置
     */
    public ArrayList<Long> mAudioPausePos;
    /**
     * 视频播放速度
     */
    public ArrayList<Integer> mSpeeds;
    /**
     * 合成的视频路径
     */
    public String mComposeVideoPath;
    /**
     * A Qupai editor project's file path (as a Uri string) and its content, for drafts the older
     * publish screens edit.
     */
    public String mJsonPath;
    /**
     * Carried over verbatim by copy(); nothing else in this class reads it.
     */
    public String mProjectContent;
    /**
     * 合成导出路径
     */
    public String mExportPath;

    /**
     * 视频的特效ID
     */
    public String mFrameEffectId;
    public String mFrameEffectName;

    /**
     * Time-effect id and name are kept as a pair and copied together, like the frame-effect pair
     * above.
     */
    public String mTimeEffectId;
    public String mTimeEffectName;

    /**
     * json 解析
     */
    public static final String JSON_KEY_PATH = "path";
    /**
     * Keys of each clip object that getVideoString writes; the duration key's text is "duration"
     * even though the constant name is spelled differently.
     */
    public static final String JSON_KEY_ACTION = "action";
    public static final String JSON_KEY_DURATON = "duration";
    /**
     * Action Class
     */
    public ArrayList<Long> mActionClass;
    /**
     * 上传的类型
     */
    public static final int UPLOAD_TYPE_NONE = 0;
    /**
     * When mUploadType holds this value, isUploadFailed is true and getFirstVideoPath returns
     * mExportPath instead of the first recorded clip.
     */
    public static final int UPLOAD_TYPE_FAILED = 1;

    public int mUploadType = UPLOAD_TYPE_NONE;//草稿的上传类型

    /**
     * 视频的特效
     */
    public String mEffectId;

    /**
     * 导出视频的时长
     */
    public long mExportVideoDuration;

    public static final int LOCAL_VIDEO = 1;
    public static final int RECODRE_VIDEO = 2;

    /**
     * 下面是分屏拍摄的属性
     */
    // 当前分屏模式
    public int mScreenMode = SCREEN_MODE_NONE;
    // 当前屏幕状态
    public int mScreenState = SCREEN_STATE_FIRST;
    // 第二阶段 分屏 Video Path
    public LinkedHashMap<String, Long> mVideos2;
    // 第二阶段 每段视频的action
    public LinkedHashMap<String, String> mVideosActions2;
    // 第二阶段每段视频相机的滤镜
    public ArrayList<String> mCameraFilters2;
    // 第二阶段音乐录制的位置
    public ArrayList<Long> mAudioPausePos2;
    // 第二阶段原片的action
    public ArrayList<Long> mActionClass2;
    // 第一段合成时临时保存视频暂停位置的list
    public List<Integer> mFirstVideoPauseList = new ArrayList<Integer>();
    // 第一段合成的视频路径
    public String mFirstComposedVideo;
    // 第二段合成的视频路径
    public String mSecondComposedVideo;

    /**
     * Drops what the second stage of a split-screen shot recorded: its clips with their actions,
     * filters, music pause positions and action classes, and its composed video.
     */
    public void clearSecondVideoInfo() {
        // Only the second-stage data is dropped: mScreenState is left as it was, so if it is still
        // SECOND, later add or put calls lazily recreate these collections from empty.
        // mFirstComposedVideo and mFirstVideoPauseList are kept.
        mVideos2 = null;
        mVideosActions2 = null;
        mCameraFilters2 = null;
        mAudioPausePos2 = null;
        mActionClass2 = null;
        mSecondComposedVideo = null;
    }

    public ShotDraft() {
        // Using the creation time as the id gives each new draft a distinct id unless two are made
        // in the same millisecond; copy() overwrites this value with the source's id.
        mId = new Date().getTime();
    }

    /**
     * 复制一个草稿
     *
     * @return 复制出的草稿
     */
    public ShotDraft copy() {
        // The new draft first receives its own time-based id, and the next line replaces it, so
        // the copy shares the source's id.
        ShotDraft shotDraft = new ShotDraft();
        shotDraft.mId = mId;
        shotDraft.mType = mType;
        shotDraft.mTime = mTime;
        shotDraft.mDraftType = mDraftType;
        shotDraft.mTitle = mTitle;
        shotDraft.mTopic = mTopic;
        shotDraft.mSubTitle = mSubTitle;
        shotDraft.mCoverId = mCoverId;
        shotDraft.mFilterId = mFilterId;
        // The music info is shared by reference, while the clip info is duplicated through its own
        // copy(); a change to mMusicInfo through either draft shows in both.
        shotDraft.mMusicInfo = mMusicInfo;
        if (mMusicClipInfo != null) {
            shotDraft.mMusicClipInfo = mMusicClipInfo.copy();
        }
        // Each map is rebuilt entry by entry in iteration order, so the copy keeps clip order. Its
        // keys and values are immutable String and Long objects, so the two drafts' maps can then
        // change independently.
        if (mVideos != null) {
            shotDraft.mVideos = new LinkedHashMap<String, Long>();
            for (Map.Entry<String, Long> pair : mVideos.entrySet()) {
                shotDraft.mVideos.put(pair.getKey(), pair.getValue());
            }
        }
        shotDraft.mChangeMusicInfo = mChangeMusicInfo;
        shotDraft.mMovingType = mMovingType;
        // Location is duplicated through XlpsLocationInfo.clone only when set; otherwise the copy
        // keeps the constructor's null.
        if (mLocationInfo != null) {
            shotDraft.mLocationInfo = XlpsLocationInfo.clone(mLocationInfo);
        }
        shotDraft.mIsLocalVideo = mIsLocalVideo;
        if (mVideosActions != null) {
            shotDraft.mVideosActions = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> pair : mVideosActions.entrySet()) {
                shotDraft.mVideosActions.put(pair.getKey(), pair.getValue());
            }
        }
        // Each list gets a new ArrayList holding the same elements, so adding or removing segments
        // on the copy leaves the source unchanged.
        if (mCameraFilters != null) {
            ArrayList<String> cameraFilters = new ArrayList<String>();
            cameraFilters.addAll(mCameraFilters);
            shotDraft.mCameraFilters = cameraFilters;
        }

        if (mAudioPausePos != null) {
            ArrayList<Long> audioPos = new ArrayList<Long>();
            audioPos.addAll(mAudioPausePos);
            shotDraft.mAudioPausePos = audioPos;
        }
        DebugLog.i("wang.log.playAudio", " copy ======   mAudioPos:   " + shotDraft.mAudioPausePos);
        if (mSpeeds != null) {
            ArrayList<Integer> speed = new ArrayList<Integer>();
            speed.addAll(mSpeeds);
            shotDraft.mSpeeds = speed;
        }
        if (mActionClass != null) {
            ArrayList<Long> actionClass = new ArrayList<Long>();
            actionClass.addAll(mActionClass);
            shotDraft.mActionClass = actionClass;
        }
        // Paths, effect ids and the project content are strings, so sharing the references is
        // enough.
        shotDraft.mComposeVideoPath = mComposeVideoPath;
        shotDraft.mJsonPath = mJsonPath;
        shotDraft.mProjectContent = mProjectContent;
        shotDraft.mExportPath = mExportPath;
        shotDraft.mFrameEffectId = mFrameEffectId;
        shotDraft.mFrameEffectName = mFrameEffectName;

        shotDraft.mTimeEffectId = mTimeEffectId;
        shotDraft.mTimeEffectName = mTimeEffectName;

        shotDraft.mUploadType = mUploadType;
        shotDraft.mEffectId = mEffectId;
        shotDraft.mExportVideoDuration = mExportVideoDuration;

        shotDraft.mScreenMode = mScreenMode;
        shotDraft.mScreenState = mScreenState;

        // Second-stage collections are duplicated the same way as the first-stage ones, each only
        // when the source holds one.
        if (mVideos2 != null) {
            shotDraft.mVideos2 = new LinkedHashMap<String, Long>();
            for (Map.Entry<String, Long> pair : mVideos2.entrySet()) {
                shotDraft.mVideos2.put(pair.getKey(), pair.getValue());
            }
        }

        if (mVideosActions2 != null) {
            shotDraft.mVideosActions2 = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> pair : mVideosActions2.entrySet()) {
                shotDraft.mVideosActions2.put(pair.getKey(), pair.getValue());
            }
        }

        if (mCameraFilters2 != null) {
            ArrayList<String> cameraFilters = new ArrayList<String>();
            cameraFilters.addAll(mCameraFilters2);
            shotDraft.mCameraFilters2 = cameraFilters;
        }

        if (mAudioPausePos2 != null) {
            ArrayList<Long> audioPos = new ArrayList<Long>();
            audioPos.addAll(mAudioPausePos2);
            shotDraft.mAudioPausePos2 = audioPos;
        }

        if (mActionClass2 != null) {
            ArrayList<Long> actionClass = new ArrayList<Long>();
            actionClass.addAll(mActionClass2);
            shotDraft.mActionClass2 = actionClass;
        }
        shotDraft.mFirstComposedVideo = mFirstComposedVideo;
        // mFirstVideoPauseList is initialised in every instance, so this appends into the copy's
        // own fresh list. The step relies on the source's list still being non-null.
        shotDraft.mFirstVideoPauseList.addAll(mFirstVideoPauseList);
        return shotDraft;
    }

    /**
     * Returns the map's keys in its iteration order, which for a LinkedHashMap is the order the
     * clips were added; the map must not be null.
     */
    public ArrayList<String> getAllVideoPath(LinkedHashMap<String, Long> videoMap) {
        ArrayList<String> result = new ArrayList<String>();
        for (Map.Entry<String, Long> entry : videoMap.entrySet()) {
            result.add(entry.getKey());
        }
        return result;
    }

    /**
     * Adds up only the first-stage durations; mVideos2 is ignored. For example, clips of 3000 and
     * 2500 give 5500, and a null map gives 0.
     */
    public long getVideoDuration() {
        long result = 0;
        if (mVideos != null) {
            for (Map.Entry<String, Long> pair : mVideos.entrySet()) {
                result += pair.getValue();
            }
        }
        return result;
    }

    // 第一段音乐录制的最后位置
    public long getAudioDuration() {
        if (mAudioPausePos != null && mAudioPausePos.size() > 0) {
            return mAudioPausePos.get(mAudioPausePos.size() - 1);
        }
        return 0;
    }

    /**
     * Same rule as getAudioDuration, but reads the pause list of the current stage, so in the
     * second stage it returns the last entry of mAudioPausePos2.
     */
    public long getAudioPos() {
        if (isScreenSecondStage()) {
            if (mAudioPausePos2 != null && mAudioPausePos2.size() > 0) {
                return mAudioPausePos2.get(mAudioPausePos2.size() - 1);
            }
        } else {
            if (mAudioPausePos != null && mAudioPausePos.size() > 0) {
                return mAudioPausePos.get(mAudioPausePos.size() - 1);
            }
        }
        return 0;
    }

    /**
     * Inverse of actionClassToStr: "12,7" becomes [12, 7]. Null or empty input gives null rather
     * than an empty list, and any piece that is not a long number makes Long.valueOf throw
     * NumberFormatException.
     */
    public static ArrayList<Long> parseActionClass(String songData) {
        ArrayList<Long> actionClass = null;
        if (!TextUtils.isEmpty(songData)) {
            actionClass = new ArrayList<Long>();
            String[] aids = songData.split(",");
            for (String aid : aids) {
                actionClass.add(Long.valueOf(aid));
            }
        }
        return actionClass;
    }

    /**
     * Joins the ids with commas and then deletes the trailing comma, so [12, 7] gives "12,7". Null
     * or empty input gives "". The loop runs over a snapshot copy of the list.
     */
    public static String actionClassToStr(ArrayList<Long> actionClass) {
        String actionStr = "";
        if (actionClass != null && actionClass.size() != 0) {
            ArrayList<Long> copy = new ArrayList<Long>();
            copy.addAll(actionClass);
            StringBuilder sb = new StringBuilder();
            for (Long aid : copy) {
                sb.append(aid).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            actionStr = sb.toString();
        }
        return actionStr;
    }

    /**
     * Same joining rule as actionClassToStr, without a snapshot: [0, 2, 0] gives "0,2,0", and null
     * or empty gives "".
     */
    public static String speedModeToStr(ArrayList<Integer> speedMode) {
        String speedStr = "";
        if (speedMode != null && speedMode.size() != 0) {

            StringBuilder sb = new StringBuilder();
            for (Integer action : speedMode) {
                sb.append(action).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            speedStr = sb.toString();
        }
        return speedStr;
    }

    /**
     * Inverse of speedModeToStr. Null or empty gives null, and a non-integer piece makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static ArrayList<Integer> parseSpeedMode(String actionData) {
        ArrayList<Integer> speedModes = null;
        if (!TextUtils.isEmpty(actionData)) {
            speedModes = new ArrayList<Integer>();
            String[] speeds = actionData.split(",");
            for (String speed : speeds) {
                speedModes.add(Integer.valueOf(speed));
            }
        }
        return speedModes;
    }

    /**
     * Same comma joining as actionClassToStr, but returns null rather than "" when the list is
     * null or empty, so callers must handle null.
     */
    public static String getAudioPosString(ArrayList<Long> audioPausePos) {
        String result = null;
        if (audioPausePos != null && audioPausePos.size() > 0) {
            ArrayList<Long> copy = new ArrayList<Long>();
            copy.addAll(audioPausePos);
            StringBuilder sb = new StringBuilder();
            for (Long aid : copy) {
                sb.append(aid).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            result = sb.toString();
        }
        return result;
    }

    public boolean isLRScreen() {
        return mScreenMode == SCREEN_MODE_LR;
    }

    public boolean isUDScreen() {
        return mScreenMode == SCREEN_MODE_UD;
    }

    public boolean isScreenSecondStage() {
        return mScreenState == SCREEN_STATE_SECOND;
    }

    /**
     * For a draft whose upload failed, the export path is used directly. Otherwise the first key
     * of mVideos is returned, which is the earliest clip recorded; mVideos must then be non-null
     * and non-empty, or iterator.next() throws.
     */
    public String getFirstVideoPath() {

        //如果草稿是上传失败的，就从mExportPath取
        if (isUploadFailed()) {
            return mExportPath;
        } else {
            Iterator it = mVideos.keySet().iterator();
            return (String) it.next();
        }
    }

    /**
     * Any mode other than LR or UD, including NONE, leaves the result as "".
     */
    public String getMultiscreentype() {
        String result = "";
        switch (mScreenMode) {
            case SCREEN_MODE_LR:
                result = "portrait";
                break;
            case SCREEN_MODE_UD:
                result = "landscape";
                break;
        }
        return result;
    }

    public boolean isChangeMusicInfo() {
        // True only when both music infos are set and their musicId fields compare unequal with
        // !=; a missing change or a missing original counts as no change.
        return mMusicInfo != null && mChangeMusicInfo != null && mMusicInfo.musicId != mChangeMusicInfo.musicId;
    }

    public boolean isUploadFailed() {
        return mUploadType == UPLOAD_TYPE_FAILED;
    }

    /**
     * 删除草稿关联的一些数据(视频)：用于清除手机本地存放的资源文件
     */
    public void deleteAssociateFile() {
        // Deletes only the first-stage clip files named by the map keys. The map itself is not
        // cleared, and File.delete's result is ignored, so a file that cannot be removed is
        // skipped silently. Second-stage clips and the composed or export files are not touched.
        if (mVideos != null) {
            Set<String> paths = mVideos.keySet();
            for (String path : paths) {
                File file = new File(path);
                if (file != null) {
                    file.delete();
                }
            }
        }
    }

    public boolean isClipMusic() {
        // A clip starting at 0 counts as not clipped, even when a clip info object is present.
        return mMusicClipInfo != null && mMusicClipInfo.getClipStartTime() > 0;
    }

    /**
     * Compares only the sets of first-stage clip paths; durations, order and every other field are
     * ignored. With equal sizes, finding every key of the other map in this one means the key sets
     * are equal, so {a, b} against {b, a} gives false.
     */
    public boolean isDifferentFrom(ShotDraft mDraft) {

        if (mDraft == null) {// 统一认为不同
            return true;
        }
        LinkedHashMap<String, Long> videos1 = this.mVideos;
        LinkedHashMap<String, Long> videos2 = mDraft.mVideos;

        // This also covers both maps being null, which counts as the same.
        if (videos1 == videos2) {//锁引用的是同一个对象
            return false;
        } else if (videos1 == null) {
            return true;
        } else if (videos2 == null) {
            return true;
        } else {
            if (videos1.size() != videos2.size()) {
                return true;
            } else {
                Iterator<String> iterator = videos2.keySet().iterator();
                while (iterator.hasNext()) {
                    String path = iterator.next();
                    if (!videos1.containsKey(path)) {
                        return true;
                    }

                }
                return false;
            }
        }
    }

    //添加原片的action
    public void addActionClass(Long value) {
        // Lazily creates the current stage's list and appends to it. Paired with
        // removeActionClass, it works as a stack: one entry per recorded segment, with the newest
        // segment removed first.
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mActionClass2 == null) {
                mActionClass2 = new ArrayList<Long>();
            }
            mActionClass2.add(value);
        } else {
            if (mActionClass == null) {
                mActionClass = new ArrayList<Long>();
            }
            mActionClass.add(value);
        }
    }

    //删除原片的action
    public void removeActionClass() {
        // Drops the most recent entry of the current stage; an absent or empty list is left as is.
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mActionClass2 != null && mActionClass2.size() > 0) {
                mActionClass2.remove(mActionClass2.size() - 1);
            }
        } else {
            if (mActionClass != null && mActionClass.size() > 0) {
                mActionClass.remove(mActionClass.size() - 1);
            }
        }
    }

    //添加滤镜
    public void addCameraFilter(String filter) {
        // Appends to the current stage's filter list, creating it on first use; the filter at
        // index i belongs to the i-th segment of that stage.
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mCameraFilters2 == null) {
                mCameraFilters2 = new ArrayList<String>();
            }
            mCameraFilters2.add(filter);
        } else {
            if (mCameraFilters == null) {
                mCameraFilters = new ArrayList<String>();
            }
            mCameraFilters.add(filter);
        }
    }

    //删除滤镜
    public void removeCameraFilter() {
        // Removes the last filter of the current stage, undoing the newest segment; does nothing
        // when that list is absent or empty.
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mCameraFilters2 != null && mCameraFilters2.size() > 0) {
                mCameraFilters2.remove(mCameraFilters2.size() - 1);
            }
        } else {
            if (mCameraFilters != null && mCameraFilters.size() > 0) {
                mCameraFilters.remove(mCameraFilters.size() - 1);
            }
        }
    }

    //当前阶段的滤镜
    public ArrayList<String> getCameraFilter() {
        // May return null when the current stage has not recorded a filter yet.
        return isScreenSecondStage() ? mCameraFilters2 : mCameraFilters;
    }

    //添加音频的暂停位置
    public void addAudioPos(Long value) {
        // Appends the music position for the segment just recorded, in the current stage's list,
        // creating the list when needed; getAudioPos reads the last of these values.
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mAudioPausePos2 == null) {
                mAudioPausePos2 = new ArrayList<Long>();
            }
            mAudioPausePos2.add(value);
        } else {
            if (mAudioPausePos == null) {
                mAudioPausePos = new ArrayList<Long>();
            }
            mAudioPausePos.add(value);
        }
    }

    //删除音频的暂停位置
    public void removeAudioPos() {
        // Drops the newest pause position of the current stage, so getAudioPos falls back to the
        // previous one, or to 0 when none is left.
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mAudioPausePos2 != null && mAudioPausePos2.size() > 0) {
                mAudioPausePos2.remove(mAudioPausePos2.size() - 1);
            }
        } else {
            if (mAudioPausePos != null && mAudioPausePos.size() > 0) {
                mAudioPausePos.remove(mAudioPausePos.size() - 1);
            }
        }
    }

    //添加Video的action
    public void putVideoActions(String path, String action) {
        // Keyed by clip path: putting an existing path again replaces its action but keeps its
        // place in the iteration order, since LinkedHashMap keeps the first insertion position.
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mVideosActions2 == null) {
                mVideosActions2 = new LinkedHashMap<String, String>();
            }
            mVideosActions2.put(path, action);
        } else {
            if (mVideosActions == null) {
                mVideosActions = new LinkedHashMap<String, String>();
            }
            mVideosActions.put(path, action);
        }
    }

    //删除Video的action
    public void removeVideoActions(String path) {
        // Removal is by path, not by position, so any clip's action can be removed; a missing map
        // or path changes nothing.
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mVideosActions2 != null) {
                mVideosActions2.remove(path);
            }
        } else {
            if (mVideosActions != null) {
                mVideosActions.remove(path);
            }
        }
    }

    //添加Video播放的速率
    public void addSpeed(int speed) {
        // Speeds are only recorded in the first stage; while mScreenState is SECOND, the call is
        // ignored, so mSpeeds lines up with first-stage clips only.
        boolean secondStage = isScreenSecondStage();
        if (!secondStage) {
            if (mSpeeds == null) {
                mSpeeds = new ArrayList<Integer>();
            }
            mSpeeds.add(speed);
        }
    }

    //删除Video播放的速率
    public void removeSpeed() {
        // Like addSpeed, this is a no-op in the second stage, so second-stage deletions never
        // shorten mSpeeds.
        boolean secondStage = isScreenSecondStage();
        if (!secondStage) {
            if (mSpeeds != null && mSpeeds.size() > 0) {
                mSpeeds.remove(mSpeeds.size() - 1);
            }
        }
    }

    //判断Video的action中是否包含path
    public boolean videoActionContain(String path) {
        // Checks only the current stage's map and gives false when that map is absent.
        boolean secondStage = isScreenSecondStage();
        boolean result = false;
        if (secondStage) {
            if (mVideosActions2 != null) {
                result = mVideosActions2.containsKey(path);
            }
        } else {
            if (mVideosActions != null) {
                result = mVideosActions.containsKey(path);
            }
        }
        return result;
    }

    /**
     * Counts the current stage's pause positions, which equals the number of segments that
     * recorded one; an absent list counts as 0.
     */
    public int getAudoPosSize() {
        boolean secondStage = isScreenSecondStage();
        if (secondStage) {
            if (mAudioPausePos2 != null) {
                return mAudioPausePos2.size();
            }
        } else {
            if (mAudioPausePos != null) {
                return mAudioPausePos.size();
            }
        }
        return 0;
    }

    public boolean isSeperateScreenMode() {
        return mScreenMode != SCREEN_MODE_NONE;
    }

    // 按当前阶段设置视频
    public void setVideos(LinkedHashMap<String, Long> Videos) {
        // Stores the caller's map itself, not a copy, so later changes the caller makes to that
        // map show up in the draft.
        DebugLog.i("wang.log.draft-", "  scr");
        if (isScreenSecondStage()) {
            mVideos2 = Videos;
        } else {
            mVideos = Videos;
        }
    }

    //第二段录制的视频数
    public int secondStepRecordSize() {
        // Unlike setVideos, this always reads the second-stage map, whatever the current stage.
        return mVideos2 == null ? 0 : mVideos2.size();
    }

    //草稿箱里 合成录制的路径
    public boolean isHaveComposedFirstVideo() {
        // Checks the file on disk as well as the path, so a draft whose composed first video was
        // deleted reports false.
        boolean have = false;
        if (!TextUtils.isEmpty(mFirstComposedVideo)) {
            File file = new File(mFirstComposedVideo);
            if (file != null && file.exists()) {
                have = true;
            }
        }
        return have;
    }

    //第二段是否有视频
    public boolean haveRecordInSecondStage() {
        boolean have = false;
        // True only when mVideos2 holds at least one clip.
        if (mVideos2 != null && mVideos2.size() > 0) {
            have = true;
        }
        return have;
    }

    //视频的action中是否包含"-1"
    public boolean containsDIYAction() {
        // Scans the first stage, then the second, and stops at the first action equal to "-1";
        // null or empty actions are skipped.
        if (mVideosActions != null && !mVideosActions.isEmpty()) {
            for (Map.Entry<String, String> entry : mVideosActions.entrySet()) {
                String action = entry.getValue();
                if (!TextUtils.isEmpty(action) && action.equals("-1")) {
                    return true;
                }
            }
        }

        if (mVideosActions2 != null && !mVideosActions2.isEmpty()) {
            for (Map.Entry<String, String> entry : mVideosActions2.entrySet()) {
                String action = entry.getValue();
                if (!TextUtils.isEmpty(action) && action.equals("-1")) {
                    return true;
                }
            }
        }
        return false;
    }

    //视频是否包含特效
    public boolean usedAction() {
        // True when any action in either stage differs from "0"; empty or absent maps give false.
        // Values are compared with equals, so every stored action must be non-null.
        boolean use = false;
        if (mVideosActions != null) {
            Collection<String> collection = mVideosActions.values();
            for (String action : collection) {
                if (!action.equals("0")) {
                    use = true;
                    return use;
                }
            }
        }

        if (mVideosActions2 != null) {
            Collection<String> collection = mVideosActions2.values();
            for (String action : collection) {
                if (!action.equals("0")) {
                    use = true;
                    break;
                }
            }
        }
        return use;
    }

    //是否使用了摄像头滤镜
    public boolean usedCameraFilter() {
        // True when any filter name in either stage differs from the literal compared below;
        // absent lists give false. Names are checked here, while getCameraFilterString checks for
        // "0".
        boolean use = false;
        if (mCameraFilters != null) {
            for (String filter : mCameraFilters) {
                if (!filter.equals("无")) {
                    use = true;
                    return use;
                }
            }
        }

        if (mCameraFilters2 != null) {
            for (String filter : mCameraFilters2) {
                if (!filter.equals("无")) {
                    use = true;
                    break;
                }
            }
        }
        return use;
    }

    //是否使用了视频播放速率
    public boolean usedSpeed() {
        // Looks only at mSpeeds, which addSpeed fills in the first stage alone; true as soon as
        // any speed is non-zero.
        boolean use = false;
        if (mSpeeds != null && mSpeeds.size() != 0) {
            for (Integer speed : mSpeeds) {
                if (speed != 0) {
                    use = true;
                    break;
                }
            }
        }
        return use;
    }

    //获取第一段最后一段视频的路径
    public String getFirstStepLastVideoPath() {
        // Null when the first stage has no clips; otherwise returns the key of the entry that
        // CollectionUtil.getTail gives for mVideos.
        if (mVideos == null || mVideos.size() == 0) {
            return null;
        } else {
            Map.Entry entry = CollectionUtil.getTail(mVideos);
            return (String) entry.getKey();
        }
    }

    //获取视频路径、时长和action的json
    public String getVideoString(LinkedHashMap<String, Long> videos, LinkedHashMap<String, String> actions) {
        // Builds one JSON object per clip in the map's order. The action defaults to "0" when the
        // actions map is null or holds no non-empty value for that path, and the stored duration
        // is multiplied by 1000. For example, {"/a.mp4" → 2} with no actions gives path "/a.mp4",
        // duration 2000, action "0". A JSONException stops the loop and returns the objects built
        // so far.
        JSONArray videoArray = new JSONArray();
        Set<String> videoPaths = videos.keySet();
        try {
            for (String path : videoPaths) {
                JSONObject object = new JSONObject();
                object.put(JSON_KEY_PATH, path);
                Long duration = videos.get(path);
                String action = "0";
                if (actions != null) {
                    String s = actions.get(path);
                    if (!TextUtils.isEmpty(s)) {
                        action = s;
                    }
                }
                object.put(JSON_KEY_DURATON, duration * 1000);
                object.put(JSON_KEY_ACTION, action);
                videoArray.put(object);
            }
        } catch (JSONException e) {
        }
        return videoArray.toString();
    }

    //获取视频播放的Action
    public String getActionString() {
        // Writes the first stage, then the second. A stage with no actions gets one "0" per clip;
        // a stage with actions gets its action values in insertion order, however many clips it
        // has. For example, two first-stage clips with no actions and one second-stage action "5"
        // give "0,0,5". With no actions, mVideos must be non-null.
        StringBuilder stringBuilder = new StringBuilder();
        if (mVideosActions == null || mVideosActions.size() == 0) {
            //如果没有action；用0做action值
            for (int i = 0; i < mVideos.size(); i++) {
                stringBuilder.append("0");
                stringBuilder.append(",");
            }
        } else {
            Iterator<String> iterator = mVideosActions.values().iterator();
            while (iterator.hasNext()) {
                String action = iterator.next();
                stringBuilder.append(action);
                stringBuilder.append(",");
            }
        }

        if (mVideosActions2 == null || mVideosActions2.size() == 0) {
            if (mVideos2 != null) {
                for (int i = 0; i < mVideos2.size(); i++) {
                    stringBuilder.append("0");
                    stringBuilder.append(",");
                }
            }
        } else {
            Iterator<String> iterator = mVideosActions2.values().iterator();
            while (iterator.hasNext()) {
                String action = iterator.next();
                stringBuilder.append(action);
                stringBuilder.append(",");
            }
        }

        // Removes the trailing comma. This needs at least one entry overall; with none,
        // lastIndexOf returns -1 and deleteCharAt throws.
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        return stringBuilder.toString();
    }

    //获取原片的Action
    public String getActionClassString() {
        // Same layout as getActionString, but uses the action-class lists: a stage with no entries
        // is padded with one "0" per clip of that stage. For example, mActionClass [12] and two
        // second-stage clips with no classes give "12,0,0".
        StringBuilder stringBuilder = new StringBuilder();
        if (mActionClass == null || mActionClass.size() == 0) {
            //如果没有action；用0做action值
            for (int i = 0; i < mVideos.size(); i++) {
                stringBuilder.append("0");
                stringBuilder.append(",");
            }
        } else {
            Iterator<Long> iterator = mActionClass.iterator();
            while (iterator.hasNext()) {
                Long action = iterator.next();
                stringBuilder.append(action);
                stringBuilder.append(",");
            }
        }

        if (mActionClass2 == null || mActionClass2.size() == 0) {
            // 如果没有action；用0做action值
            if (mVideos2 != null) {
                for (int i = 0; i < mVideos2.size(); i++) {
                    stringBuilder.append("0");
                    stringBuilder.append(",");
                }
            }
        } else {
            Iterator<Long> iterator = mActionClass2.iterator();
            while (iterator.hasNext()) {
                Long action = iterator.next();
                stringBuilder.append(action);
                stringBuilder.append(",");
            }
        }

        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        return stringBuilder.toString();
    }

    //获取滤镜的id
    public String getCameraFilterString() {
        // Joins the first-stage filters and then the second-stage ones with commas, adding a
        // separator between the stages only when the first part is non-empty. If every entry is
        // "0", or both lists are empty, it returns "". For example, ["0", "3"] and ["0"] give
        // "0,3,0", while ["0"] and ["0"] give "".
        StringBuilder stringBuilder = new StringBuilder();
        boolean isAll0 = true;
        if (mCameraFilters != null && mCameraFilters.size() != 0) {
            Iterator<String> iterator = mCameraFilters.iterator();
            while (iterator.hasNext()) {
                String filter = iterator.next();

                if (!filter.equals("0")) {
                    isAll0 = false;
                }
                stringBuilder.append(filter).append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        if (mCameraFilters2 != null && mCameraFilters2.size() != 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            Iterator<String> iterator2 = mCameraFilters2.iterator();
            while (iterator2.hasNext()) {
                String filter = iterator2.next();
                if (!filter.equals("0")) {
                    isAll0 = false;
                }
                stringBuilder.append(filter).append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        if (isAll0) {
            return "";
        }
        return stringBuilder.toString();
    }

    //获取滤镜的名字
    public String getCameraFilterStringForDb(ArrayList<String> filterNameList) {
        // Uses only the given list, not this draft's fields; the result is comma-joined, or "" for
        // null or empty input.
        String filterStr = "";
        StringBuilder stringBuilder = new StringBuilder();
        if (filterNameList != null && filterNameList.size() != 0) {
            ArrayList<String> copy = new ArrayList<String>();
            copy.addAll(filterNameList);

            Iterator<String> iterator = copy.iterator();
            while (iterator.hasNext()) {
                String filter = iterator.next();
                stringBuilder.append(filter).append(",");
            }

            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            filterStr = stringBuilder.toString();
        }
        return filterStr;
    }

    //拼接数组成 类似的100-300-445-554的格式
    public static String convertPauseListToStr(List<Integer> ir) {
        // Joins with "-" in list order: [100, 300, 445] gives "100-300-445". Null or empty gives
        // "" and logs nothing. The inverse is convertStrToVideoPausePos.
        String str = "";
        if (ir != null && !ir.isEmpty()) {
            str = str + String.valueOf(ir.get(0));
            for (int i = 1; i < ir.size(); ++i) {
                str = str + "-" + String.valueOf(ir.get(i));
            }
            AppLogger.debug("xlps_screen11", "convertStrToVideoPausePos str=" + str);
        }
        return str;
    }

    //解析 类似的100-300-445-554的格式  转化成数组
    public static List<Integer> convertStrToVideoPausePos(String ids) {
        // Splits on "-" and parses each piece: "100-300" gives [100, 300]. Any exception is logged
        // and ends parsing early, so the list keeps what was parsed before it. For example,
        // "100-x-300" gives [100], while "" and null give an empty list.
        AppLogger.debug("xlps_screen11", "convertStrToVideoPausePos string=" + ids);
        List<Integer> list = new ArrayList<Integer>();
        try {
            String[] arrayStr = ids.split("-");
            for (int i = 0; i < arrayStr.length; i++) {
                list.add(Integer.parseInt(arrayStr[i]));
            }
        } catch (Exception error) {
            AppLogger.error("xlps_screen11", " error=" + error);
        }
        return list;
    }
}
