/*
 * Plays a composed media built from an XlpsPlayInfo inside an XMPreviewView and lets callers swap
 * its music, effects, layout and source video while it plays. init must run first: it builds the
 * ComposedMedia, picks the first video object, sizes the preview view and registers this object as
 * the view's OnListener. Player events are then passed on to every listener added through
 * addPlayerListener. Most edits are wrapped as XlpsMediaTask and posted through queueTask to the
 * preview view's event queue, so they run there later rather than on the caller's thread.
 * updateVideoObject replaces the source video, installs a status callback that routes player
 * status into this object's own OnListener methods, reapplies the saved music file and then tells
 * video-update listeners.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import android.graphics.Point;
import android.os.Handler;
import android.widget.FrameLayout;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.edit.effect.manager.XlpsEffectManager;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsTimeEffect;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.xlmediasdk.media.xmobject.ComposedMedia;
import com.cyvolio.xlmediasdk.media.xmobject.MediaObject;
import com.cyvolio.xlmediasdk.media.xmobject.XMAudioObject;
import com.cyvolio.xlmediasdk.media.xmobject.XMVideoObject;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMLayout;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMTimeLayout;
import com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMEffect;
import com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMPerformer;
import com.cyvolio.xlmediasdk.media.xmobject.xmtimemapper.XMTimeMapper;
import com.cyvolio.xlmediasdk.media.xmplayer.XMPlayer;
import com.cyvolio.xlmediasdk.media.xmplayer.view.XMPreviewView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XlpsXlMediaPlayer implements XlpsPlayer, XMPlayer.OnListener {
    private static final String TAG = XlpsXlMediaPlayer.class.getSimpleName();
    /**
     * The media currently given to the preview view; init, resetSource and updateVideoObject
     * replace it, and music objects are added to and removed from it.
     */
    private ComposedMedia mComposedMedia;
    private XlpsPlayInfo mPlayInfo;
    /**
     * Becomes true only at the end of the task queued by updateVideoObject, so it stays false
     * until that task has run.
     */
    private boolean mHadUpdateVideoObject = false;
    private XMPreviewView mPreviewView;
    /**
     * Created in init, so addPlayerListener drops listeners until then; the copy-on-write list
     * lets a listener add or remove listeners during a dispatch loop without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<XMPlayer.OnListener> mListeners;
    private XMPlayer.CallBack mStatusCallback;
    /**
     * First XMVideoObject found in mComposedMedia; effects, resize and preview sizing act on this
     * one object, and it stays null if the media has no video object.
     */
    private XMVideoObject mVideoObject;
    private List<XMVideoObject> mVideoObjects;
    private List<XlpsOnVideoUpdateListener> mVideoUpdateListeners = new ArrayList<>();
    /**
     * Filled from the player in onPrepared or by setVideoDuration; updateMusic uses it as the
     * music length once the player is prepared.
     */
    private int mVideoDuration;
    /**
     * Audio objects treated as the music track: collected from the media in init and replaced with
     * a single new object by updateMusic.
     */
    private List<XMAudioObject> mMusicObjects;
    private XMPlayer.XMPlayerController mXMPlayerController;
    /**
     * Set to this at the end of init; the status callback calls through it so status events reach
     * this object's OnListener methods.
     */
    private XMPlayer.OnListener mOnlistener;
    /**
     * Set on the first onPrepared and never cleared here; it decides which duration updateMusic
     * uses.
     */
    private boolean mIsPrepared = false;
    private Handler mUIHandler;
    /**
     * Millisecond timestamp taken in onPrepareAsync, subtracted from the time at onComplete to log
     * how long playback ran.
     */
    private long mStart = 0;

    /**
     * Null and duplicate listeners are ignored.
     */
    public void addOnVideoUpdateListener(XlpsOnVideoUpdateListener l) {
        if (l != null && !mVideoUpdateListeners.contains(l)) {
            mVideoUpdateListeners.add(l);
        }
    }

    public void addPlayerListener(XMPlayer.OnListener listener) {
        if (mListeners != null && !mListeners.contains(listener)) {
            this.mListeners.add(listener);
        }
    }

    @Override
    public void destory() {
        AppLogger.debug(TAG, "destory--------------------------------------");
        mPreviewView.setDisplay(false);
        mPreviewView.onDestroy();
        mVideoUpdateListeners.clear();
    }

    public ComposedMedia getComposedMedia() {
        return mComposedMedia;
    }

    public int getCurrentPosition() {
        // Returns 0 before init, when no controller exists yet.
        if (mXMPlayerController != null) {
            return mXMPlayerController.getCurrentPosition();
        }
        return 0;
    }

    public int getDisplayHeight() {
        return mPlayInfo.mHeight;
    }

    public int getDisplayWidth() {
        return mPlayInfo.mWidth;
    }

    public int getDuration() {
        // Returns 0 while there is no preview view or media player; otherwise the controller's
        // duration.
        if (mPreviewView == null || mPreviewView.getMediaPlayer() == null) {
            return 0;
        }

        return mXMPlayerController.getDuration();
    }

    public XlpsPlayInfo getPlayInfo() {
        return mPlayInfo;
    }

    public XMPreviewView getPreviewView() {
        return mPreviewView;
    }

    public int getVideoDuration() {
        return mVideoDuration;
    }

    public XMVideoObject getVideoObject() {
        return mVideoObject;
    }

    /**
     * Unlike getDisplayWidth and getDisplayHeight, this returns null instead of throwing before
     * mPlayInfo is set.
     */
    public String getVideoPath() {
        return mPlayInfo != null ? mPlayInfo.mComposeVideoPath : null;
    }

    public boolean hadUpdateVideoObject() {
        return this.mHadUpdateVideoObject;
    }

    /**
     * Order matters: the lists must exist before initVideoObject, mPlayInfo must be set before
     * initVideoObject and initPreviewSize read it, and the view is sized before it gets its data
     * source. No status callback is installed here; that first happens in updateVideoObject.
     */
    public void init(XMPreviewView xMPreviewView, XlpsPlayInfo xlpsPlayInfo) {
        mListeners = new CopyOnWriteArrayList<>();
        mVideoObjects = new ArrayList<>();
        mPreviewView = xMPreviewView;
        mXMPlayerController = mPreviewView.getXMPlayerController();
        mUIHandler = new Handler();
        mPreviewView.setUIHandler(mUIHandler);
        mPreviewView.setOnListener(this);
        mComposedMedia = XlpsXlMediaHelper.getComposeMedia(xlpsPlayInfo, XlpsXlMediaHelper.ComposeMediaType.PREVIEW, null);
        mPlayInfo = xlpsPlayInfo;
        initVideoObject();
        setVolume(1.0f);
        initPreviewSize();
        mPreviewView.setDataSource(mComposedMedia);
        initMusicObject();
        mOnlistener = this;

        AppLogger.info(TAG, "path=" + xlpsPlayInfo.mComposeVideoPath);
    }

    /**
     * Rescans the media for audio objects: mMusicObjects becomes null without a media and an empty
     * list when it holds no audio.
     */
    private void initMusicObject() {
        if (mComposedMedia == null) {
            mMusicObjects = null;
        } else {
            int totalMediaObject = mComposedMedia.getMediaObjectNum();
            mMusicObjects = new ArrayList<XMAudioObject>();
            for (int i = 0; i < totalMediaObject; ++i) {
                MediaObject medObject = mComposedMedia.getMediaObject(i);
                if (medObject instanceof XMAudioObject) {
                    mMusicObjects.add((XMAudioObject) medObject);
                }
            }
        }
    }

    /**
     * Example: a 720x1280 layout with angle 90 becomes 1280x720; on a 1080x1920 screen topMargin
     * is (1920-720)/2 = 600 and leftMargin is (1080-1280)/2 = -100, so a view wider than the
     * screen is still centred. A nonzero mScreenMode makes the view screen-sized, giving margins
     * of 0.
     */
    private void initPreviewSize() {
        if (mVideoObject != null) {
            XMLayout xmLayout = mVideoObject.getLayout();
            if (xmLayout != null) {
                // The preview view's layout params must be FrameLayout.LayoutParams, otherwise
                // this cast throws ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPreviewView.getLayoutParams();
                layoutParams.height = xmLayout.height;
                layoutParams.width = xmLayout.width;
                if (mPlayInfo.mVideoInfo != null && mPlayInfo.mVideoInfo.mAngle % 180 != 0) { // 如果视频被旋转，重新设置宽高
                    layoutParams.height = xmLayout.width;
                    layoutParams.width = xmLayout.height;
                }
                if (mPlayInfo.mScreenMode != 0) {
                    layoutParams.height = ScreenUtils.getScreenHeight();
                    layoutParams.width = ScreenUtils.getScreenWidth();
                }
                layoutParams.topMargin = (ScreenUtils.getScreenHeight() - layoutParams.height) / 2;
                layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - layoutParams.width) / 2;

                mPreviewView.setLayoutParams(layoutParams);
                mPreviewView.invalidate();
                AppLogger.info(TAG, "initPreviewSize :" + layoutParams.width + " " + layoutParams.height);
            }
        }
    }

    /**
     * Maps XMPlayer.CallBack events onto this object's OnListener methods through mOnlistener:
     * completion, progress and seek reach the registered player listeners, and prepare reaches
     * onPrepared, which records the duration. Cancel, pause and resume events are ignored.
     */
    private void initStatusCallback() {
        mStatusCallback = new XMPlayer.CallBack() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {
                mOnlistener.onCompletion(mPreviewView.getMediaPlayer());
                // nanoTime divided by 1,000,000 gives milliseconds, the same unit as mStart.
                long current = System.nanoTime() / 1000000;
                AppLogger.info(TAG, "  videoPlayDuration:  " + (current - mStart));
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPrepareAsync() {
                AppLogger.info(TAG, "------- onPrepareSync ");
                mStart = System.nanoTime() / 1000000;
                mOnlistener.onPrepared(mPreviewView.getMediaPlayer());
            }

            @Override
            public void onProgressUpdated(int i) {
                AppLogger.debug(TAG, "fkkkk---@" + i);
                mOnlistener.onProgressUpdated(mPreviewView.getMediaPlayer(), i);
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onSeek(long l) {
                mOnlistener.onSeekComplete(mPreviewView.getMediaPlayer());
            }
        };
    }

    /**
     * The list is cleared first so a rescan after updateVideoObject does not keep objects from the
     * old media. mVideoObject is only replaced when at least one video object is found; otherwise
     * it keeps its previous value.
     */
    private void initVideoObject() {
        if (mComposedMedia != null) {
            mVideoObjects.clear();
            int subMediaObjectCount = mComposedMedia.getMediaObjectNum();
            for (int i = 0; i < subMediaObjectCount; i++) {
                MediaObject mediaObject = mComposedMedia.getMediaObject(i);
                if (mediaObject instanceof XMVideoObject) {
                    mVideoObjects.add((XMVideoObject) mediaObject);
                }
            }
            if (mVideoObjects != null && !mVideoObjects.isEmpty()) {
                mVideoObject = mVideoObjects.get(0);
            }
        }
    }

    public boolean isPlaying() {
        return mXMPlayerController.isPlaying();
    }

    @Override
    public void onCompletion(XMPlayer xmPlayer) {
        AppLogger.debug(TAG, "onCompletion --------------------------------------- ");
        if (mListeners != null) {
            for (XMPlayer.OnListener listener : mListeners) {
                listener.onCompletion(xmPlayer);
            }
        }
    }

    @Override
    public boolean onError(XMPlayer xmPlayer, int type, int errorCode) {
        return false;
    }

    @Override
    public void onPrepared(XMPlayer xmPlayer) {
        mIsPrepared = true;
        mVideoDuration = xmPlayer.getDuration();
        AppLogger.debug(TAG, "prepare duration=" + mVideoDuration);
    }

    @Override
    public void onProgressUpdated(XMPlayer xmPlayer, int i) {
        AppLogger.debug(TAG, "onProgressUpdated i = " + i);
        if (mListeners != null) {
            for (XMPlayer.OnListener listener : mListeners) {
                listener.onProgressUpdated(xmPlayer, i);
            }
        }
    }

    @Override
    public void onSeekComplete(XMPlayer xmPlayer) {
        if (!mListeners.isEmpty()) {
            for (XMPlayer.OnListener listener : mListeners) {
                listener.onSeekComplete(xmPlayer);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(XMPlayer xmPlayer, int width, int height) {
    }

    @Override
    public void pause() {
        AppLogger.debug(TAG, "pause--------------------------------------");
        if (mPreviewView != null && mPreviewView.getMediaPlayer() != null) {
            mXMPlayerController.pause();
        }
    }

    /**
     * Takes the music out of the composed media but keeps it in mMusicObjects, so resumeMusic can
     * add the same objects back.
     */
    public void pauseMusic() {
        this.queueTask(new XlpsMediaTask() {
            @Override
            public void execute() {
                removeMusicMediaObjs(mMusicObjects);
            }
        });
    }

    /**
     * Null tasks are ignored. A queued task reads fields when it runs, not when it was queued, so
     * later assignments to those fields affect it.
     */
    public void queueTask(XlpsMediaTask xlpsTask) {
        if (xlpsTask != null) {
            mPreviewView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    xlpsTask.execute();
                }
            });
        }
    }

    /**
     * Seeks to 0 and starts with the given repeat flag, turning the display on; replay only seeks
     * and resumes.
     */
    public void reStart() {
        mXMPlayerController.seekTo(0, 1);
        start(true);
    }

    /**
     * The removal runs on the preview queue and does nothing if the video object has no performer
     * by then.
     */
    public void removeEffect(final XMEffect effect) {
        if (effect != null && mVideoObject != null) {
            queueTask(new XlpsMediaTask() {
                @Override
                public void execute() {
                    XMPerformer xMPerformer = mVideoObject.getPerformer();
                    if (xMPerformer != null) {
                        xMPerformer.removeEffect(effect);
                    }
                }
            });
        }
    }

    /**
     * Removes the objects from the composed media only; the given list is left unchanged.
     */
    public void removeMusicMediaObjs(List<XMAudioObject> musicObjs) {
        if (mComposedMedia != null && musicObjs != null && !musicObjs.isEmpty()) {
            for (XMAudioObject audioObj : musicObjs) {
                mComposedMedia.removeSubMediaObject(audioObj);
            }
        }
    }

    /**
     * Unlike removeMusicMediaObjs, this also empties mMusicObjects, so a later resumeMusic has
     * nothing to add back.
     */
    public void removeMusicObject() {
        if (mMusicObjects != null && !mMusicObjects.isEmpty()) {
            for (XMAudioObject audioObj : mMusicObjects) {
                mComposedMedia.removeSubMediaObject(audioObj);
            }
            mMusicObjects.clear();
        }
    }

    public void removeOnVideoUpdateListener(XlpsOnVideoUpdateListener xlpsOnVideoUpdateListener) {
        if (mVideoUpdateListeners.contains(xlpsOnVideoUpdateListener)) {
            mVideoUpdateListeners.remove(xlpsOnVideoUpdateListener);
        }
    }

    public void removePlayerListener(XMPlayer.OnListener onListener) {
        if (mListeners != null) {
            this.mListeners.remove(onListener);
        }
    }

    public void replay() {
        mXMPlayerController.seekTo(0, 1);
        resume();
    }

    public void resetPreviewListener() {
        mPreviewView.setOnListener(this);
    }

    /**
     * Builds a fresh media from the current play info, releases the old player and hands the view
     * the new source; mVideoObject and mMusicObjects are left as they were.
     */
    public void resetSource() {
        mComposedMedia = XlpsXlMediaHelper.getComposeMedia(getPlayInfo(), XlpsXlMediaHelper.ComposeMediaType.PREVIEW, null);
        setVolume(1.0f);
        mPreviewView.getMediaPlayer().release();
        mPreviewView.setDataSource(mComposedMedia);
        mPreviewView.setDisplay(true);
    }

    /**
     * The scaled layout is computed on the calling thread, but it is only assigned to mVideoObject
     * when the queued task runs.
     */
    public void resize(int xCenter, int yCenter, int previewWidthScale, int previewHeightScale) {
        final XMLayout scaledLayout = XlpsXlMediaHelper.getScaledLayout(mPlayInfo.mComposeVideoPath, previewWidthScale, previewHeightScale);
        scaledLayout.centerPoint = new Point(xCenter, yCenter);
        AppLogger.info(TAG, "centerXY=" + xCenter + " " + yCenter + " standarW=" + previewWidthScale + " standarH=" + previewHeightScale);
        queueTask(new XlpsMediaTask() {
            @Override
            public void execute() {
                AppLogger.info(TAG, " width=" + scaledLayout.width + " height=" + scaledLayout.height + " x=" + scaledLayout.centerPoint.x + " y=" + scaledLayout.centerPoint.y);
                mVideoObject.setLayout(scaledLayout);
            }
        });
    }

    @Override
    public void resume() {
        AppLogger.debug(TAG, "resume--------------------------------------");
        mXMPlayerController.resume();
    }

    /**
     * Re-adds the objects kept in mMusicObjects, undoing pauseMusic; nothing happens if the list
     * is null or empty.
     */
    public void resumeMusic() {
        this.queueTask(new XlpsMediaTask() {
            @Override
            public void execute() {
                if (mComposedMedia != null && mMusicObjects != null && !mMusicObjects.isEmpty()) {
                    for (XMAudioObject audioObj : mMusicObjects) {
                        mComposedMedia.addSubMediaObject(audioObj);
                    }
                }
            }
        });
    }

    @Override
    public void seekTo(int position, int seekType) {
        mXMPlayerController.seekTo(position, seekType);
    }

    public void setRepeatPlay(boolean v) {
        mXMPlayerController.setRepeatPlay(v);
    }

    /**
     * The media's object list is read now on the calling thread, and each volume change is posted
     * separately to the preview queue.
     */
    public void setSilence(boolean flag) {
        AppLogger.debug(TAG, "setSilence-------------------------------------->flag=" + flag);
        int totalMediaObjects = mComposedMedia.getMediaObjectNum();
        for (int i = 0; i < totalMediaObjects; ++i) {
            final MediaObject obj = mComposedMedia.getMediaObject(i);
            if (obj instanceof XMVideoObject) {
                mPreviewView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        obj.setVolume(0.0f);
                    }
                });
            }
        }
    }

    public void setVideoDuration(int duration) {
        mVideoDuration = duration;
    }

    /**
     * The object scan runs inside the task, so it sees whatever media is current when the task
     * runs. Only video objects change: 1.0 when soundOn, otherwise 0.0.
     */
    public void setVideoVolumnState(final boolean soundOn) {
        queueTask(new XlpsMediaTask() {
            @Override
            public void execute() {
                int totalMediaObjects = mComposedMedia.getMediaObjectNum();
                for (int i = 0; i < totalMediaObjects; ++i) {
                    MediaObject obj = mComposedMedia.getMediaObject(i);
                    if (obj instanceof XMVideoObject) {
                        if (soundOn) {
                            obj.setVolume(1.0f);
                        } else {
                            obj.setVolume(0.0f);
                        }
                    }
                }
            }
        });

    }

    /**
     * Sets the volume on the whole composed media and does nothing before a media exists.
     */
    public void setVolume(float volume) {
        if (mComposedMedia != null) {
            mComposedMedia.setVolume(volume);
        }
    }

    @Override
    public void start(boolean repeat) {
        AppLogger.debug(TAG, "start--------------------------------------");
        mPreviewView.setDisplay(true);
        mXMPlayerController.start();
        mXMPlayerController.setRepeatPlay(repeat);
    }

    @Override
    public void stop() {
        AppLogger.debug(TAG, "stop--------------------------------------");
        mPreviewView.setDisplay(false);
        mPreviewView.getMediaPlayer().stop();
    }

    public void updateMusic(String musicPath) {
        this.updateMusic(musicPath, 0);
    }

    /**
     * Picks the music length: the player's duration once prepared, otherwise the video info
     * duration cast to int. If neither exists, the music is not changed.
     */
    public void updateMusic(String musicPath, int i) {
        if (mIsPrepared) {
            updateMusic(musicPath, i, mVideoDuration);
            AppLogger.info(TAG, "update for prepared");
        } else {
            if (mPlayInfo.mVideoInfo != null) {
                AppLogger.info(TAG, "update for un prepared");
                updateMusic(musicPath, i, (int) mPlayInfo.mVideoInfo.mDuration);
            }
        }
    }

    /**
     * The queued task pauses playback and clears the current music before building the new audio
     * object. If the helper returns null, the old music stays removed and playback stays paused,
     * because replay is only reached on success.
     */
    public void updateMusic(String musicPath, int i, int duration) {
        final String path = musicPath;
        final int musicDuration = duration;
        if (mComposedMedia != null) {
            queueTask(new XlpsMediaTask() {
                @Override
                public void execute() {
                    AppLogger.debug("xlps_audio", "before pause");
                    AppLogger.debug("xlps_audio", "before removeMusicObject");
                    pause();
                    removeMusicObject();
                    XMAudioObject audioTmpObjs = XlpsXlMediaHelper.getXMAudioObject(path, musicDuration);
                    if (audioTmpObjs != null) {
                        if (mMusicObjects == null) {
                            mMusicObjects = new ArrayList<>();
                        }
                        mMusicObjects.add(audioTmpObjs);
                        mPlayInfo.mMusicPath = path;
                        // Only a last time effect with id 202 adds a mapper here. Its start is the
                        // effect's time point scaled by the music length, e.g. 0.5 × 10000 = 5000.
                        XlpsTimeEffect timeEffect = XlpsEffectManager.getInstance().getLastTimeEffect();
                        if (timeEffect != null) {
                            if (timeEffect.getId() == 202) {
                                XMTimeMapper xmTimeMapper = new XMTimeMapper();
                                int startPoint = (int) (timeEffect.getTimePoint() * musicDuration);
                                xmTimeMapper.addSubMapper(startPoint, 300, 5.0f, 1);
                                setAudioObjectTimeMapper(mMusicObjects, xmTimeMapper, startPoint, 1);
                            }
                        }

                        if (mMusicObjects != null && !mMusicObjects.isEmpty()) {
                            for (XMAudioObject musicObj : mMusicObjects) {
                                AppLogger.debug("xlps_audio", "add audio object");
                                mComposedMedia.addSubMediaObject(musicObj);
                            }
                        }
                        // Seeks to 0 and resumes, so the new music plays from the start with the
                        // video.
                        replay();
                        AppLogger.debug("xlps_audio", "before resume");
                    }
                }
            });
        }

    }

    /**
     * The file is checked once, at call time. The queued task stops playback, points the play info
     * at the new file, rebuilds the media and rescans its video objects. The status callback is
     * created once and reused for each new player.
     */
    public void updateVideoObject(final String outPath) {
        if (FileUtil.isFileExisted(outPath)) {
            queueTask(new XlpsMediaTask() {
                @Override
                public void execute() {
                    long start = System.currentTimeMillis();
                    stop();
                    mPlayInfo.mComposeVideoPath = outPath;


                    mComposedMedia = XlpsXlMediaHelper.getComposeMedia(mPlayInfo, XlpsXlMediaHelper.ComposeMediaType.PREVIEW, null);
                    mPreviewView.setDataSource(mComposedMedia);
                    initVideoObject();

                    AppLogger.info(TAG, "update video object:" + (System.currentTimeMillis() - start));
                    if (mStatusCallback == null) {
                        initStatusCallback();
                    }
                    mPreviewView.getMediaPlayer().setStatusCallBack(mStatusCallback);

                    if (FileUtil.isFileExisted(mPlayInfo.mMusicPath)) {
                        // updateMusic queues a second task, so the music swap runs after this
                        // task, after listeners have already been notified.
                        updateMusic(mPlayInfo.mMusicPath, 0);
                    }
                    mHadUpdateVideoObject = true;
                    notifyVideoUpdate();
                }

            });
        }

    }

    /**
     * Null entries are skipped; listeners are called on whichever thread runs the queued task.
     */
    private void notifyVideoUpdate() {
        for (XlpsOnVideoUpdateListener videoUpdateLisener : mVideoUpdateListeners) {
            if (videoUpdateLisener != null) {
                videoUpdateLisener.onVideoUpdate(this);
            }
        }
    }

    /**
     * Creates and attaches a performer when the video object has none, so the first effect still
     * applies.
     */
    public void useEffect(final XMEffect xmEffect) {
        if (xmEffect != null && mVideoObject != null) {
            queueTask(new XlpsMediaTask() {
                @Override
                public void execute() {
                    XMPerformer xMPerformer = mVideoObject.getPerformer();
                    if (xMPerformer == null) {
                        xMPerformer = new XMPerformer();
                        mVideoObject.setPerformer(xMPerformer);
                    }
                    xMPerformer.addEffect(xmEffect);
                }
            });
        }
    }

    /**
     * Each video object's time layout duration grows by 1200 × timescale (2400 for timescale 2),
     * and the same mapper is attached to every video object and to the music. Calling it again
     * extends the durations again.
     */
    public void useGuiChuEffect(final int guichuEffectStartTime, final XMTimeMapper xmTimeMapper, final int timescale) {
        if (xmTimeMapper != null && mVideoObjects != null && !mVideoObjects.isEmpty()) {
            AppLogger.debug(TAG, "attach effect:  mVideoObject.setTimeMapper(xmTimeMapper)");
            queueTask(new XlpsMediaTask() {
                @Override
                public void execute() {
                    XMVideoObject firstVideoObject;
                    for (int i = 0, len = mVideoObjects.size(); i < len; ++i) {
                        firstVideoObject = mVideoObjects.get(i);
                        XMTimeLayout xmTimeLayout = firstVideoObject.getTimeLayout();
                        if (xmTimeLayout != null) {
                            xmTimeLayout.duration += (1200 * timescale);
                            firstVideoObject.setTimeLayout(xmTimeLayout);
                        }
                        firstVideoObject.setTimeMapper(xmTimeMapper);
                    }
                    setAudioObjectTimeMapper(mMusicObjects, xmTimeMapper, guichuEffectStartTime, timescale);
                }
            });
        }
    }

    /**
     * Picks the audio segment containing the start time by dividing it by the first segment's
     * duration and clamping to the last index. Example: start 25000 with 10000-long segments gives
     * index 2, or min(2, 1) = 1 with only two segments. A first segment with duration 0 makes the
     * division throw ArithmeticException.
     */
    private void setAudioObjectTimeMapper(List<XMAudioObject> xmAudioObjects, XMTimeMapper xmTimeMapper, int guichuEffectStartTime, int timescale) {
        if (xmAudioObjects != null && !xmAudioObjects.isEmpty()) {
            XMAudioObject targetXmAudioObject = xmAudioObjects.get(0);
            AppLogger.debug(TAG, "useGuiChuEffect i = 0 targetXmAudioObject "
                    + "targetXmMusicTimeLayout.fileStartTime=" + targetXmAudioObject.getTimeLayout().fileStartTime
                    + ",targetXmMusicTimeLayout.startTime=" + targetXmAudioObject.getTimeLayout().startTime
                    + ",targetXmMusicTimeLayout.duration=" + targetXmAudioObject.getTimeLayout().duration);
            int index = 0;
            if (xmAudioObjects.size() > 1) {
                index = guichuEffectStartTime / targetXmAudioObject.getDuration();
                index = Math.min(index, xmAudioObjects.size() - 1);
                targetXmAudioObject = xmAudioObjects.get(index);

                AppLogger.debug(TAG, "useGuiChuEffect index =" + index);
            }

            // The chosen segment gets longer by 1200 × timescale and receives the mapper. Segments
            // before it are untouched.
            XMTimeLayout targetXmMusicTimeLayout = targetXmAudioObject.getTimeLayout();
            if (targetXmMusicTimeLayout != null) {
                targetXmMusicTimeLayout.duration += (1200 * timescale);
                targetXmAudioObject.setTimeLayout(targetXmMusicTimeLayout);
                targetXmAudioObject.setTimeMapper(xmTimeMapper);
                AppLogger.debug(TAG, "useGuiChuEffect" +
                        " targetXmMusicTimeLayout.fileStartTime=" + targetXmMusicTimeLayout.fileStartTime +
                        ",targetXmMusicTimeLayout.startTime=" + targetXmMusicTimeLayout.startTime +
                        ",targetXmMusicTimeLayout.duration=" + targetXmMusicTimeLayout.duration);


                // Every later segment's startTime moves by the same 1200 × timescale, so it starts
                // after the lengthened segment instead of overlapping it.
                for (int i = index + 1; i < xmAudioObjects.size(); i++) {
                    XMAudioObject otherXmAudioObject;
                    AppLogger.debug(TAG, "useGuiChuEffect i=" + i);
                    otherXmAudioObject = xmAudioObjects.get(i);
                    XMTimeLayout xmTimeLayout = otherXmAudioObject.getTimeLayout();
                    if (xmTimeLayout != null) {
                        xmTimeLayout.startTime += (1200 * timescale);
                        otherXmAudioObject.setTimeLayout(xmTimeLayout);
                        AppLogger.debug(TAG, "useGuiChuEffect i=" + i
                                + "xmTimeLayout.fileStartTime=" + xmTimeLayout.fileStartTime + ",xmTimeLayout.startTime=" + xmTimeLayout.startTime
                                + ",xmTimeLayout.duration=" + xmTimeLayout.duration);
                    }
                }

            }
        }
    }
}
