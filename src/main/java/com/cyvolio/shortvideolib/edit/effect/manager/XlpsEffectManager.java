/*
 * Singleton that tracks the frame and time effects applied to a player during editing, and keeps
 * snapshots of them to restore for preview. Push, pop, remove and clear attach or detach each
 * effect on the player as they change the lists. Attaching or detaching a time effect also
 * notifies every active frame effect. Getters join effect ids or names into strings. A background
 * task reverses the video at the source path in two stages and records its progress in a volatile
 * state.
 */
package com.cyvolio.shortvideolib.edit.effect.manager;

import android.text.TextUtils;
import android.util.Log;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaPlayer;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffectInterface;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsFrameEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsTimeEffect;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideo.utils.ThreadPoolManager;
import com.cyvolio.xlmediasdk.media.videoinverter.AllIFrameReverser;
import com.cyvolio.xlmediasdk.media.videoinverter.VideoReverser;
import com.cyvolio.xlmediasdk.media.videoinverter.VideoReveserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class XlpsEffectManager {
    /**
     * Reverse-effect progress values stored in mReverseEffectState: 0 not started, 1 converting, 2
     * done.
     */
    public static final int COMPLETE_REVERSE = 2;
    public static final int CONVERTING_REVERSE = 1;
    public static final int UNCONVERT_REVERSE = 0;
    private static final String TAG = XlpsEffectManager.class.getSimpleName();
    public static XlpsEffectManager mXlpsEffectManager;
    // 当前已经使用的逆序特效状态
    private volatile int mReverseEffectState = UNCONVERT_REVERSE;
    private String mSrcVideoPath;
    // 编辑时，所使用的帧特效
    private List<XlpsFrameEffect> mFramEffects = new ArrayList<>();
    // 编辑时，所使用的时间特效
    private List<XlpsTimeEffect> mTimeEffects = new ArrayList<>();
    // 预览时，所使用的帧特效
    private List<XlpsFrameEffect> mPreFramEffects = new ArrayList<>();
    // 预览时，所使用的时间特效
    private List<XlpsTimeEffect> mPreTimeEffects = new ArrayList<>();
    // 帧操作标记
    private boolean isFrameOperation = false;
    // 时间特效操作标记
    private boolean isTimeOperation = false;
    /**
     * Set only by preCovertReverseEffect and cleared on cancel or when the task ends, so a new
     * task is built only when none is pending.
     */
    private FutureTask<Object> mReverseTask = null;

    private XlpsEffectManager() {
    }

    /**
     * 清除预览特效
     */
    private void clearPreFrameEffect(XlpsXlMediaPlayer player) {
        // The preview lists hold the same effect objects the live lists held at snapshot time.
        if (mPreFramEffects != null) {
            for (XlpsFrameEffect frameEffect : mPreFramEffects) {
                frameEffect.detachEffect(player);
            }
            mPreFramEffects.clear();
        }
    }

    /**
     * 清除预览特效
     */
    private void clearPreTimeEffect(XlpsXlMediaPlayer player) {
        if (mPreTimeEffects != null) {
            for (XlpsTimeEffect timeEffect : mPreTimeEffects) {
                timeEffect.detachEffect(player);
            }
            mPreTimeEffects.clear();
        }
    }

    public static XlpsEffectManager getInstance() {
        // Created lazily, with a second check under the class lock so that two racing callers
        // build only one instance.
        if (mXlpsEffectManager == null) {
            synchronized (XlpsEffectManager.class) {
                if (mXlpsEffectManager == null) {
                    mXlpsEffectManager = new XlpsEffectManager();
                }
            }

        }
        return mXlpsEffectManager;
    }

    private void tryNotifyFrameEffect(XlpsEffect effect, XlpsXlMediaPlayer player, boolean isAttach) {
        // The flag is set on every call, even when the method returns early.
        isTimeOperation = true;
        AppLogger.debug(TAG, "tryNotifyFrameEffect attach =" + isAttach);
        // Only time effects are forwarded, and only while at least one frame effect is active.
        if (effect == null || mFramEffects == null || mFramEffects.size() == 0
                || !(effect instanceof XlpsTimeEffect)) {
            return;
        }
        isTimeOperation = true;
        for (XlpsFrameEffect frameEffect: mFramEffects) {
            if (isAttach) {
                frameEffect.onAttachTimeEffect(player,(XlpsTimeEffect) effect);
            } else {
                frameEffect.onDetachTimeEffect(player,(XlpsTimeEffect) effect);
            }

        }
    }

    /**
     * 恢复之前保存的帧特效
     */
    public void attachPreFrameEffect(XlpsXlMediaPlayer player) {
        if (!isExistPreFrameEffect()) {
            return;
        }
        // Re-attached effects are appended to the live list, so the live list should be cleared
        // first or they appear twice.
        for (XlpsFrameEffect frameEffect : mPreFramEffects) {
            frameEffect.attachEffect(player);
        }
        if (mFramEffects != null) {
            mFramEffects.addAll(mPreFramEffects);
        }
    }

    /**
     * 恢复之前保存的特效
     */
    public void attachPreTimeEffect(XlpsXlMediaPlayer player) {
        if (!isExistPreTimeEffect()) {
            return;
        }
        for (XlpsTimeEffect timeEffect : mPreTimeEffects) {
            timeEffect.attachEffect(player);
        }
        if (mTimeEffects != null) {
            mTimeEffects.addAll(mPreTimeEffects);
        }
    }

    /**
     * 取消生成逆序文件任务
     */
    public void cancelReverseTask() {
        // cancel(true) interrupts a running conversion. The field is cleared in any case, so the
        // next preCovertReverseEffect builds a fresh task.
        if (mReverseTask != null && !mReverseTask.isDone()) {
            mReverseTask.cancel(true);
            Log.i("xlps_effect", "cancel reverse task");
        }
        mReverseTask = null;
    }

    /**
     * 清除所有特效
     */
    public void clearAll(XlpsXlMediaPlayer player) {
        // Live lists are detached before the snapshots, and any reverse conversion is stopped
        // last.
        clearTimeEffect(player);
        clearFrameEffect(player);
        clearPreFrameEffect(player);
        clearPreTimeEffect(player);
        cancelReverseTask();
    }

    /**
     * 清除指定类型的特效
     */
    public void clearEffect(XlpsEffectInterface.EffectType type, XlpsXlMediaPlayer player) {
        // Any other effect type is ignored.
        if (type == XlpsEffectInterface.EffectType.FRAME) {
            clearFrameEffect(player);
        } else if (type == XlpsEffectInterface.EffectType.TIME) {
            clearTimeEffect(player);
        }
    }

    /***
     * 清除所有帧特效
     */
    public void clearFrameEffect(XlpsXlMediaPlayer player) {
        if (mFramEffects != null) {
            for (XlpsFrameEffect XlpsEffectInterface : mFramEffects) {
                XlpsEffectInterface.detachEffect(player);
            }
            mFramEffects.clear();
        }
    }

    /***
     * 清除所有时间特效
     */
    public void clearTimeEffect(XlpsXlMediaPlayer player) {
        if (mTimeEffects != null && !mTimeEffects.isEmpty()) {
            for (XlpsTimeEffect XlpsEffectInterface : mTimeEffects) {
                XlpsEffectInterface.detachEffect(player);
            }
            mTimeEffects.clear();
        }
    }

    public boolean containFrameEffect(XlpsEffect effect) {
        if (effect == null) {
            return false;
        }
        // Membership uses the list's equals check, so it depends on how the effect class defines
        // equality.
        return mFramEffects.contains(effect);
    }

    public String geEffectId() {
        StringBuilder stringBuilder = new StringBuilder();
        // Frame ids come first, then time ids, each followed by a comma. Frame ids 101 and 103
        // with time id 202 give "101,103,202" once the last comma is dropped.
        if (mFramEffects != null && !mFramEffects.isEmpty()) {
            for (XlpsFrameEffect frameEffect : mFramEffects) {
                stringBuilder.append(frameEffect.getId())
                        .append(",");
            }
        }

        if (mTimeEffects != null && !mTimeEffects.isEmpty()) {
            for (XlpsTimeEffect timeEffect : mTimeEffects) {
                stringBuilder.append(timeEffect.getId())
                        .append(",");
            }
        }

        // Skipped when the builder is empty, where deleting a character would throw.
        if (!TextUtils.isEmpty(stringBuilder)) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        AppLogger.info(TAG, "geEffectId =" + stringBuilder.toString());

        return stringBuilder.toString();
    }

    /***
     * 获取应用的视频帧特效id
     */
    public String getFrameEffectId() {
        String effectId = "";

        // Ids are joined with "|", e.g. 101 and 103 give "101|103". With no effects the result is
        // "".
        if (mFramEffects != null && !mFramEffects.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (XlpsFrameEffect effect : mFramEffects) {
                stringBuilder.append(effect.getId())
                        .append("|");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            effectId = stringBuilder.toString();
        }

        return effectId;
    }

    /***
     * 获取应用的视频帧特效name
     */
    public String getFrameEffectName() {
        String effectName = "";
        if (mFramEffects != null && !mFramEffects.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (XlpsFrameEffect effect : mFramEffects) {
                stringBuilder.append(effect.getName())
                        .append("|");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            effectName = stringBuilder.toString();
        }
        return effectName;
    }

    public List<XlpsFrameEffect> getFrameEffects() {
        return mFramEffects;
    }

    /***
     * 获取最后一个视频帧特效
     */
    public XlpsFrameEffect getLastFrameEffect() {
        // Returns null when no frame effect is active.
        return mFramEffects.isEmpty() ? null : mFramEffects.get(mFramEffects.size() - 1);
    }

    /***
     * 获取最后一个视频特效
     */
    public XlpsTimeEffect getLastTimeEffect() {
        return mTimeEffects.isEmpty() ? null : mTimeEffects.get(mTimeEffects.size() - 1);
    }

    public String getSrcVideoPath() {
        return mSrcVideoPath;
    }

    public String getTimeEffectId() {
        String effectId = "";
        if (mTimeEffects != null && !mTimeEffects.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (XlpsTimeEffect effect : mTimeEffects) {
                stringBuilder.append(effect.getId())
                        .append("|");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            effectId = stringBuilder.toString();
        }
        return effectId;
    }

    public String getTimeEffectName() {
        String effectName = "";
        if (mTimeEffects != null && !mTimeEffects.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (XlpsTimeEffect effect : mTimeEffects) {
                stringBuilder.append(effect.getName())
                        .append("|");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            effectName = stringBuilder.toString();
        }
        return effectName;
    }

    /***
     * 是否有特效
     */
    public boolean isExistEffect() {
        return isExistEffect(XlpsEffectInterface.EffectType.FRAME) || isExistEffect(XlpsEffectInterface.EffectType.TIME);
    }

    /***
     * 是否有特效
     */
    public boolean isExistEffect(XlpsEffectInterface.EffectType type) {
        if (type == null) {
            return false;
        }
        if (type == XlpsEffectInterface.EffectType.FRAME) {
            // Frame effects count when the list has any entry, but time effects count only when
            // the last entry is not null.
            return getFrameEffects() != null && !getFrameEffects().isEmpty();
        } else if (type == XlpsEffectInterface.EffectType.TIME) {
            return getLastTimeEffect() != null;
        }
        return false;
    }

    /***
     * 是否存在预览帧特效
     */
    public boolean isExistPreFrameEffect() {
        return mPreFramEffects != null && mPreFramEffects.size() != 0;
    }

    /***
     * 是否存在预览视频特效
     */
    public boolean isExistPreTimeEffect() {
        return mPreTimeEffects != null && mPreTimeEffects.size() != 0;
    }

    /**
     * 是否进行了帧特效操作
     */
    public boolean isFrameOperation() {
        return isFrameOperation;
    }

    /**
     * 是否进行了时间特效操作
     */
    public boolean isTimeOperation() {
        AppLogger.debug(TAG, "isTimeOperation isTimeOperation=" + isTimeOperation);

        return isTimeOperation;
    }

    public boolean isUseGuichuTimeEffect() {
        XlpsTimeEffect timeEffect = getLastTimeEffect();
        // Only the most recently added time effect is checked. Earlier ones are ignored.
        return timeEffect != null && timeEffect.getId() == 202;
    }

    public XlpsEffectInterface popFrameEffect(XlpsXlMediaPlayer player) {
        XlpsEffectInterface effect = null;
        // The flag is set only when an effect was actually removed. An empty list returns null and
        // leaves it unchanged.
        if (mFramEffects != null && !mFramEffects.isEmpty()) {
            effect = mFramEffects.remove(mFramEffects.size() - 1);
            if (effect != null) {
                effect.detachEffect(player);
            }
            isFrameOperation = true;
        }
        return effect;
    }

    public void preCovertReverseEffect() {
        if (mReverseTask == null) {
            // Lets the task tell whether the field still holds it when it ends.
            final Object[] self = new Object[1];
            mReverseTask = new FutureTask<>(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    try {
                        Log.i("xlps_effect", "start reverse task");
                    
                        // Any output from an earlier run is deleted before the new one is written.
                        String dstVideoPath = SdkConfig.getTempEffectOutVideoPath();// 最后生产的逆序视频文件
                        FileUtil.deletes(new File(dstVideoPath));
                        long startTime = System.currentTimeMillis();
                        // Set before any work starts, so a cancel or an exception leaves the state
                        // converting.
                        mReverseEffectState = CONVERTING_REVERSE;// 正在转码h264
                        String dstH264VideoPath = SdkConfig.getTempEffectVideoPath();
                        // The source path is read from the singleton when the task runs, so
                        // setSrcVideoPath must come before submission.
                        VideoReverser reverser = VideoReveserFactory.createVideoReverser(
                                XlpsEffectManager.getInstance().getSrcVideoPath(),
                                dstH264VideoPath);
                        reverser.init();
                        reverser.start();
                        // Second stage: reverses the intermediate file from the first stage into
                        // the final output path.
                        AllIFrameReverser.reverseAIvideo(dstH264VideoPath,
                                dstVideoPath);
                        // Reached only if both stages finish without throwing. On an exception the
                        // state stays converting.
                        mReverseEffectState = COMPLETE_REVERSE;

                        long endTime = System.currentTimeMillis();
                        Log.i("xlps_effect", "convert reverse effect time=" + (endTime -startTime));
                    } finally {
                        // Clearing the field lets a later call build a new task, also after a
                        // failed conversion. A task cancelled meanwhile leaves alone the one that
                        // replaced it.
                        if (mReverseTask == self[0]) {
                            mReverseTask = null;
                        }
                    }
                    return null;
                }

            });
            // Recorded before submission, so the task cannot compare against self[0] before it is
            // set.
            self[0] = mReverseTask;
        }
        // Submitted on every call, but a FutureTask runs its body only once, so resubmitting a
        // running or finished task does nothing.
        ThreadPoolManager.getInstance().getPool(ThreadPoolManager.POOL_TYPE.CACHE, 0).submit(mReverseTask);
    }

    /***
     * 添加视频帧特效
     */
    public void pushFrameffect(XlpsFrameEffect effect, XlpsXlMediaPlayer player) {
        if (effect != null && mFramEffects != null) {
            // The effect is appended before it is attached, so it becomes the last frame effect
            // and popFrameEffect removes it first.
            mFramEffects.add(effect);
            effect.attachEffect(player);
            isFrameOperation = true;
        }
    }

    /***
     * 移除一个帧特效
     */
    public void removeFrameEffect(XlpsXlMediaPlayer player, XlpsFrameEffect effect) {
        if (effect != null && mFramEffects != null && !mFramEffects.isEmpty()) {
            // Detaches even when the effect is not in the list, and unlike push and pop it leaves
            // isFrameOperation unchanged.
            effect.detachEffect(player);
            mFramEffects.remove(effect);
        }
    }

    /***
     * 移除所有视频特效
     */
    public void removeTimeEffects(XlpsXlMediaPlayer player) {
        if (mTimeEffects != null && !mTimeEffects.isEmpty()) {
            for (XlpsTimeEffect timeEffect : mTimeEffects) {
                timeEffect.detachEffect(player);

                // Each frame effect is told about every time effect removed, which also marks a
                // time operation.
                tryNotifyFrameEffect(timeEffect, player, false);
            }

            mTimeEffects.clear();
        }
    }

    /**
     * 设置是否发生帧操作
     */
    public void setFrameOperation(boolean isOperation) {
        isFrameOperation = isOperation;
    }

    /***
     * 设置最后一个时间特效
     */
    public void setLastTimeEffect(XlpsTimeEffect effect) {
        // Appends without attaching to a player or checking for null. A null entry makes
        // isExistEffect(TIME) return false.
        mTimeEffects.add(effect);
    }

    /**
     * 保存当前特效，用于预览时加载
     */
    public void setPreFramEffect() {
        if (mPreFramEffects != null && mFramEffects != null) {
            mPreFramEffects.clear();
            // Copies references, so the snapshot shares effect objects with the live list.
            mPreFramEffects.addAll(mFramEffects);
        }
    }

    public void setPreTimeEffect() {
        if (mPreTimeEffects != null && mTimeEffects != null) {
            mPreTimeEffects.clear();
            mPreTimeEffects.addAll(mTimeEffects);
        }
    }

    public void setSrcVideoPath(String path) {
        mSrcVideoPath = path;
    }

    /**
     * 时间操作标记
     */
    public void setTimeOperation(boolean isOperation) {
        // Logs the value before it is changed.
        AppLogger.debug(TAG, "setTimeOperation isTimeOperation=" + isTimeOperation);

        isTimeOperation = isOperation;
    }

    /***
     * 应用一个特效
     */
    public void useEffect(XlpsEffect effect, XlpsXlMediaPlayer player) {
        if (effect == null) {
            return;
        }
        // A frame effect is attached only if it is already in the live list, e.g. after
        // pushFrameffect. Time effects are always attached but are not added to any list here.
        if (effect instanceof XlpsFrameEffect && !containFrameEffect(effect)) {
            return;
        }
        effect.attachEffect(player);
        tryNotifyFrameEffect(effect, player, true);

    }
}
