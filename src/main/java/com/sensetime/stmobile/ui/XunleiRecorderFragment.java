/*
 * Runs the camera recording screen. The user records clips by holding the record control or by
 * starting a countdown. Recorder callbacks reach the UI thread through mHandler or runOnUiThread,
 * and they drive the progress bar, the auto-complete at the length limit and the jump to the
 * preview screen. Each pause adds that clip's filter, speed, audio position and action to
 * mCurrentShotDraft, and deleting a clip removes those entries again. In split-screen mode,
 * recording has two stages: the first-stage clips are composed into one video, which plays in half
 * the screen while the second stage records in the other half. Drafts are saved on a worker thread
 * when a press-to-record take is paused, when a clip is deleted and in onPause.
 */
package com.sensetime.stmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.EffectPreferences;
import com.common.XunleiRecorderStateHelper;
import com.common.countdown.XunleiCountDownHelper;
import com.common.handler.SafeHandler;
import com.common.loading.NumberProgressBar;
import com.common.log.AppLogger;
import com.common.player.VideoPlayer;
import com.common.voicepermission.DeviceInfoUtil;
import com.common.voicepermission.RecordAudioPermissionDetect;
import com.common.widget.CircleImageView;
import com.common.widget.CustomRecordCtrlListener;
import com.common.widget.CustomRecordCtrlView;
import com.common.widget.RoundImageView;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.sensetime.stmobile.common.XunleiVideoRecorderHelper;
import com.sensetime.stmobile.display.XlpsCameraFilterManager;
import com.sensetime.stmobile.display.XunleiCameraDisplay;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.recoder.XunleiRecorderListener;
import com.sensetime.stmobile.recoder.recoder.SpeedMode;
import com.sensetime.stmobile.recoder.recoder.XlpsRecorderStopListener;
import com.sensetime.stmobile.recoder.recoder.XunleiRecorderManager;
import com.sensetime.stmobile.utils.DraftUtil;
import com.sensetime.stmobile.utils.STLicenseUtils;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XlpsUIManager;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.XlpsDraftActivity;
import com.cyvolio.shortvideolib.activity.music.XunLeiBaseMusicFragment;
import com.cyvolio.shortvideolib.activity.music.data.MusicClipInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.preview.XlpsPreviewItem;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsComposeManager;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsVideoPreviewActivity;
import com.cyvolio.shortvideolib.activity.xlmedia.audio.XlpsAudioPlayer;
import com.cyvolio.shortvideolib.activity.xlmedia.audio.XlpsAudioPlayerCallback;
import com.cyvolio.shortvideolib.activity.xlmedia.audio.XlpsAudioplayerBJ;
import com.cyvolio.shortvideolib.api.music.clip.mp3.Mp3Helper;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;
import com.cyvolio.shortvideolib.hubble.data.RecordPageReport;
import com.cyvolio.shortvideolib.hubble.data.ShootButtonClick;
import com.cyvolio.shortvideolib.hubble.data.ShootVideoStatus;
import com.cyvolio.shortvideolib.hubble.data.ShootVideoSwitchClick;
import com.cyvolio.shortvideolib.hubble.data.XlpsDiyReport;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.upload.VideoGroup;
import com.cyvolio.shortvideolib.upload.VideoItemManager;
import com.cyvolio.shortvideolib.upload.XlpsEditData;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.MediaUtils;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.utils.XlpsZipCompressor;
import com.cyvolio.shortvideolib.view.XlpsCameraFilterViewPager;
import com.cyvolio.shortvideolib.view.XlpsTextviewPager;
import com.cyvolio.shortvideolib.view.dialog.XlpsPopWindowUtil;
import com.cyvolio.shortvideolib.view.music.XlpsMusicClipView;
import com.cyvolio.xlmediasdk.media.xmformater.MediaFormater;
import com.cyvolio.xlmediasdk.media.xmformater.XMPicFormater;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host activity is cast to XunleiStickerActivity in many places, so this fragment only works
 * inside that activity. The fragment also registers itself as the countdown, audio-permission,
 * filter-change, recorder-stop and back-press listener.
 */
public class XunleiRecorderFragment extends Fragment
        implements View.OnClickListener,
        XunleiCountDownHelper.OnCountDownListener,
        RecordAudioPermissionDetect.OnPermitRecordListener,
        XlpsCameraFilterManager.FilterChangeListener,
        XlpsRecorderStopListener,
        BackPressedListener {

    /**
     * 主线程消息
     */
    private static final int MSG_HIDE_ACTION_TIP = 20001;
    /**
     * Every what-code here is handled in mHandler.handleMessage. MSG_RECORDER_PROGRESS carries the
     * recorder timestamp in arg1. MSG_VIDEO_LAST_FRAME and MSG_FACE_ATT_CHANGE carry a String in
     * obj.
     */
    private static final int MSG_FACE_ATT_CHANGE = 20002;
    private static final int MSG_VIDEO_LAST_FRAME = 20003;
    private static final int MSG_MUSIC_ONSTOP = 20004;
    private static final int MSG_SAVE_DRAFT_FAIL = 20005;
    private static final int MSG_RECORDER_PROGRESS = 20007;
    private static final int MSG_AUDIO_PERMISSION = 20008;

    private static final int PLAY_DELAY_TIME = 5;

    /**
     * 录制状态
     */
    private static final int UNSTART_RECORD = 0;// 还未开始录制
    private static final int RECORD_COMPLETED = 1;// 录制完成
    private static final int RECORDING = 2;// 正在录制
    private static final int RECORD_PAUSE = 3;// 录制暂停

    /**
     * Request code for the music category picker opened from the music icon; onActivityResult
     * reads the "music_info" extra for it.
     */
    public static final int REQUESST_CODE_CATEGORY = 40000;
    /**
     * Request code passed to the preview screen by directToEditActivity; its result can carry
     * "music_info" and "music_clip_info" extras, which replace the music or clip settings here.
     */
    public static final int REQUEST_CODE_VIDEO_PUBLISH = 101;

    private View mRippleView;
    private View mCtrlForground;

    /**
     * Request code for the DIY screen; a RESULT_OK answer makes useDiyAction build and select the
     * DIY sticker.
     */
    private static final int REQUEST_CODE_DIY = 2342;

    private TextView mMusicClipIcon;

    /**
     * record speed ctrl layout
     */
    private View mSpeedCtrly;
    private TextView mSlowBtn;
    private TextView mNormalBtn;
    private TextView mFastBtn;
    private TextView mVerySlowBtn;
    private TextView mVeryFastBtn;
    private TextView mCurrentSelectedSpeed;
    /**
     * Speed index shared by the buttons, selectSpeedMode and the draft: 0 normal, 1 very slow, 2
     * slow, 3 fast, 4 very fast, matching the switch in initSpeedCtrlBtn.
     */
    private int mSpeedMode;

    /**
     * Set by playAudio once music starts for the current take and cleared by pauseAudio and
     * stopAudio, so repeated onWillWrite callbacks do not restart the music mid-take.
     */
    boolean isAudioStart;

    private View mToply;
    private View mBottomly;
    private View mRightCtrlly;


    private View mSwitchCamera;
    private ImageView mBeauty;
    private ImageView mFlashLight;
    private TextView mCountSwitchBtn;
    private FrameLayout mCountDownLy;
    private TextView mCountDownTip;
    private View mCloseBtn;
    private ImageView mDeletePartBtn;
    private ImageView mRecordCompleteBtn;
    private CustomRecordCtrlView mCtrlView;
    private XunleiStickerView mXunleiStickerView;
    private XunleiCountDownHelper mCountDownHelper;
    private NumberProgressBar mProgressBar;

    /**
     * A long press that arrives less than this many milliseconds after mRecordStartTime is
     * ignored, so a quick release and re-press cannot start a second take at once.
     */
    private long minGap = 1000;

    private TextView mActionTipTv;
    private TextView mRawAudioTip;


    /**
     * Time of the last start or resume, in System.currentTimeMillis units; used by the minGap
     * check and by switchCamera's 500 ms guard.
     */
    private long mRecordStartTime = 0;

    /**
     * Recorded length in milliseconds of the current stage, updated from progress callbacks,
     * deletes and draft restore; compared against 3000 for the complete button and against
     * mRecordMaxTime for the limit.
     */
    private long mRecordTime;
    /**
     * Length limit for the current stage. In the second split-screen stage it becomes the first
     * stage's length, so both halves end up the same length.
     */
    private long mRecordMaxTime = SdkConfig.VIDEO_MAX_DURATION;

    private XlpsMusicClipView mMusicClipView;
    private FrameLayout mMusicClipLy;
    private RelativeLayout root;

    private TextView mActionIv;
    private View mActionRedPoint;
    private VideoPlayer mPlayer;
    private ImageView mPlayerCoverIv;
    private View mNoFaceTip;
    private XlpsTextviewPager mFilterNames;
    private View mFilterContainer;
    private XlpsCameraFilterViewPager mFilterViewPager;
    private View mLinLocalView;
    private RoundImageView mLocalVideoThumb;
    private XlpsAudioPlayer mAudioPlayer;
    private MusicInfo mMusicInfo;
    /**
     * Path of the clipped music file; refreshed from MusicConfigHelper whenever the clip panel
     * opens and copied into MusicClipInfo by getMusicClipInfo.
     */
    private String mClipPath;
    boolean mShouldAudioPlay;

    /**
     * While true, the music player's stop callback posts MSG_MUSIC_ONSTOP, which plays the track
     * again from mMusicClipStartTime. Cleared in onDestroy and after a failed start so music does
     * not loop on its own.
     */
    private boolean mShouldPlayOnStop = true;

    private View mRootView;
    /**
     * Gates the recorder's onComplete jump to the editor; deleteAndFinish and onDestroy clear it
     * so finishing the screen does not start a compose.
     */
    private boolean needJump = true;
    private RecordPageReport mReport = new RecordPageReport();

    private int mRecordState = UNSTART_RECORD;
    /**
     * Kept in step by isPermit. When it is false at normal speed (mode 0), start, resume and
     * countdown are refused with a permission toast, since only normal speed records microphone
     * audio here.
     */
    private boolean mIsAudioPermit = true;
    private RecordAudioPermissionDetect mRecordAudioPermissionDetect;
    private AudioManager mAudioManager;
    /**
     * Set by setVideoDraft. The next playAudio then starts music at the draft's last stored audio
     * position rather than at zero, and clears the flag.
     */
    private boolean mEnterWithDraft = false;
    /**
     * Working draft for this session. When editing, it is a copy of mShotDraft, so per-clip
     * changes stay off the original until a save writes the copy.
     */
    private ShotDraft mCurrentShotDraft = new ShotDraft();
    /**
     * Set by deletePartVideo when music exists. It makes the next playAudio seek to the last
     * remaining stored audio position, so the music lines up with the end of the kept clips.
     */
    private boolean mDeleteHappened;
    private boolean mHadClipMusic = false;
    /**
     * Start offset in milliseconds inside the music track used for clipping, looping and resuming;
     * reset to 0 when new music is picked.
     */
    private long mMusicClipStartTime = 0;
    /**
     * Set only by the clip panel's onClipStart. The next playAudio starts at mMusicClipStartTime
     * once and then clears it.
     */
    private boolean mClipSelected = false;
    /**
     * Set whenever setMusicFilePath installs a player, so the next playAudio starts the new track
     * at zero instead of resuming.
     */
    private boolean mHasChangeMusic = false;
    /**
     * The draft this screen was opened with, or null for a new recording. Its clip files are never
     * deleted here, and isEditShotDraft is simply a null check on it.
     */
    private ShotDraft mShotDraft;
    /**
     * Cleared before jumping to the preview screen and set again in onResume. onPause only
     * auto-saves while it is true.
     */
    protected boolean mSaveVideoToDraft = true;
    private String mTopic;
    /**
     * Set by manualSaveAndFinish; composeCurrentShotDraft then stores draft type 2 instead of 1.
     */
    protected boolean mIsManSave = false;
    private XlpsActionItem mXlpsActionItem;
    private CircleImageView mMusicIv;
    private boolean mIsFrameTipOpen = false;
    /**
     * Last-frame bitmaps keyed by clip path, filled by loadLastFrameFor and trimmed by
     * deletePartVideo, so a deleted clip's frame is never shown again.
     */
    private Map<String, Bitmap> mVideoFrames = new HashMap<>();
    private ImageView mFrameTipSwitch;
    private ImageView mVideoLastFrameTip;

    /**
     * True while a compose runs. It blocks back navigation and a second compose, and is cleared in
     * onResume or when a compose fails.
     */
    private boolean mIsVideoComposing = false;
    /**
     * Lets checkShotDraft restore the draft's filter once per fragment, even though onResume runs
     * many times.
     */
    private boolean mNeedCheckShotDraftFilter = true;
    /**
     * Set only when a press actually starts or resumes a take, or when a countdown finishes.
     * onLongPressOver ignores releases that did not start recording.
     */
    private boolean mCanRecordPause = false;
    /**
     * Time of the last camera switch, used to ignore switches closer than 500 ms apart.
     */
    private long mSwitchCameraTime;
    /**
     * 录屏需要的参数
     */
    private View mStickerMask;
    private View mSeperateScreenBtn;
    private FrameLayout mVideoPlayerLy;
    /**
     * Playback position to reopen the first-stage video at. It is saved in onPause, set to the
     * second-stage length when a draft is restored, and set to 0 after the first compose.
     */
    private int mLastMediaPlayerPos = 0;
    private boolean mNeedInitDraftOnResume; //是否需要在onResume中初始化草稿箱
    /**
     * Set right after the first-stage compose. setPlayerCoverView and addPlayerCover act only
     * while it is true, and addPlayerCover clears it.
     */
    private boolean mShouldShowFirstFrame = false;
    private SurfaceView mSurfaceView;
    private SurfaceHolder.Callback mVideoPlayerCallback;
    /**
     * Recorder callbacks. onWillWrite, onProgress, onAutoDeleteVideo and most onError branches
     * reach the views only through runOnUiThread or mHandler.
     */
    private XunleiRecorderListener mRecorderListener = new XunleiRecorderListener() {
        @Override
        public void onWillWrite() {
            // Music starts when the recorder is about to write its first frame, so the track and
            // the video begin together. playAudio's guards keep later calls from restarting it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playAudio();
                }
            });
        }

        @Override
        public void onDidWrite() {

        }

        @Override
        public void onProgress(long timestamp, LinkedHashMap<String, Long> pathMap) {
            DebugLog.i("alex.log.progress", "  timestamp: " + timestamp);
            // The long timestamp is narrowed to int for arg1, and handleOnprogress widens it again
            // on the UI thread.
            Message message = mHandler.obtainMessage(MSG_RECORDER_PROGRESS);
            message.arg1 = (int) timestamp;
            mHandler.sendMessage(message);
        }

        @Override
        public void onWillStop() {

        }

        @Override
        public void onDidStop() {

        }

        @Override
        public void onError(int code) {
            // Code -3 posts the audio-permission toast and pauses the take without the button
            // animation.
            if (code == -3) {
                DebugLog.i("alex.log.audio", " onError =======  ");
                mHandler.sendEmptyMessage(MSG_AUDIO_PERMISSION);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pauseRecorder(false);
                    }
                });
            }
            // These codes only pause the take on the UI thread; no message is shown.
            if (code == 20003
                    || code == 1002
                    || code == 1003
                    || code == 1004) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pauseRecorder(false);
                    }
                });
            }

            // Code 1001 shows a toast and pauses the take.
            if (code == 1001) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "初始化错误！");
                        pauseRecorder(false );
                    }
                });
            }

            // Code 1000 calls onPauseRecorder, which restores only the paused UI and leaves the
            // recorder and draft alone. It then redraws the progress gaps from the clips that
            // remain.
            if (code == 1000) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        onPauseRecorder(false);
                        mProgressBar.setGaps(mXunleiStickerView.getVideos(), getVideoDuration());
                        ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "出错啦！");
                    }
                });
            } else if (code == 200001) {
                // Code 200001 pauses with animation directly on the callback's thread rather than
                // through runOnUiThread.
                pauseRecorder( true );
            }
        }

        @Override
        public void onAutoDeleteVideo() {
            // The recorder asks for its last clip to be dropped; deletePartVideo also rolls back
            // that clip's draft entries and file on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deletePartVideo();
                }
            });
        }

        @Override
        public void onComplete(List<String> paths) {
            // A finished recording composes and opens the editor only while needJump is still
            // true.
            if (needJump) {
                tryJumpToEdit(paths);
            }
        }
    };

    List<Long> audioDuration = new ArrayList<>();

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. All view updates from worker callbacks go through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_ACTION_TIP:
                    mActionTipTv.setVisibility(View.GONE);
                    break;
                case MSG_FACE_ATT_CHANGE:
                    String attribute = (String) msg.obj;
                    // A null attribute hides the no-face tip. "noFace" shows it only when a
                    // non-empty sticker is chosen and that sticker has a non-zero trigger action;
                    // any other value hides it.
                    if (attribute == null) {
                        mNoFaceTip.setVisibility(View.GONE);
                    } else if (mXlpsActionItem != null && !mXlpsActionItem.isEmpty() && "noFace".equals(attribute)) {
                        if (mXunleiStickerView.getStickerTriggerAction() != 0) {
                            mNoFaceTip.setVisibility(View.VISIBLE);
                        } else {
                            mNoFaceTip.setVisibility(View.GONE);
                        }
                    } else {
                        mNoFaceTip.setVisibility(View.GONE);
                    }
                    break;
                case MSG_VIDEO_LAST_FRAME:
                    // Only drawn while the frame tip is open. The bitmap is applied only when the
                    // message's path is still the current clip, so a late load for another clip
                    // does not replace the overlay.
                    if (isFrameTipOpen()) {
                        mVideoLastFrameTip.setVisibility(View.VISIBLE);

                        String path = (String) msg.obj;
                        if (path.equals(mXunleiStickerView.getCurrentPath())) {
                            Bitmap frame = mVideoFrames.get(path);
                            BitmapDrawable newDrawable = new BitmapDrawable(getContext().getResources(), frame);
                            DebugLog.i("alex.log.bitmap", "  width: " + newDrawable.getIntrinsicWidth() + "  height: " + newDrawable.getIntrinsicHeight());
                            mVideoLastFrameTip.setBackground(newDrawable);
                        }
                    }
                    break;
                // 接收音乐播放完成后的消息
                case MSG_MUSIC_ONSTOP:
                    // The music track finished, so it plays again from the clip start, which loops
                    // it under long recordings.
                    mAudioPlayer.play(mMusicClipStartTime);
                    break;

                case MSG_SAVE_DRAFT_FAIL:
                    ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "保存草稿箱失败，请重试");
                    break;
                case MSG_RECORDER_PROGRESS:
                    handleOnprogress(msg.arg1);
                    break;
                case MSG_AUDIO_PERMISSION:
                    ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "请开启录音权限");
                default:
                    break;
            }


        }
    };

    /**
     * Adds the first-frame cover over the player once after a first-stage compose. The flag stops
     * later surface rebuilds from adding it again, since initVideoPlayerSurfaceView removes the
     * old cover first.
     */
    private void addPlayerCover() {
        if (mShouldShowFirstFrame) {
            if (mPlayerCoverIv != null) {
                mVideoPlayerLy.addView(mPlayerCoverIv);
            }
            mShouldShowFirstFrame = false;
        }

    }

    /**
     * Saves the working draft on a CustomThreadPool worker with no callback. It refreshes the clip
     * list from the sticker view, does nothing when there are no clips, and saves as draft type 1.
     */
    private void autoSaveDraft() {
        DebugLog.i("alex.log.backDraft", " autoSave -----  ");
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                mCurrentShotDraft.setVideos(mXunleiStickerView.getVideos());
                if (mCurrentShotDraft.mVideos == null || mCurrentShotDraft.mVideos.size() <= 0) {
                    return;
                }

                composeCurrentShotDraft(1);
                if (mCurrentShotDraft.mVideos.size() > 0) {
                    DraftUtil.saveShotDraft(mCurrentShotDraft, null);
                }
            }
        });
    }

    /**
     * Leaves a chosen split-screen layout when no clip has been recorded: hides the mask and split
     * button, resets the live view's half state and restores the speed bar.
     */
    private void backToNormal() {
        mStickerMask.setVisibility(View.GONE);
        mCurrentShotDraft.mScreenMode = ShotDraft.SCREEN_MODE_NONE;
        mSeperateScreenBtn.setVisibility(View.GONE);
        mXunleiStickerView.setSecondHalfState(0);
        mSpeedCtrly.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the DIY screen only for an item that is both empty and marked DIY; any other item, or
     * null, is ignored.
     */
    private void checkIsDiyClick(XlpsActionItem actionItem) {
        if (actionItem == null || !actionItem.isEmpty() || !actionItem.isDiy()) {
            return;
        }
        gotoDiyActivity();
    }

    /**
     * Restores the draft's filter once. After 15 ms it takes the last filter id in the draft's
     * filter list, looks up its index, and makes that the current filter.
     */
    private void checkShotDraft() {
        if (mShotDraft != null && mNeedCheckShotDraftFilter) {
            mNeedCheckShotDraftFilter = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> currentFilterItems = mShotDraft.getCameraFilter();
                    if (currentFilterItems != null && currentFilterItems.size() > 0) {
                        String currentFilterItem = currentFilterItems.get(currentFilterItems.size() - 1);
                        int currentIndex = XlpsCameraFilterManager.getInstance().getFilterIndexById(currentFilterItem);
                        XlpsCameraFilterManager.getInstance().setCurrentFilterIndex(currentIndex);
                    }
                }
            }, 15);
        }
    }

    /**
     * Copies fragment state into mCurrentShotDraft: music, clip info, topic and the current clips.
     * type is 1 for saves and 2 before opening the preview; draft type is 2 for a manual save and
     * 1 otherwise.
     */
    private void composeCurrentShotDraft( int type ) {
        mCurrentShotDraft.mMusicInfo = mMusicInfo;
        mCurrentShotDraft.mTopic = mTopic;
        mCurrentShotDraft.mMusicInfo = mMusicInfo;
        mCurrentShotDraft.mMusicClipInfo = getMusicClipInfo();
        mCurrentShotDraft.setVideos(mXunleiStickerView.getVideos());
        mCurrentShotDraft.mIsLocalVideo = false;
        mCurrentShotDraft.mDraftType = mIsManSave ? 2 : 1;
        mCurrentShotDraft.mType = type;
    }

    /**
     * Stitches the first-stage clips into one video, reusing mFirstComposedVideo's path when one
     * exists. On success, onFirstVideoComposed switches to the second stage on the UI thread.
     */
    private void composeFirstVideoForScreen() {
        showLoadingView(true);

        String firstComposePath = getFirstComposePath();
        // Set before the compose starts so processBack ignores the back key until completion,
        // failure or the next onResume clears it.
        mIsVideoComposing = true;
        XlpsMultiVideoComposeHelper.compose(mXunleiStickerView.getVideoPaths(), firstComposePath, new XlpsMultiVideoComposeHelper.ComposeListener() {
            @Override
            public void onComplete(final String resultPath) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingView(false);
                        onFirstVideoComposed(resultPath);
                        mIsVideoComposing = false;
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
                AppLogger.debug("doNewCompose screen", "present =" + percent);
                // Each progress tick pauses the music so nothing plays while the loading view is
                // up.
                pauseAudio();
            }

            @Override
            public void onError() {
                onComposeFailed();
            }

        });
    }

    /**
     * A failed compose ends the wait on the UI thread: the loading view goes and back works again.
     */
    private void onComposeFailed() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingView(false);
                mIsVideoComposing = false;
            }
        });
    }

    /**
     * Stitches the second-stage clips into mSecondComposedVideo, reusing that path when set, then
     * opens the preview with the result. The screen progress gets 20 percent of the compose
     * percent.
     */
    private void composeSecondVideoForScreen() {
        showLoadingView(true);

        String secondComposeTempPath = XunleiVideoRecorderHelper.getSecondComposeTempPath();
        String path2;
        if (TextUtils.isEmpty(mCurrentShotDraft.mSecondComposedVideo)) {
            path2 = secondComposeTempPath;
        } else {
            path2 = mCurrentShotDraft.mSecondComposedVideo;
        }
        AppLogger.info("xlps_screen", "start compose second video time=" + System.currentTimeMillis());
        XlpsMultiVideoComposeHelper.compose(mXunleiStickerView.getVideoPaths(), path2, new XlpsMultiVideoComposeHelper.ComposeListener() {
            @Override
            public void onComplete(final String resultPath) {
                AppLogger.info("xlps_screen", "stop compose second video time=" + System.currentTimeMillis());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentShotDraft.mSecondComposedVideo = resultPath;
                        showLoadingView(false);
                        directToEditActivity();
                        mIsVideoComposing = false;
                        AppLogger.info("xlps_screen1", "second compose path=" + resultPath);
                    }
                });
            }

            @Override
            public void onProgress(int percent) {
                AppLogger.info("doNewCompose screen", "present =" + percent);
                // Maps compose progress into the first fifth of the screen progress: 50 percent
                // becomes 10 and 100 percent becomes 20.
                updateScreenProgress( (int) (percent * 0.2));
            }

            @Override
            public void onError() {
                onComposeFailed();
            }

        });
    }

    /**
     * Builds the split-screen video on a worker thread from the first-stage video and
     * secondComposePath into the draft's compose path. LR mode passes horizontal=true. Progress
     * fills 20 to 100 percent, and finishing re-enables the complete button and opens the preview.
     */
    private void composeSplitScreenVideo(String secondComposePath) {
        final String secondVideoPath = secondComposePath;
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                String composePath = XunleiVideoRecorderHelper.getComposeTempPath();
                if (TextUtils.isEmpty(mCurrentShotDraft.mComposeVideoPath)) {
                    mCurrentShotDraft.mComposeVideoPath = composePath;
                } else {
                    composePath = mCurrentShotDraft.mComposeVideoPath;
                }

                AppLogger.info("xlps_screen", "compose path=" + composePath);
                boolean horizontal = false;
                MediaFormater.Listener listener = new MediaFormater.Listener() {
                    @Override
                    public void onPreparing() {

                    }

                    @Override
                    public void onFinish() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideScreenProgressView();
                                mRecordCompleteBtn.setEnabled(true);
                                AppLogger.info("xlps_record", "goto edit page in splitscreen compose");
                                directToEditActivity();
                            }

                        });
                    }

                    @Override
                    public void onProgressUpdated(int percent) {
                        // The second 80 percent of the bar: a split-compose percent of 50 shows as
                        // 20 + 40 = 60.
                        updateScreenProgress((int) (20 + percent * 0.8));
                    }

                    @Override
                    public void onCancel() {

                    }
                };

                if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_LR) {
                    horizontal = true;
                }
                String videoPath = mCurrentShotDraft.mFirstComposedVideo;
                // With a single first-stage clip, that clip's own file (the lone key of mVideos)
                // is used in place of the composed first video.
                if (mCurrentShotDraft.mVideos.size() == 1) {
                    videoPath = mCurrentShotDraft.mVideos.keySet().iterator().next();
                }
                try {
                    XlpsComposeManager.getInstance().splitScreenCompose(videoPath, secondVideoPath, composePath, horizontal, listener);
                } catch (Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingView(false);
                            ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "出错啦！");
                            deletePartVideo();
                        }
                    });
                }

            }

        });

    }

    /**
     * Opens the preview screen for result with the draft as type 2 and the music, clip and topic
     * as edit data. It turns off the auto-save on pause first, so leaving for the preview does not
     * save a draft, and resets the flash icon.
     */
    private void directToEditActivity() {
        showLoadingView(false);
        setSaveVideoToDraft(false);
        composeCurrentShotDraft(2);


        XlpsPreviewItem previewItem = new XlpsPreviewItem();
        previewItem.mFrom = "recorder";
        previewItem.mPreviewShotDraft = mCurrentShotDraft;
        previewItem.mXlpsEditData = getEditData();
        previewItem.mRequestCode = REQUEST_CODE_VIDEO_PUBLISH;
        XlpsVideoPreviewActivity.startActivityForResult(this, previewItem);
        setDeActivatedFlight();
    }

    /**
     * Normal-mode finish: shows the loading view through the handler and composes mergePaths into
     * the draft's compose path, which is allocated once and reused. On success it cuts the music,
     * clears title and topic and opens the preview; on failure onComposeFailed runs.
     */
    private void doNewCompose(List<String> mergePaths) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingView(true);
            }

        });
        if (TextUtils.isEmpty(mCurrentShotDraft.mComposeVideoPath)) {
            mCurrentShotDraft.mComposeVideoPath = XunleiVideoRecorderHelper.getComposeTempPath();
        }
        XlpsMultiVideoComposeHelper.compose(mergePaths, mCurrentShotDraft.mComposeVideoPath, new XlpsMultiVideoComposeHelper.ComposeListener() {
            @Override
            public void onComplete(final String resultPath) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentShotDraft.mMusicClipInfo != null) {
                            mClipPath = mCurrentShotDraft.mMusicClipInfo.getClipPath();
                            long clipStartTime = mCurrentShotDraft.mMusicClipInfo.getClipStartTime();
                            if (mMusicInfo != null) {
                                // The music is cut from the clip start for one full maximum
                                // length: with a clip start of 12000 ms the clip spans 12000 to
                                // 12000 + VIDEO_MAX_DURATION ms of the source file.
                                Mp3Helper.clip(mMusicInfo.localPath, MusicConfigHelper.getClipMusicPath(), (int) clipStartTime, (int) clipStartTime + SdkConfig.VIDEO_MAX_DURATION);
                            }
                        }
                        mCurrentShotDraft.mTitle = "";
                        mCurrentShotDraft.mTopic = "";
                        mCurrentShotDraft.mComposeVideoPath = resultPath;
                        AppLogger.info("xlps_record", "goto edit page in donewcompose");
                        directToEditActivity();
                    }

                });
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onError() {
                onComposeFailed();
            }

        });
    }

    /**
     * true locks the record control and countdown once the limit is reached. deletePartVideo
     * passes false, so the controls work again after a clip is removed.
     */
    private void enterAutoComplete(boolean auto) {
        if (auto) {
            mCtrlView.setEnabled(false);
            mCountSwitchBtn.setEnabled(false);
        } else {
            mCtrlView.setEnabled(true);
            mCountSwitchBtn.setEnabled(true);
        }
    }

    /**
     * Refuses to start when FileUtil.hasRemainSize(100) fails. It hides every control so nothing
     * can be tapped during the countdown, and the helper later calls onCountDownOver.
     */
    private void enterCountDown() {
        if (!FileUtil.hasRemainSize(100)) {
            ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "存储空间不足");
            return;
        }
        mToply.setVisibility(View.INVISIBLE);
        mSpeedCtrly.setVisibility(View.INVISIBLE);
        mRightCtrlly.setVisibility(View.INVISIBLE);
        mBottomly.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mRecordCompleteBtn.setVisibility(View.INVISIBLE);
        mLinLocalView.setVisibility(View.GONE);
        mFrameTipSwitch.setVisibility(View.GONE);
        mVideoLastFrameTip.setVisibility(View.INVISIBLE);
        mXunleiStickerView.hideFocusTip();
        mCountDownHelper.startCount();
    }

    /**
     * Looks up views in the inflated root, so it only works from onCreateView onward.
     */
    private View findViewById(int viewId) {
        return mRootView.findViewById(viewId);
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }



    }

    /**
     * Puts the last-frame overlay back at full screen size at the origin, closes the frame tip and
     * shows its switch in the off state; used when leaving the second stage.
     */
    private void frameTipBackToFirst() {
        mVideoLastFrameTip.setX(0);
        mVideoLastFrameTip.setY(0);

        ViewGroup.LayoutParams layoutParams = mVideoLastFrameTip.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight();
        layoutParams.width = ScreenUtils.getScreenWidth();
        mVideoLastFrameTip.setLayoutParams(layoutParams);

        mFrameTipSwitch.setVisibility(View.VISIBLE);
        mFrameTipSwitch.setActivated(false);
        setFrameTipOpen(false);
        mVideoLastFrameTip.setVisibility(View.GONE);
    }

    /**
     * Music speed for a recording speed mode. Slow modes speed the music up (1 gives 3.0, 2 gives
     * 2.0) and fast modes slow it down (3 gives 0.5, 4 gives 0.33); any other mode gives 1.0.
     */
    private float getAudioFactor(int mode) {
        float factor = 1.0f;
        switch (mode) {
            case 1:
                factor = 3.0f;
                break;
            case 2:
                factor = 2.0f;
                break;
            case 3:
                factor = 0.5f;
                break;
            case 4:
                factor = 0.33f;
                break;

            default:
                break;
        }
        return factor;
    }

    /**
     * The cover image takes exactly one half of the screen. In SCREEN_MODE_LR that is half width at
     * full height. In any other mode it is full width at half height.
     */
    private FrameLayout.LayoutParams getBitmapHalfScreenParams() {
        FrameLayout.LayoutParams halfParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // On a 1080 by 1920 screen, LR mode gives 540 by 1920 and the other modes give 1080 by
        // 960.
        if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_LR) {
            halfParams.width = ScreenUtils.getScreenWidth() / 2;
            halfParams.height = ScreenUtils.getScreenHeight();
        } else {
            halfParams.width = ScreenUtils.getScreenWidth();
            halfParams.height = ScreenUtils.getScreenHeight() / 2;
        }

        return halfParams;
    }

    /**
     * Sums the per-clip lengths in the map; a null map gives 0. For example, {a: 1500, b: 2500}
     * gives 4000.
     */
    private long getDuration(LinkedHashMap<String, Long> pathTimeMap) {
        long duration = 0;
        if (pathTimeMap != null) {
            Set<String> times = pathTimeMap.keySet();
            for (String down : times) {
                duration += pathTimeMap.get(down);
            }
        }
        return duration;
    }

    /**
     * Edit data handed to the preview: current clip info (or null), music and topic.
     */
    private XlpsEditData getEditData() {
        XlpsEditData editData = new XlpsEditData();
        editData.mMusicClipInfo = getMusicClipInfo();
        editData.mMusicInfo = mMusicInfo;
        editData.mTopic = mTopic;
        return editData;
    }

    /**
     * Reuses the draft's first composed path when set, so composing the first stage again
     * overwrites the same file instead of creating a new temp path.
     */
    private String getFirstComposePath() {
        String path1;
        String composedVideo1 = mCurrentShotDraft.mFirstComposedVideo;
        if (TextUtils.isEmpty(composedVideo1)) {
            path1 = XunleiVideoRecorderHelper.getFirstComposeTempPath();
        } else {
            path1 = composedVideo1;
        }

        return path1;
    }

    /**
     * The surface stays the size of the whole screen. In SCREEN_MODE_LR its right margin is minus
     * half the screen width, and in SCREEN_MODE_UD its bottom margin is minus half the screen
     * height. The player layout from intoLRScreen or intoUDScreen already takes only half the
     * screen.
     */
    private FrameLayout.LayoutParams getHalfScreenParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_LR) {
            // On a 1080-wide screen the right margin is -540, which pushes the full-width surface
            // so only its left half shows in the player layout.
            layoutParams.rightMargin = -ScreenUtils.getScreenWidth() / 2;
            layoutParams.width = ScreenUtils.getScreenWidth();
            layoutParams.height = ScreenUtils.getScreenHeight();
        } else {
            layoutParams.bottomMargin = -ScreenUtils.getScreenHeight() / 2;
            layoutParams.width = ScreenUtils.getScreenWidth();
            layoutParams.height = ScreenUtils.getScreenHeight();
        }
        return layoutParams;
    }

    /**
     * Returns clip info only when music has been clipped and MusicClipInfo.isValidCliped accepts
     * it; otherwise null, which the draft and preview read as unclipped.
     */
    private MusicClipInfo getMusicClipInfo() {
        MusicClipInfo result = null;
        if (mHadClipMusic) {
            MusicClipInfo clipInfo = new MusicClipInfo();
            clipInfo.setMusicInfo(mMusicInfo);
            clipInfo.setClipPath(mClipPath);
            clipInfo.setClipStartTime(mMusicClipStartTime);
            if (clipInfo.isValidCliped()) {
                result = clipInfo;
            }
        }
        return result;
    }

    private XunleiRecorderManager.State getRecorderState() {
        return mXunleiStickerView.getRecorderState();
    }

    private long getVideoDuration() {
        return mXunleiStickerView.getVideoDuration();
    }

    /**
     * Opens the DIY screen for REQUEST_CODE_DIY and reports the entry click; the result comes back
     * in onActivityResult.
     */
    private void gotoDiyActivity() {
        XlpsUIManager.gotoDIYActivityForResult(this, REQUEST_CODE_DIY);
        XlpsDiyReport.reportDiyEntraceClick();
        Log.i("xlps_diy", "goto diy activity");
    }

    /**
     * Handles recorder progress on the UI thread. Reaching mRecordMaxTime clamps the time, pauses,
     * locks the controls, draws the full bar and composes. Below it, the complete button shows and
     * becomes enabled after 3000 ms: for example, 2500 keeps it disabled and 3200 calls
     * trySetRecordComplteBtnEnable.
     */
    private void handleOnprogress(long time) {
        mRecordTime = time;
        DebugLog.i("alex.log.progress", " ====== record: " + mRecordTime + "   max:  " + mRecordMaxTime);
        if (mRecordTime >= mRecordMaxTime) {
            mRecordTime = mRecordMaxTime;
            pauseRecorder(false);
            enterAutoComplete(true);
            mVideoLastFrameTip.setVisibility(View.INVISIBLE);
            mProgressBar.setGaps(mXunleiStickerView.getVideos(), mRecordTime);
            tryJumpToEdit(mXunleiStickerView.getVideoPaths());

        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setGaps(mXunleiStickerView.getVideos(), time);
            mRecordCompleteBtn.setVisibility(View.VISIBLE);
            if (time > 3000) {
                trySetRecordComplteBtnEnable();
            } else {
                mRecordCompleteBtn.setEnabled(false);
            }
        }

    }

    /**
     * In the second stage, it checks the draft's first-stage clips. When editing, it checks the
     * original draft's clips, so it stays true even after every new clip is deleted. Otherwise it
     * checks the sticker view's clips.
     */
    private boolean hasVideo() {
        if (isScreenSecondStage()) {
            DebugLog.i("alex.log.screen", "  videos:  " + mCurrentShotDraft.mVideos);
            return mCurrentShotDraft.mVideos.size() > 0;
        }
        if (mShotDraft != null) {
            return mShotDraft.mVideos.size() > 0;
        }

        return mXunleiStickerView.getVideos().size() > 0;

    }

    private void hideScreenProgressView() {
        ((XunleiStickerActivity) getActivity()).hideScreenProgress();
    }

    private void hideSeperateScreenBtn() {
        mSeperateScreenBtn.setVisibility(View.GONE);
    }

    private void hubbleShootButtonClick(String name) {
        ShootButtonClick.hubbleShootButtonClick(name, mXunleiStickerView, mCountDownHelper);
    }

    /**
     * Finds the action-tip and no-face views and hides both until a sticker or face event shows
     * them.
     */
    private void initAction(View mRootView) {
        mActionTipTv = (TextView) mRootView.findViewById(R.id.xlps_tv_text_tips);
        mActionTipTv.setVisibility(View.GONE);
        mNoFaceTip = mRootView.findViewById(R.id.xlps_no_face_tip);
        mNoFaceTip.setVisibility(View.GONE);
    }

    private void initBottomBar() {
        mBottomly = mRootView.findViewById(R.id.bottom_ctrl_bar);
        mRippleView = mRootView.findViewById(R.id.recording_bg_anim);
        mCtrlForground = mRootView.findViewById(R.id.record_pause_forground_icon);
        mDeletePartBtn = (ImageView) mRootView.findViewById(R.id.iv_delete_last_part_video);
        mDeletePartBtn.setVisibility(View.INVISIBLE);
        mDeletePartBtn.setOnClickListener(this);
        mSpeedCtrly = mRootView.findViewById(R.id.speed_ctrl_layout);
        mCtrlView = (CustomRecordCtrlView) mRootView.findViewById(R.id.long_press_preview_control);
        // Press-to-record. onLongPress starts a stopped recorder or resumes a paused one, but only
        // after minGap since the last start; mCanRecordPause marks that this press owns the take.
        mCtrlView.setCtrlListener(new CustomRecordCtrlListener() {
            @Override
            public void onLongPress() {
                if (System.currentTimeMillis() - mRecordStartTime >= minGap) {
                    mCanRecordPause = true;
                    if (getRecorderState() == XunleiRecorderManager.State.STOP) {
                        startRecorder();
                    } else if (getRecorderState() == XunleiRecorderManager.State.PAUSE) {
                        resumeRecorder();
                    }
                    mFrameTipSwitch.setVisibility(View.GONE);
                    mVideoLastFrameTip.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLongPressOver() {
                // On release of a press that started recording, a running take is paused. If clips
                // exist, the frame switch shows and the guides appear, with the filter guide only
                // after the first clip; the auto-save below is requested only for that case.
                if (mCanRecordPause) {
                    mCanRecordPause = false;
                    DebugLog.i("alex.log.total", " " + String.valueOf(getRecorderState()));
                    boolean save = false;
                    if (getRecorderState() != XunleiRecorderManager.State.STOP && getRecorderState() != XunleiRecorderManager.State.PAUSE) {
                        if (mXunleiStickerView.getVideos().size() > 0) {
                            mFrameTipSwitch.setVisibility(View.VISIBLE);

                            tryShowFilterTipGuide(mXunleiStickerView.getVideos().size());
                            tryShowFrameTipGuide();
                        }
                        save = true;
                        hubbleShootVideoStatus("pause");
                    }
                    pauseRecorder(true);
                    // Saved only after pauseRecorder has added this clip's draft entries here, so
                    // the save's worker does not read the draft while they are being added.
                    if (save) {
                        autoSaveDraft();
                    }

                }
            }

            @Override
            public void onSingleTapUp() {

            }
        });
        mLinLocalView = mRootView.findViewById(R.id.lin_local);
        mLinLocalView.setOnClickListener(this);
        mLocalVideoThumb = (RoundImageView) mRootView.findViewById(R.id.img_local_thumb);
        mLocalVideoThumb.setRoundRadius(9F);
    }

    /**
     * Wires the countdown views to XunleiCountDownHelper with this fragment as its listener, so
     * onCountDownOver starts or resumes recording.
     */
    private void initCountDown() {
        mCountSwitchBtn = (TextView) mRootView.findViewById(R.id.xunlei_countdownSwitch);
        mCountDownLy = (FrameLayout) mRootView.findViewById(R.id.xunlei_countdown_parent_ly);
        mCountDownTip = (TextView) mRootView.findViewById(R.id.xunlei_countdownTips);
        mCountDownTip.getPaint().setFakeBoldText(true);

        mCountDownHelper = new XunleiCountDownHelper(mCountDownLy, mCountDownTip, getActivity(), this);
        mCountSwitchBtn.setOnClickListener(this);
    }

    /**
     * Called once from onResume after setVideoDraft. It restores a valid music clip's start time
     * and the topic, then rebuilds either the split-screen state or the normal clip list.
     */
    private void initDraftMessage() {
        if (mCurrentShotDraft != null) {
            if (mCurrentShotDraft.mMusicClipInfo != null && mCurrentShotDraft.mMusicClipInfo.isValidCliped()) {
                mHadClipMusic = true;
                mMusicClipStartTime = mCurrentShotDraft.mMusicClipInfo.getClipStartTime();
            }

            mTopic = mCurrentShotDraft.mTopic;

            /* 说明进来的是分屏草稿*/
            if (isSeperateScreenMode()) {
                initScreenDraft();
            } else {
                initNormalDraft();
            }

        }
    }

    /**
     * Sets up the paused UI for a restored draft with count milliseconds recorded. The complete
     * button is enabled above 3000 ms, and the countdown is disabled once count reaches
     * VIDEO_MAX_DURATION.
     */
    private void initDraftUI(long count) {
        if (getActivity() != null && mLinLocalView != null && mLinLocalView.getVisibility() != View.GONE) {
            mLinLocalView.setVisibility(View.GONE);
        }
        mRecordCompleteBtn.setVisibility(View.VISIBLE);
        if (count > 3000) {
            trySetRecordComplteBtnEnable();
            if (count >= SdkConfig.VIDEO_MAX_DURATION) {
                mCountSwitchBtn.setEnabled(false);
            }
        } else {
            mRecordCompleteBtn.setEnabled(false);
        }

        mToply.setVisibility(View.VISIBLE);
        mRightCtrlly.setVisibility(View.VISIBLE);
        mDeletePartBtn.setVisibility(View.VISIBLE);
        mMusicIv.setVisibility(View.INVISIBLE);
        mRawAudioTip.setVisibility(View.INVISIBLE);
        if (!((XunleiStickerActivity) getActivity()).isShowingPickFragment()) {
            tryShowSpeedCtrlly();
        }

        mCtrlView.setBackgroundResource(R.drawable.xlps_recorder_circle);
        mCtrlForground.setVisibility(View.VISIBLE);
        mMusicClipIcon.setVisibility(View.GONE);
        mFrameTipSwitch.setVisibility(View.VISIBLE);
        mSeperateScreenBtn.setVisibility(View.GONE);
    }

    /**
     * Fills the filter name pager and icon pager from the filter manager; onFilterChanged keeps
     * both scrolled to the current filter.
     */
    private void initFilterPager(View mRootView) {
        mFilterContainer = mRootView.findViewById(R.id.xlps_camera_preview_filter_container);
        mFilterContainer.setOnClickListener(this);
        mFilterNames = (XlpsTextviewPager) mRootView.findViewById(R.id.xlps_camera_preview_filter_tv);
        mFilterNames.setTexts(XlpsCameraFilterManager.getInstance().getCameraFilterNames());
        mFilterViewPager = (XlpsCameraFilterViewPager) findViewById(R.id.xlps_filter_pager);
        mFilterViewPager.setBitmapList(XlpsCameraFilterManager.getInstance().getFilterItemIcon());
    }

    /**
     * Loads the local-video thumbnail. The first item of the first group from VideoItemManager is
     * read on a worker thread, then Glide decodes a frame from that file on the main looper.
     * Nothing is posted when there are no items, so the thumbnail keeps its layout image.
     */
    private void initLocalVideo() {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {

                VideoItemManager itemManager = VideoItemManager.getInstance(getActivity());
                List<VideoItem> videoItems = null;
                List<VideoGroup> videoGroups = itemManager.getSortLocalVideo(getActivity());
                if (videoGroups != null && videoGroups.size() > 0) {
                    videoItems = videoGroups.get(0).itemList;
                }
                if (videoItems != null && videoItems.size() > 0) {
                    final List<VideoItem> finalVideoItems = videoItems;
                    new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalVideoItems != null && finalVideoItems.size() > 0) {
                                if (getActivity() != null && mLocalVideoThumb != null) {
                                    VideoBitmapDecoder transformation = new VideoBitmapDecoder(0);
                                    FileDescriptorBitmapDecoder encoder = new FileDescriptorBitmapDecoder(transformation,
                                            Glide.get((Context) getActivity()).getBitmapPool(),
                                            DecodeFormat.PREFER_ARGB_8888);
                                    Glide.with(getActivity()).load(finalVideoItems.get(0).getFileAbsolutePath())
                                            .asBitmap().videoDecoder(encoder)
                                            .placeholder(R.drawable.xlps_local_video_default).into(mLocalVideoThumb);
                                }
                            } else {
                                if (mLocalVideoThumb != null) {
                                    mLocalVideoThumb.setImageResource(R.drawable.xlps_local_video_default);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * onClipStart stores the chosen start, marks music as clipped and freshly selected, and closes
     * the panel. onClipFinish only updates the start time. The clip icon is hidden while there is
     * no music.
     */
    private void initMusicClip() {
        mMusicClipIcon = (TextView) findViewById(R.id.iv_edit);
        mMusicClipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClipMusic();
            }

        });
        mMusicClipView = (XlpsMusicClipView) findViewById(R.id.xlps_music_clip_view);
        mMusicClipView.setClipListener(new XlpsMusicClipView.XlpsMusicClipListener() {
            @Override
            public void onClipStart(int startTime, String clipPath) {
                mMusicClipStartTime = startTime;
                mHadClipMusic = true;
                mClipSelected = true;
                onClipMusicFinish(true);
                DebugLog.i("alex.log.audio", "clip start: " + startTime);

            }

            @Override
            public void onClipFinish(int startTime, String clipPath) {
                mMusicClipStartTime = startTime;
            }

        });
        mMusicClipLy = (FrameLayout) findViewById(R.id.xlps_clip_music_ly);
        mMusicClipLy.setVisibility(View.GONE);
        if (mMusicInfo == null) {
            mMusicClipIcon.setVisibility(View.GONE);
        }

        mClipPath = MusicConfigHelper.getClipMusicPath();
    }

    /**
     * Restores a normal draft's clips into the sticker view and sets the progress and paused UI
     * from their total length; an empty or null clip map leaves the screen as new.
     */
    private void initNormalDraft() {
        LinkedHashMap<String, Long> videos = mCurrentShotDraft.mVideos;
        if (videos == null || videos.size() == 0) {
            return;
        }
        if (mXunleiStickerView != null) {
            mXunleiStickerView.initVideos(mCurrentShotDraft.mVideos);
        }

        long mRecordTime = initProgressBar(videos);
        initDraftUI(mRecordTime);
    }

    /**
     * Sets mRecordTime and the progress gaps from the clip lengths. If the progress bar is not
     * created yet, it returns 0 and changes nothing.
     */
    private long initProgressBar(LinkedHashMap<String, Long> videos) {
        long mRecordTime = 0L;
        if (mProgressBar != null) {
            mRecordTime = getDuration(videos);

            this.mRecordTime = mRecordTime;
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setGaps(videos, mRecordTime);
        }
        return mRecordTime;
    }

    /**
     * Registers the recorder callbacks and stop listener. Microphone audio is turned off when
     * music with a local file is already set, since the track is played instead.
     */
    private void initRecorderView(View mRootView) {
        mXunleiStickerView = (XunleiStickerView) mRootView.findViewById(R.id.xunlei_sticker_view);
        mXunleiStickerView.registerXunleiRecordListener(mRecorderListener);
        if (mMusicInfo != null) {
            if (!TextUtils.isEmpty(mMusicInfo.localPath)) {
                mXunleiStickerView.setAudioOn(false);
            }
        }
        mXunleiStickerView.setRecorderStopListener(this);


    }

    /**
     * Finds and wires the right-hand controls. The beauty and flash icons read their state from
     * the sticker view, so initRecorderView must run first. Countdown and music-clip setup are
     * also done here.
     */
    private void initRightBar(View mRootView) {
        mRightCtrlly = mRootView.findViewById(R.id.xunlei_recorder_right_ctrl_bar);
        mRecordCompleteBtn = (ImageView) findViewById(R.id.btn_camera_preview_ok);
        mRecordCompleteBtn.setVisibility(View.INVISIBLE);
        mRecordCompleteBtn.setOnClickListener(this);
        mSwitchCamera = mRootView.findViewById(R.id.iv_camera_preview_switch_camera);
        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
                swithFlashLightViewStatus();
                EditPageReport.reportTurnCameraClick();
            }

        });
        findViewById(R.id.xlps_beauty_container).setVisibility(View.VISIBLE);
        mBeauty = (ImageView) mRootView.findViewById(R.id.iv_camera_preview_beautify);
        XunleiRecorderStateHelper mXunleiRecorderStateHelper = XunleiRecorderStateHelper.getInstance();
        if (mXunleiRecorderStateHelper.isCurrentBeautyOpen()) {
            mBeauty.setActivated(true);
        } else {
            mBeauty.setActivated(false);
        }
        mXunleiStickerView.setBeautyTv(mBeauty);
        mBeauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchBeauty();
                EditPageReport.reportBeautyClick();
            }
        });

        mFlashLight = (ImageView) mRootView.findViewById(R.id.xlps_video_flash_light_switch);
        mFlashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swithFlashLight();
            }
        });
        swithFlashLightViewStatus();
        mActionRedPoint = mRootView.findViewById(R.id.xlps_action_red_point);
        if (XunleiRecorderStateHelper.getInstance().isNeedRedPoint()) {
            mActionRedPoint.setVisibility(View.VISIBLE);
        } else {
            mActionRedPoint.setVisibility(View.GONE);
        }
        mActionIv = (TextView) mRootView.findViewById(R.id.iv_camera_preview_action);
        mActionIv.setOnClickListener(this);
        initCountDown();
        initMusicClip();
    }

    /**
     * SCREEN_MODE_LR is the left/right split and SCREEN_MODE_UD the up/down split, matching
     * intoLRScreen and intoUDScreen. A draft saved in the second stage restores the second-stage
     * clips, sets the limit to the first-stage length and resumes the player at the second-stage
     * length.
     */
    private void initScreenDraft() {
        if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_LR) {
            intoLRScreen();
        } else if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_UD) {
            intoUDScreen();
        }

        if (isScreenSecondStage()) {
            if (mCurrentShotDraft.mVideos2 != null) {
                mXunleiStickerView.initVideos(mCurrentShotDraft.mVideos2);
            }
            long mRecordTime = getDuration(mCurrentShotDraft.mVideos2);
            mRecordMaxTime = getDuration(mCurrentShotDraft.mVideos);
            this.mRecordTime = mRecordTime;
            mLastMediaPlayerPos = (int) this.mRecordTime;

            AppLogger.info("xlps_screen11", "record fragment pos=" + ShotDraft.convertPauseListToStr(mCurrentShotDraft.mFirstVideoPauseList));

            initDraftUI(mRecordTime);
            // The fix point marks the first-stage length on the bar as a fraction of the maximum:
            // 6000 ms of a 12000 ms maximum gives 0.5.
            mProgressBar.setFixPoint(this.mRecordMaxTime * 1f / SdkConfig.VIDEO_MAX_DURATION);
            intoSecondStageUI(mCurrentShotDraft.mVideos2);
            DebugLog.i("log.save", "  videosize:  " + getDuration(mCurrentShotDraft.mVideos) + "  video2: " + mRecordTime + "  maxTime:  " + mRecordMaxTime);
            // Below the first-stage length, recording is allowed and completion is not. Once the
            // second stage has caught up, recording is locked and only completion is allowed.
            if (mRecordTime < mRecordMaxTime) {
                trySetRecordComplteBtnEnable();
                mCtrlView.setEnabled(true);
                mCountSwitchBtn.setEnabled(true);
                mRecordCompleteBtn.setEnabled(false);
            } else {
                mCtrlView.setEnabled(false);
                mCountSwitchBtn.setEnabled(false);
                mRecordCompleteBtn.setEnabled(true);
            }



            /* 初始化第一个视频*/
            initVideoPlayerSurfaceView();

        } else {
            mXunleiStickerView.initVideos(mCurrentShotDraft.mVideos);
            long mRecordTime = initProgressBar(mCurrentShotDraft.mVideos);
            initDraftUI(mRecordTime);
        }


    }

    /**
     * Wires the five speed buttons and applies the stored mSpeedMode (0 when unset) to the
     * recorder, the music and the highlighted button.
     */
    private void initSpeedCtrlBtn() {
        mSlowBtn = (TextView) mRootView.findViewById(R.id.btn_slow);
        mSlowBtn.setOnClickListener(this);
        mVerySlowBtn = (TextView) mRootView.findViewById(R.id.btn_very_slow);
        mVerySlowBtn.setOnClickListener(this);
        mFastBtn = (TextView) mRootView.findViewById(R.id.btn_fast);
        mFastBtn.setOnClickListener(this);
        mVeryFastBtn = (TextView) mRootView.findViewById(R.id.btn_very_fast);
        mVeryFastBtn.setOnClickListener(this);
        mNormalBtn = (TextView) mRootView.findViewById(R.id.btn_normal);
        mNormalBtn.setOnClickListener(this);
        selectSpeedMode(mSpeedMode);
        switch (mSpeedMode) {
            case 0:
                selecteView(mNormalBtn);
                break;
            case 1:
                selecteView(mVerySlowBtn);
                break;
            case 2:
                selecteView(mSlowBtn);
                break;
            case 3:
                selecteView(mFastBtn);
                break;
            case 4:
                selecteView(mVeryFastBtn);
                break;

            default:
                break;
        }
    }

    /**
     * The progress bar's max is mRecordMaxTime cast to int and is set once here. Split-screen
     * limits are shown with setFixPoint instead.
     */
    private void initTopBar(View mRootView) {
        mProgressBar = (NumberProgressBar) mRootView.findViewById(R.id.xunlei_record_progress);
        mProgressBar.setMax((int) mRecordMaxTime);
        mProgressBar.setVisibility(View.INVISIBLE);
        mToply = mRootView.findViewById(R.id.xunlei_top_bar);
        mCloseBtn = mRootView.findViewById(R.id.ib_camrea_preview_close);
        mCloseBtn.setOnClickListener(this);
        mRawAudioTip = (TextView) mRootView.findViewById(R.id.music_title_raw);
        mMusicIv = (CircleImageView) mRootView.findViewById(R.id.music_icon);
        mMusicIv.setBorderWidth(0);

        // Local music uses the raw-audio icon. A remote track with a poster URL loads that poster
        // through Glide, with the raw-audio icon as placeholder.
        if (mMusicInfo != null) {
            if (mMusicInfo.isFromLocal()) {
                if (mMusicIv != null) {
                    mMusicIv.setImageResource(R.drawable.xlps_video_raw_audio);
                }
            }
            mRawAudioTip.setVisibility(View.GONE);
        }

        if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.posterUrl) && !mMusicInfo.isFromLocal()) {
            Glide.with(getContext())
                    .load(mMusicInfo.posterUrl)
                    .placeholder(R.drawable.xlps_video_raw_audio)
                    .into(new GlideDrawableImageViewTarget(mMusicIv) {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> transition) {
                            super.onResourceReady(resource, transition);
                            mMusicIv.setImageDrawable(resource);
                        }

                    });
        }

        mMusicIv.setOnClickListener(this);

    }

    /**
     * The frame-tip switch starts hidden; it appears once there is a paused clip whose last frame
     * can be shown.
     */
    private void initVideoLastFrameTip() {
        mFrameTipSwitch = (ImageView) findViewById(R.id.xlps_video_frame_tip_switch);
        mFrameTipSwitch.setOnClickListener(this);
        mFrameTipSwitch.setVisibility(View.GONE);
        mVideoLastFrameTip = (ImageView) findViewById(R.id.xlps_video_last_frame);
    }

    /**
     * The split-screen mask, split button and player layout start hidden; intoLRScreen,
     * intoUDScreen and the second stage reveal them.
     */
    private void initVideoPlayer(View mRootView) {
        mStickerMask = mRootView.findViewById(R.id.xlps_sticker_view_mask);
        mStickerMask.setVisibility(View.INVISIBLE);
        mSeperateScreenBtn = mRootView.findViewById(R.id.xunlei_seperate_screen_btn);
        mSeperateScreenBtn.setOnClickListener(this);
        mSeperateScreenBtn.setVisibility(View.GONE);
        mVideoPlayerLy = (FrameLayout) mRootView.findViewById(R.id.xlps_player_ly);
        mVideoPlayerLy.setVisibility(View.INVISIBLE);
    }

    /**
     * Only runs in the second split-screen stage. It removes the previous surface, callback and
     * cover so nothing is added twice, adds a new half-screen surface and enables completion once
     * the second stage reaches the limit. The player is created in surfaceCreated and released in
     * surfaceDestroyed, so every resume builds a new one.
     */
    private void initVideoPlayerSurfaceView() {
        if (!isSeperateScreenMode()) {
            AppLogger.debug("robin", "initVideoPlayerSurfaceView !isSeperateScreenMode()");
            return;
        }
        if (!isScreenSecondStage()) {
            AppLogger.debug("robin", "initVideoPlayerSurfaceView !isScreenSecondStage()");
            return;
        }
        //防止重复添加SurfaceView
        if (mSurfaceView != null) {
            if (mVideoPlayerCallback != null) {
                mSurfaceView.getHolder().removeCallback(mVideoPlayerCallback);
            }
            AppLogger.debug("robin", "initVideoPlayerSurfaceView mSurfaceView != null");
            mVideoPlayerLy.removeView(mSurfaceView);
            mSurfaceView = null;

            if (mPlayerCoverIv != null) {
                mVideoPlayerLy.removeView(mPlayerCoverIv);
            }
        }
        mSurfaceView= new SurfaceView(getContext());

        if ( mRecordTime >= mRecordMaxTime) {
            mRecordCompleteBtn.setEnabled( true );
        } else {
            mRecordCompleteBtn.setEnabled( false );
        }

        FrameLayout.LayoutParams layoutParams = getHalfScreenParams();
        mSurfaceView.setLayoutParams(layoutParams);
        mVideoPlayerLy.addView(mSurfaceView);

        mVideoPlayerCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                AppLogger.info("xlps_screen", "surfaceview created");

                // The player needs the surface's Surface, so it is opened here rather than when
                // the view is added.
                onShown();
                showPlayerUI();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                AppLogger.info("xlps_screen", "surfaceview destory pos=" + mLastMediaPlayerPos);
            }

        };
        mSurfaceView.getHolder().addCallback(mVideoPlayerCallback);
        addPlayerCover();
    }

    /**
     * initRecorderView runs first because later steps call into mXunleiStickerView (beauty icon,
     * flash state, speed mode).
     */
    private void initView(View mRootView) {
        initRecorderView(mRootView);
        initTopBar(mRootView);
        initRightBar(mRootView);
        initBottomBar();
        initSpeedCtrlBtn();
        initAction(mRootView);
        initVideoLastFrameTip();
        initLocalVideo();
        initFilterPager(mRootView);
        initVideoPlayer(mRootView);
    }

    /**
     * The live view and the frame overlay move to the right half (SCREEN_MODE_LR) or the bottom
     * half (SCREEN_MODE_UD). The first-stage video plays on the other half. The frame tip is closed
     * because cached frames belong to the first stage.
     */
    private void intoSecondStageUI(LinkedHashMap<String, Long> videos2) {
        DebugLog.i("alex.log.AudioPlay", "  ------------playDuration:  " + mCurrentShotDraft.getAudioDuration());
        // The recorder is told it is recording the second half, then the music controls are hidden
        // because the music follows the first stage.
        mXunleiStickerView.setScreenSecondStep(true);
        if (mCurrentShotDraft.mMusicInfo != null) {
            mMusicClipIcon.setVisibility(View.GONE);
            mMusicIv.setVisibility(View.INVISIBLE);
        }
        mRecordCompleteBtn.setEnabled(false);
        // A fresh second stage has no clips, so the bar and delete button are hidden; a restored
        // one shows its own clips' total.
        if (videos2 == null || videos2.size() == 0) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar.setGaps(mXunleiStickerView.getVideos(), 0);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            long duration = getDuration(videos2);
            mProgressBar.setGaps(videos2, duration);
        }
        if (videos2 == null || videos2.size() == 0) {
            mDeletePartBtn.setVisibility(View.INVISIBLE);
        } else {
            mDeletePartBtn.setVisibility(View.VISIBLE);
        }

        mCtrlView.setEnabled(true);
        // The live view is moved by half the screen in the split direction, and the overlay is
        // resized to that half so a last frame lines up with it.
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_LR) {
            mXunleiStickerView.setX(screenWidth / 2);
            mXunleiStickerView.setY(0);
            mVideoLastFrameTip.setX(screenWidth / 2);
            mVideoLastFrameTip.setY(0);
            ViewGroup.LayoutParams layoutParams = mVideoLastFrameTip.getLayoutParams();
            layoutParams.width = screenWidth / 2;
            mVideoLastFrameTip.setLayoutParams(layoutParams);
        } else if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_UD) {
            mXunleiStickerView.setX(0);
            mXunleiStickerView.setY(screenHeight / 2);
            mVideoLastFrameTip.setX(0);
            mVideoLastFrameTip.setY(screenHeight / 2);
            ViewGroup.LayoutParams layoutParams = mVideoLastFrameTip.getLayoutParams();
            layoutParams.height = screenHeight / 2;
            mVideoLastFrameTip.setLayoutParams(layoutParams);
        }
        setFrameTipOpen(false);
        mFrameTipSwitch.setActivated(false);
        mFrameTipSwitch.setVisibility(View.GONE);
        // Any first-stage frame is dropped from the overlay so it cannot show over the
        // second-stage half.
        mVideoLastFrameTip.setBackground(null);
        mStickerMask.setVisibility(View.INVISIBLE);
        mMusicIv.setVisibility(View.INVISIBLE);
    }

    private boolean isEditShotDraft() {
        return mShotDraft != null;
    }

    private boolean isScreenSecondStage() {
        return mCurrentShotDraft.isScreenSecondStage();
    }

    private boolean isSeperateScreenMode() {
        return mCurrentShotDraft.isSeperateScreenMode();
    }
    /**
     * True only for a non-empty path whose file exists; pauseRecorder uses it so draft entries are
     * added only for clips that were really written.
     */
    private boolean isValidPath(String path) {
        boolean vaild = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null) {
                vaild = file.exists();
            }
        }
        return vaild;
    }

    /**
     * Shows the last frame of the clip at path as an overlay, only while the frame tip is open. A
     * cached bitmap is posted at once. Otherwise XlpsComposeManager captures it, and in the second
     * stage the frame is cropped to the right or bottom half to match the live view; the result is
     * cached and posted through the handler.
     */
    private void loadLastFrameFor(final String path) {
        DebugLog.i("alex.log.bitmap", "meta: ------------ :" + isFrameTipOpen() + "   " + path);
        if (!isFrameTipOpen()) {
            return;
        }
        if (!TextUtils.isEmpty(path)) {
            DebugLog.i("alex.log.bitmap", "Android:sdk: " + Build.VERSION.SDK_INT);
            mVideoLastFrameTip.setVisibility(View.INVISIBLE);
            if (mVideoFrames.containsKey(path)) {
                Message message = mHandler.obtainMessage(MSG_VIDEO_LAST_FRAME);
                message.obj = path;
                mHandler.sendMessage(message);
                return;
            }

            DebugLog.i("alex.log.bitmap", "load start :::::    " + isFrameTipOpen() + "   " + path);
            XlpsComposeManager.getInstance().loadVideoLastFrame(path, new XMPicFormater.CallBack() {
                @Override
                public void onCapture(String uri, Bitmap bitmap) {
                    if (isScreenSecondStage()) {
                        if (mCurrentShotDraft.isLRScreen()) {
                            bitmap = BitmapUtils.cropRightHalf(bitmap);
                        }
                        if (mCurrentShotDraft.isUDScreen()) {
                            bitmap = BitmapUtils.cropBottomHalf(bitmap);
                        }
                    }

                    mVideoFrames.put(path, bitmap);
                    Message message = mHandler.obtainMessage(MSG_VIDEO_LAST_FRAME);
                    message.obj = path;
                    mHandler.sendMessage(message);
                    DebugLog.i("alex.log.bitmap", "  ========  " + bitmap);

                }
            });

        }
    }

    /**
     * True in the second stage before any second-stage clip exists. playAudio then starts at the
     * clip start so the music restarts with the first-stage video.
     */
    private boolean needAudioPlayFromStart() {

        DebugLog.i("alex.log.screen", " stage :  " + isScreenSecondStage() + " \n   " + mXunleiStickerView.getVideoDuration());
        return isScreenSecondStage() && mXunleiStickerView.getVideoDuration() == 0;
    }

    /**
     * Hides recording controls while the filter or sticker picker covers the screen;
     * onHideCameraFilter brings them back.
     */
    private void onCameraFilterFragmentShow() {
        mSpeedCtrly.setVisibility(View.GONE);
        mBottomly.setVisibility(View.GONE);
        mLinLocalView.setVisibility(View.GONE);
        mRightCtrlly.setVisibility(View.GONE);
        mToply.setVisibility(View.GONE);
        mRecordCompleteBtn.setVisibility(View.GONE);
    }

    /**
     * Closes the clip panel and restores the controls. clipSelected is only reported; it does not
     * change playback.
     */
    private void onClipMusicFinish(boolean clipSelected) {
        mMusicClipView.stop();
        mMusicClipLy.setVisibility(View.GONE);
        tryShowSpeedCtrlly();
        mBottomly.setVisibility(View.VISIBLE);
        mRightCtrlly.setVisibility(View.VISIBLE);
        mToply.setVisibility(View.VISIBLE);
        EditPageReport.reportClipMusicClick("0", clipSelected);
    }

    /**
     * Moves to the second stage after the first compose. The limit becomes the first-stage length,
     * or VIDEO_MAX_DURATION if that is 0, and recording time restarts at 0. The draft stores the
     * composed path and first-stage clips, and the sticker view is reset so second-stage clips
     * start empty. The player then starts at 0 with a first-frame cover.
     */
    private void onFirstVideoComposed(String path1) {
        DebugLog.i("alex.log.screen", " screen mode :  " + mCurrentShotDraft.mVideos + " \n   " + mXunleiStickerView.getVideos());
        if (mCurrentShotDraft.mFirstVideoPauseList != null) {
            mCurrentShotDraft.mFirstVideoPauseList.clear();
        }
        mRecordMaxTime = mXunleiStickerView.getVideoDuration();
        if (mRecordMaxTime <= 0) {
            mRecordMaxTime = SdkConfig.VIDEO_MAX_DURATION;
        }
        DebugLog.i("alex.log.progress", " ======= max: " + mRecordMaxTime + "  mRecordTime:   " + mRecordTime);
        mRecordTime = 0;
        mCurrentShotDraft.mFirstComposedVideo = path1;
        mCurrentShotDraft.mFirstVideoPauseList = mCurrentShotDraft.mFirstVideoPauseList;
        // The first-stage clips must be read before reset() empties the sticker view.
        mCurrentShotDraft.setVideos(mXunleiStickerView.getVideos());
        DebugLog.i("alex.log.screen", " videos :  " + mCurrentShotDraft.mVideos);
        mCurrentShotDraft.mScreenState = ShotDraft.SCREEN_STATE_SECOND;
        mXunleiStickerView.reset();
        mCountSwitchBtn.setEnabled(true);
        mProgressBar.setFixPoint(mRecordMaxTime * 1f / SdkConfig.VIDEO_MAX_DURATION);
        intoSecondStageUI(mXunleiStickerView.getVideos());

        mLastMediaPlayerPos = 0;
        mShouldShowFirstFrame = true;
        setPlayerCoverView();
        initVideoPlayerSurfaceView();



        DebugLog.i("alex.log.screen", " ** :  " + mCurrentShotDraft.mVideos);

        AppLogger.info("xlps_screen1", "first compose path=" + path1);
    }

    /**
     * UI-only part of a pause; it is skipped entirely while the music clip panel is open. With
     * recorded time it shows delete and complete; with none it shows the local-video entry and,
     * when music exists, the clip icon.
     */
    private void onPauseRecorder(boolean anim) {

        if (mMusicClipView == null || !mMusicClipView.isShowing()) {
            mToply.setVisibility(View.VISIBLE);
            mRightCtrlly.setVisibility(View.VISIBLE);
            if (mRecordTime > 0) {
                mDeletePartBtn.setVisibility(View.VISIBLE);

                mMusicIv.setVisibility(View.INVISIBLE);
                mRawAudioTip.setVisibility(View.INVISIBLE);
                mRecordCompleteBtn.setVisibility(View.VISIBLE);
            } else {
                tryShowLocalView();
                if (!isScreenSecondStage()) {
                    mRecordCompleteBtn.setVisibility(View.INVISIBLE);
                }
            }
            if (!((XunleiStickerActivity) getActivity()).isShowingPickFragment()) {
                tryShowSpeedCtrlly();
            }

            mCtrlView.setBackgroundResource(R.drawable.xlps_recorder_circle);
            mCtrlForground.setVisibility(View.VISIBLE);

            if (anim) {
                XunleiRecoderAnimationHelper.recordBtnAnimation(mCtrlView, true);
            }
            mRippleView.clearAnimation();

            if (mRecordTime <= 0 && mMusicInfo != null) {
                tryShowMusicClipIv();
            } else {
                mMusicClipIcon.setVisibility(View.GONE);
            }

            if (mRecordTime <= 0) {
                showSeperateScreenBtn();
            } else {
                hideSeperateScreenBtn();
            }

        }
    }

    /**
     * UI part of a resume: stamps mRecordStartTime for the minGap and camera guards, hides the
     * editing controls, starts the animations and sets RECORDING.
     */
    private void onResumeRecorder() {
        mRecordStartTime = System.currentTimeMillis();
        mSpeedCtrly.setVisibility(View.INVISIBLE);
        mRightCtrlly.setVisibility(View.INVISIBLE);
        mDeletePartBtn.setVisibility(View.INVISIBLE);
        mCtrlForground.setVisibility(View.INVISIBLE);
        mToply.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        if (mLinLocalView.getVisibility() != View.GONE) {
            mLinLocalView.setVisibility(View.GONE);
        }

        XunleiRecoderAnimationHelper.rippleAnimation(mRippleView);
        XunleiRecoderAnimationHelper.recordBtnAnimation(mCtrlView, false);

        hubbleShootButtonClick("other");
        mRecordState =RECORDING;
    }

    /**
     * Opens the first-stage video on the new surface, releasing any previous player. The start is
     * clamped to one second before the end: for an 8000 ms video and a saved 7500 ms it opens at
     * 7000.
     */
    private void onShown() {
        /* 放入播放器*/
        String composeVideo = mCurrentShotDraft.mFirstComposedVideo;
        Uri uri = Uri.parse(composeVideo);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mPlayer == null) {
            int curPos = mLastMediaPlayerPos;
            MediaUtils.VideoInfo videoInfo = MediaUtils.getVideoInfo(mCurrentShotDraft.mFirstComposedVideo);
            if (videoInfo != null) {
                if (mLastMediaPlayerPos >= videoInfo.mDuration - 1000) {
                    curPos = (int) (videoInfo.mDuration - 1000);
                }
            }
            mPlayer = new VideoPlayer(getContext(), uri, mSurfaceView.getHolder().getSurface(), curPos, false);
            AppLogger.info("xlps_screen", "onshow pose=" + mLastMediaPlayerPos);
        }
    }

    /**
     * UI part of a first start: stamps mRecordStartTime and hides everything that may not change
     * mid-take, including the split-screen and clip buttons.
     */
    private void onStartRecord() {
        mRecordStartTime = System.currentTimeMillis();
        if (mLinLocalView.getVisibility() != View.GONE) {
            mLinLocalView.setVisibility(View.GONE);
        }
        mMusicClipIcon.setVisibility(View.GONE);
        mSeperateScreenBtn.setVisibility(View.GONE);
        mToply.setVisibility(View.INVISIBLE);
        mRecordCompleteBtn.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mSpeedCtrly.setVisibility(View.INVISIBLE);
        mRightCtrlly.setVisibility(View.INVISIBLE);
        mDeletePartBtn.setVisibility(View.INVISIBLE);
        mCtrlForground.setVisibility(View.INVISIBLE);
        XunleiRecoderAnimationHelper.recordBtnAnimation(mCtrlView, false);
        XunleiRecoderAnimationHelper.rippleAnimation(mRippleView);

        hubbleShootButtonClick("first");
    }

    /**
     * Restores controls after a cancelled countdown; the bar and complete button come back only
     * when something has been recorded.
     */
    private void onStopCountDown() {
        tryShowSpeedCtrlly();
        mBottomly.setVisibility(View.VISIBLE);
        tryShowLocalView();
        mRightCtrlly.setVisibility(View.VISIBLE);
        if (mRecordTime > 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRecordCompleteBtn.setVisibility(View.VISIBLE);
        }
        mToply.setVisibility(View.VISIBLE);
    }

    private void pauseAudio() {
        isAudioStart = false;
        if (mAudioPlayer != null) {
            DebugLog.i("alex.log.total", "pause audio === ");
            mAudioPlayer.pause();
        }
    }

    /**
     * Pauses a take. The UI updates first; the recorder, video and music are touched only when the
     * recorder is not already paused. For a clip file that exists and has no entry yet, it appends
     * the filter id, speed, audio position and action to the draft's parallel lists;
     * deletePartVideo pops them in the same order, so they must stay aligned.
     */
    private void pauseRecorder(boolean anim) {
        onPauseRecorder(anim);

        if (getRecorderState() != XunleiRecorderManager.State.PAUSE) {
            tryPauseVideo();
            pauseAudio();
            mXunleiStickerView.pauseRecorder();
            DebugLog.i("alex.log.audio", " pauserecorder ---  " + anim);
            mRecordState = RECORD_PAUSE;

            XlpsActionItem currentActionItem = XlpsActionManager.getInstance().getCurrentActionItem();
            String currentPath = mXunleiStickerView.getCurrentPath();
            // The path check makes a clip get at most one set of draft entries, however many times
            // pause runs for it.
            if (!mCurrentShotDraft.videoActionContain(currentPath) && isValidPath(currentPath)) {

                mCurrentShotDraft.addCameraFilter("" + XlpsCameraFilterManager.getInstance().getCurrentItem().getFilterId());
                mCurrentShotDraft.addSpeed(mSpeedMode);
                if (mAudioPlayer != null) {
                    long pos = mAudioPlayer.getCurrentPos();
                    mCurrentShotDraft.addAudioPos(pos);
                    DebugLog.i("alex.log.playAudio", "  add pos:  " + pos);
                }

                if (currentActionItem != null && !currentActionItem.isEmpty()) {
                    mCurrentShotDraft.putVideoActions(currentPath, currentActionItem.getId());
                    mCurrentShotDraft.addActionClass(currentActionItem.getClassifyId());

                } else {
                    mCurrentShotDraft.putVideoActions(currentPath, "0");
                    mCurrentShotDraft.addActionClass(XlpsActionItem.NO_CLASS);
                }
            }

        }

    }

    /**
     * Starts music for a take once. In order: the second stage with no clips plays from the clip
     * start; after a delete or draft entry, from the last stored audio position (or the clip
     * start); after a new clip choice, from the clip start; with no recorded time or new music,
     * from 0; otherwise it resumes. The one-shot flags are then cleared.
     */
    private void playAudio() {
        if (mAudioPlayer != null && !isAudioStart && getRecorderState() != XunleiRecorderManager.State.PAUSE) {
            if (needAudioPlayFromStart()) {
                mAudioPlayer.play(mMusicClipStartTime);
            } else {


                DebugLog.i("alex.log.total", " ==== " + getRecorderState());

                if (mDeleteHappened || mEnterWithDraft) {
                    long audio = mMusicClipStartTime;
                    if (mCurrentShotDraft.getAudoPosSize() > 0) {
                        audio = mCurrentShotDraft.getAudioPos();
                    }
                    mAudioPlayer.play(audio);
                    DebugLog.i("alex.log.playAudio", "   audioSize:  " + audio);
                } else {
                    if (mClipSelected) {
                        mAudioPlayer.play(mMusicClipStartTime);
                        DebugLog.i("alex.log.playAudio", "  clipSelected, pos: " + mMusicClipStartTime);
                    } else if (mRecordTime == 0 || mHasChangeMusic) {
                        long time = System.currentTimeMillis();

                        mAudioPlayer.play(0);
                        DebugLog.i("alex.log.playAudio", " recordTime " + mRecordTime + "  changed: " + mHasChangeMusic + "  play cost:  "
                                + (System.currentTimeMillis() - time));
                    } else {
                        long time = System.currentTimeMillis();
                        mAudioPlayer.resume();
                        DebugLog.i("alex.log.playAudio", " resume  cost: " + (System.currentTimeMillis() - time));
                    }
                }

                mEnterWithDraft = false;// 重置
                mHasChangeMusic = false;
                mDeleteHappened = false;
                mClipSelected = false;// 重置

                isAudioStart = true;
            }

        }
    }

    /**
     * Logging only. It reads each clip's and the result's duration metadata through
     * MediaMetadataRetriever and compares them with the recorder and music positions.
     */
    private void printDuration(String resultPath) throws IOException {
        long totalDuration = 0, recDuration = 0;
        List<String> paths = mXunleiStickerView.getVideoPaths();
        for (String path : paths) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(path);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            totalDuration += Long.valueOf(duration);
            retr.release();
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(resultPath);
        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retr.release();

        for (Long dura : audioDuration) {
            recDuration += dura;
        }

        DebugLog.i("alex.log.mee", "  totalDuration:  " + totalDuration + " after muxer  " + duration + "   record:  " + mXunleiStickerView.getVideoDuration()
                + "   video Count:   " + mXunleiStickerView.getVideos().size());
        if (mAudioPlayer != null) {
            DebugLog.i("alex.log.mee", " audioPlayer Position:  " + (mAudioPlayer.getCurrentPos() - mMusicClipStartTime) + "  audioRecDuration:  " + recDuration);
        }
    }

    /**
     * Back handling. It is ignored while composing, and an open clip panel is closed first. In the
     * second stage with no new clips it returns to the first stage. With video it cancels any
     * countdown, pauses an active take and shows the back or delete dialog. Without video it
     * leaves split mode or finishes without saving a draft.
     */
    private void processBack() {
        Activity activity = getActivity();
        if (mIsVideoComposing) {
            return;
        }
        if (mMusicClipView.isShowing()) {
            onClipMusicFinish(false);
            return;
        }

        DebugLog.i("alex.log.processBack", "  videoSize:  " + mXunleiStickerView.getVideos().size());
        // No second-stage clip yet means nothing would be lost, so the screen goes straight back
        // to the first stage without a dialog.
        if (isScreenSecondStage() && mXunleiStickerView.getVideos().size() == 0) {
            backToFirstStage();
            return;
        }

        if (hasVideo()) {
            if (mCountDownHelper.isCounting()) {
                mCountDownHelper.stopCount();
                mToply.setVisibility(View.VISIBLE);
                tryShowSpeedCtrlly();
                mRightCtrlly.setVisibility(View.VISIBLE);
                mBottomly.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mRecordCompleteBtn.setVisibility(View.VISIBLE);
                mLinLocalView.setVisibility(View.GONE);
                mFrameTipSwitch.setVisibility(View.VISIBLE);
                if (isFrameTipOpen()) {
                    mVideoLastFrameTip.setVisibility(View.VISIBLE);
                } else {
                    mVideoLastFrameTip.setVisibility(View.INVISIBLE);
                }
            }
            XunleiStickerActivity stickerActivity = (XunleiStickerActivity) activity;
            DebugLog.i("alex.log.processback", " state:  " + getRecorderState());
            if (getRecorderState() == XunleiRecorderManager.State.START || getRecorderState() == XunleiRecorderManager.State.RESUME) {
                DebugLog.i("alex.log.audio", " pauserecorder ---  processback");
                pauseRecorder(false);
            }
            if (stickerActivity != null) {
                if (isScreenSecondStage()) {
                    if (mCurrentShotDraft.haveRecordInSecondStage()) {
                        stickerActivity.showScreenBackDlg();
                    } else {
                        backToFirstStage();
                    }
                } else {
                    stickerActivity.showDeleteVideoDialog();
                }

            }

        } else {
            if (isSeperateScreenMode()) {
                backToNormal();
            } else if (activity != null) {
                activity.finish();
                mSaveVideoToDraft = false;
            }
        }
    }

    /**
     * Reports a music choice. The position is "hot_recommend" for category 1, otherwise
     * "class_page", and a non-empty mRegion overrides both. Only category 1 is reported without
     * the category id and channel name.
     */
    private void reportSelectMusic(MusicInfo musicInfo) {
        String music_id = "0";
        String music_name = "none";
        String type = "1";

        if (musicInfo != null) {
            music_id = musicInfo.musicId + "";
            music_name = musicInfo.title;
            type = musicInfo.mAction;
        }

        String position = "class_page";
        if (musicInfo.categoryId == 1) {
            position = "hot_recommend";
        }

        if (!TextUtils.isEmpty(musicInfo.mRegion)) {
            position = musicInfo.mRegion;
        }

        String channel_name = musicInfo.name;
        if (TextUtils.isEmpty(channel_name)) {
            channel_name = "none";
        }
        if (musicInfo.categoryId == 1) {
            RecordPageReport.reportSelectMusicClick(type, music_id, music_name, position);

        } else {
            RecordPageReport.reportSelectMusicClick(type, music_id, music_name, position, String.valueOf(musicInfo.categoryId), channel_name);

        }

    }

    /**
     * Same storage and permission gates as startRecorder, then the recorder resumes before the UI,
     * the first-stage video and the music, so the music waits on the recorder state.
     */
    private void resumeRecorder() {
        if (!FileUtil.hasRemainSize(100)) {
            ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "存储空间不足");
            return;
        }
        if (!mIsAudioPermit && mSpeedMode == 0) {
            mHandler.sendEmptyMessage(MSG_AUDIO_PERMISSION);
        } else {
            mXunleiStickerView.resumeRecorder();
            DebugLog.i("alex.log.record-", "send message on resume ");
            onResumeRecorder();
            tryPlayVideo();
            playAudio();
        }
    }

    /**
     * Applies a speed mode to the recorder and music: mode 1 is SLOW every 3, 2 SLOW every 2, 3
     * FAST every 2, 4 FAST every 3, and others NORMAL every 1. With music, the track speed changes
     * and the microphone is off. Without music, the microphone is turned on only for NORMAL and
     * otherwise left as it was.
     */
    private void selectSpeedMode(int mode) {
        int frequence = 1;
        SpeedMode speedMode = SpeedMode.NORMAL;
        float audioFactor = 1.0f;
        mSpeedMode = mode;//选中的速度模式切换
        switch (mode) {
            case 1:
                frequence = 3;
                audioFactor = getAudioFactor(mode);
                speedMode = SpeedMode.SLOW;

                break;
            case 2:
                frequence = 2;
                audioFactor = getAudioFactor(mode);
                speedMode = SpeedMode.SLOW;
                break;
            case 3:
                frequence = 2;
                audioFactor = getAudioFactor(mode);
                speedMode = SpeedMode.FAST;
                break;
            case 4:
                frequence = 3;
                audioFactor = getAudioFactor(mode);
                speedMode = SpeedMode.FAST;
                break;

            default:
                break;
        }

        XunleiRecorderStateHelper.getInstance().setSpeedMode(mode);
        mXunleiStickerView.setMode(speedMode, frequence);
        if (mAudioPlayer != null) {
            mAudioPlayer.setSpeed(audioFactor);
            mXunleiStickerView.setAudioOn(false);
        } else {
            if (speedMode == SpeedMode.NORMAL) {
                mXunleiStickerView.setAudioOn(true);
            }
        }
    }

    /**
     * Moves the highlight to view. The two end buttons use their own end-cap backgrounds, while
     * the middle ones use the activated state; the old button's text goes back to white.
     */
    private void selecteView(View view) {
        Resources resources = getContext().getResources();
        if (mCurrentSelectedSpeed != null) {
            int mViewId = mCurrentSelectedSpeed.getId();
            if (mViewId == R.id.btn_very_slow || mViewId == R.id.btn_very_fast) {
                mCurrentSelectedSpeed.setBackgroundResource(R.color.xlps_transparent);

            } else {
                mCurrentSelectedSpeed.setActivated(false);
            }

            mCurrentSelectedSpeed.setTextColor(resources.getColor(R.color.xlps_white));
        }
        mCurrentSelectedSpeed = (TextView) view;
        int id = mCurrentSelectedSpeed.getId();
        if (id == R.id.btn_very_slow) {
            mCurrentSelectedSpeed.setBackgroundResource(R.drawable.xlps_speed_left_btn_active);
        } else if (id == R.id.btn_very_fast) {
            mCurrentSelectedSpeed.setBackgroundResource(R.drawable.xlps_speed_right_btn_active);
        } else {
            mCurrentSelectedSpeed.setActivated(true);
        }
        mCurrentSelectedSpeed.setTextColor(resources.getColor(R.color.xlps_speed_btn_text_color));

    }

    /**
     * Only the icon's activated state is reset here, and only when the icon is visible.
     */
    private void setDeActivatedFlight() {
        if (mFlashLight != null) {
            if (mFlashLight.getVisibility() == View.VISIBLE) {
                mFlashLight.setActivated(false);
            }
        }
    }

    /**
     * Builds the half-screen cover shown before the first-stage video plays. It grabs a frame of
     * the composed first video, crops the part that fits the visible half, and saves it as
     * first_frame.jpg in the temp cover folder.
     */
    private void setPlayerCoverView() {
        if (!mShouldShowFirstFrame) {
            return;
        }
        Bitmap frame = BitmapUtils.getFrameFromVideo(mCurrentShotDraft.mFirstComposedVideo, 1.0, 0L);
        AppLogger.info("xlps_screen", "cut frame pos=" + mLastMediaPlayerPos);
        mPlayerCoverIv = new ImageView(getContext());
        FrameLayout.LayoutParams halfScreenParams = getBitmapHalfScreenParams();

        mPlayerCoverIv.setLayoutParams(halfScreenParams);

        // The crop keeps the same share of the frame as the half has of the screen: in LR mode on
        // a 1080-wide screen, a 720-wide frame is cut to its left 360 pixels at full height.
        Bitmap realBitmap = Bitmap.createBitmap(frame, 0, 0, (int) (halfScreenParams.width * 1. / ScreenUtils.getScreenWidth() * frame.getWidth()), (int) (halfScreenParams.height * 1. / ScreenUtils.getScreenHeight() * frame.getHeight()));
        mPlayerCoverIv.setImageBitmap(realBitmap);
        mPlayerCoverIv.setScaleType(ImageView.ScaleType.FIT_XY);
        BitmapUtils.saveBitmap(realBitmap, SdkConfig.getTempConverDir() + File.separator + "first_frame.jpg");
    }

    /**
     * Marks the sticker red point as seen so it stays hidden next time, then opens the sticker
     * picker and hides the recording controls.
     */
    private void showActionFragment() {
        XunleiRecorderStateHelper.getInstance().setNeedRedPoint(false);// 贴纸动作已经被选中过
        mActionRedPoint.setVisibility(View.GONE);
        ((XunleiStickerActivity) getActivity()).showPickstickerFragment();
        onCameraFilterFragmentShow();
    }

    private void showCameraFilter() {
        ((XunleiStickerActivity) getActivity()).showFilterFragment();
        onCameraFilterFragmentShow();
    }

    /**
     * Opens the clip panel only when music exists and the panel is closed. The track duration is
     * multiplied by 1000 before being passed, and the window length is VIDEO_MAX_DURATION.
     */
    private void showClipMusic() {
        if (mMusicInfo == null || mMusicClipView.isShowing()) {
            return;
        }
        mMusicClipLy.setVisibility(View.VISIBLE);
        mSpeedCtrly.setVisibility(View.GONE);
        mBottomly.setVisibility(View.GONE);
        mRightCtrlly.setVisibility(View.GONE);
        mToply.setVisibility(View.GONE);

        mClipPath = MusicConfigHelper.getClipMusicPath();
        mMusicClipView.setData((int) mMusicInfo.duration * 1000, SdkConfig.VIDEO_MAX_DURATION, mMusicInfo.localPath, mClipPath, (int) mMusicClipStartTime);
        mMusicClipView.show();
    }

    private void showLoadingView(boolean show) {
        ((XunleiStickerActivity) getActivity()).showLoadingView(show);
    }

    /**
     * Shows the player and tells the live view which half it occupies: 1 for LR and 2 for UD;
     * backToNormal and backToFirstStage set 0.
     */
    private void showPlayerUI() {
        mVideoPlayerLy.setVisibility(View.VISIBLE);
        if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_LR) {
            mXunleiStickerView.setSecondHalfState(1);
        } else if (mCurrentShotDraft.mScreenMode == ShotDraft.SCREEN_MODE_UD) {
            mXunleiStickerView.setSecondHalfState(2);
        }
    }

    private void showScreenProgressView() {
        ((XunleiStickerActivity) getActivity()).showScreenProgress();
    }

    private void showSelectScreenModeDialog() {
        ((XunleiStickerActivity) getActivity()).showSelectScreenModeDialog();
    }

    private void showSeperateScreenBtn() {
        if (isSeperateScreenMode()) {
            mSeperateScreenBtn.setVisibility(View.GONE);
        } else {
            mSeperateScreenBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a new take after the storage and permission gates. A draft session passes false to
     * the recorder, a new session true. An empty write path means the start failed, so music
     * stops, looping is turned off and the first-stage video is paused.
     */
    private void startRecorder() {
        if (!FileUtil.hasRemainSize(100)) {
            ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "存储空间不足");
            return;
        }
        if (!mIsAudioPermit && mSpeedMode == 0) {
            mHandler.sendEmptyMessage(MSG_AUDIO_PERMISSION);
        } else {
            String writePath;
            if (mShotDraft != null) {// 表示从草稿箱进来
                writePath = mXunleiStickerView.startRecorder(false);
            } else {
                writePath = mXunleiStickerView.startRecorder(true);
            }
            if (!TextUtils.isEmpty(writePath)) {
                onStartRecord();
                playAudio();// 和视频同时开始
                tryPlayVideo();
                mRecordState = RECORDING;
            } else {
                stopAudio();
                mShouldPlayOnStop = false;
                tryPauseVideo();
            }
        }
    }

    private void stopAudio() {
        isAudioStart = false;
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
    }

    private void stopRecorder() {
        mXunleiStickerView.stopRecorder();
        stopAudio();
    }

    /**
     * The icon is flipped before changeBeauty reads the current state. Turning beauty on can also
     * show a performance warning toast.
     */
    private void switchBeauty() {
        if (mXunleiStickerView.isBeautifyOn()) {
            mBeauty.setActivated(false);
        } else {
            mBeauty.setActivated(true);
            if (mXunleiStickerView.needShowToastPerformance()) {
                ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "设备性能不足，建议关闭美颜");
            }
        }
        mXunleiStickerView.changeBeauty();
    }

    /**
     * Ignored within 500 ms of a start or resume, and within 500 ms of the previous switch.
     */
    private void switchCamera() {
        if (System.currentTimeMillis() - mRecordStartTime < 500) {
            return;
        }
        if (System.currentTimeMillis() - mSwitchCameraTime < 500) {
            return;
        }
        mSwitchCameraTime = System.currentTimeMillis();
        mXunleiStickerView.switchCamera();
    }

    private void swithFlashLight() {
        if (mXunleiStickerView != null) {
            mXunleiStickerView.swithFlashLight();
        }
        swithFlashLightViewStatus();
    }

    /**
     * The flash icon is hidden for the front camera. For the back camera it mirrors the flash
     * state and reports it on every call, including screen setup and camera switches.
     */
    private void swithFlashLightViewStatus() {
        if (mFlashLight != null && mXunleiStickerView != null) {
            if (mXunleiStickerView.isFrontCamera()) {
                mFlashLight.setVisibility(View.GONE);
            } else {
                mFlashLight.setVisibility(View.VISIBLE);
                if (mXunleiStickerView.isFlashlightOpen()) {
                    mFlashLight.setActivated(true);
                    EditPageReport.reportFlashLightClick("on");

                } else {
                    mFlashLight.setActivated(false);
                    EditPageReport.reportFlashLightClick("off");
                }
            }
        }
    }

    /**
     * Finishes recording from mergePaths; an empty list does nothing. The first split-screen stage
     * composes the first video; any other case composes once, guarded by mIsVideoComposing, for
     * the second stage or the normal preview. The "ok" report is skipped when a compose is already
     * running.
     */
    private void tryJumpToEdit(List<String> mergePaths) {
        if (mergePaths.size() != 0) {
            if (isSeperateScreenMode() && !isScreenSecondStage()) {
                composeFirstVideoForScreen();
            } else {
                if (mIsVideoComposing) {
                    return;
                }
                mIsVideoComposing = true;
                if (isSeperateScreenMode()) {
                    composeSecondVideoForScreen();
                } else {
                    doNewCompose(mergePaths);
                }

            }
            hubbleShootVideoStatus("ok");
        }
    }

    /**
     * Pauses the first-stage video only in the second split-screen stage and only when a player
     * exists.
     */
    private void tryPauseVideo() {
        if (isSeperateScreenMode() && isScreenSecondStage() && mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Plays the first-stage video alongside a second-stage take. The player position at each play
     * is appended to mFirstVideoPauseList, so deletePartVideo can seek back to where the removed
     * clip started.
     */
    private void tryPlayVideo() {
        if (isSeperateScreenMode() && isScreenSecondStage() && mPlayer != null) {
            AppLogger.info("xlps_screen11", "tryPlayVideo curTime =" + mPlayer.getCurrentPosition());
            mSurfaceView.setVisibility(View.VISIBLE);
            if (mPlayerCoverIv != null) {
                mPlayerCoverIv.setVisibility(View.INVISIBLE);
            }
            mCurrentShotDraft.mFirstVideoPauseList.add( (int) mPlayer.getCurrentPosition() );
            mPlayer.play();

        }
    }

    /**
     * Only disables the complete button: in the second stage below the first-stage length,
     * otherwise below 3000 ms of clips.
     */
    private void trySetRecordCompleteBtnDisable() {
        long videoTime = mXunleiStickerView.getVideoDuration();
        if (isScreenSecondStage()) {
            if (videoTime < mRecordMaxTime) {
                mRecordCompleteBtn.setEnabled(false);
            }
        } else if (videoTime < 3000) {
            mRecordCompleteBtn.setEnabled(false);
        }

    }

    /**
     * In the second stage this always disables; there the button is enabled only once the
     * second-stage length reaches mRecordMaxTime.
     */
    private void trySetRecordComplteBtnEnable() {
        if (isScreenSecondStage()) {
            mRecordCompleteBtn.setEnabled(false);
        } else {
            mRecordCompleteBtn.setEnabled(true);
        }
    }

    /**
     * The filter guide pops up only after the first clip, when size is 1.
     */
    private void tryShowFilterTipGuide(int size) {
        if (size == 1) {
            XlpsPopWindowUtil.showFilterPop(mFilterViewPager, getContext());
        }
    }

    private void tryShowFrameTipGuide() {
        XlpsPopWindowUtil.showAnglePop(mSpeedCtrly, getContext());
    }

    /**
     * The local-video entry is hidden in split-screen mode and shown otherwise.
     */
    private void tryShowLocalView() {
        if (isSeperateScreenMode()) {
            mLinLocalView.setVisibility(View.GONE);
        } else {
            mLinLocalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Music clipping is not offered in the second stage, because the music follows the first-stage
     * video.
     */
    private void tryShowMusicClipIv() {
        if (isScreenSecondStage()) {
            mMusicClipIcon.setVisibility(View.GONE);
        } else {
            mMusicClipIcon.setVisibility(View.VISIBLE);

        }

    }

    private void tryShowMusicIv() {
        if (isScreenSecondStage()) {
            mMusicIv.setVisibility(View.INVISIBLE);
        } else {
            mMusicIv.setVisibility(View.VISIBLE);
        }
    }

    private void tryShowSpeedCtrlly() {
        if (isSeperateScreenMode()) {
            mSpeedCtrly.setVisibility(View.INVISIBLE);
        } else {
            mSpeedCtrly.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts to the UI thread itself, so compose progress callbacks can call it from any thread.
     */
    private void updateScreenProgress( final int progress ) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((XunleiStickerActivity) getActivity()).updateScreenProgress(progress);
            }
        });

    }

    /**
     * Turns a finished DIY result into a selectable sticker. It returns if the DIY image is
     * missing. On a worker it copies the action config if absent and zips the DIY folder, stopping
     * on failure. The item with id "-1", classify -1 and the zip path then becomes the current
     * sticker on the UI thread, and back is pressed to close the picker.
     */
    private void useDiyAction() {
        if (!FileUtil.isFileExisted(SdkConfig.getDiyImagePath())) {
            return;
        }
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                if (!FileUtil.isFileExisted(SdkConfig.getDiyConfigPath())) {
                    XlpsActionManager.getInstance().copyDiyConfig();        //拷贝动作配置文件
                }

                XlpsZipCompressor xlpsZipCompressor = new XlpsZipCompressor();
                boolean success = xlpsZipCompressor.compress(SdkConfig.getDiyZipPath(), SdkConfig.getDiyDirPath());

                if (success) {
                    Log.d("xlps_diy", "zip succeed");
                } else {
                    Log.d("xlps_diy", "zip fail");
                    return;
                }

                final XlpsActionItem item = new XlpsActionItem();

                item.setId("-1");
                item.setDiy(true);
                item.setClassifyId(-1L);
                item.setFilePath(SdkConfig.getDiyZipPath());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XlpsDiyReport.reportDiyCompleted();
                        XlpsActionItem preActionItem = XlpsActionManager.getInstance().getCurrentActionItem();
                        if (preActionItem != null) {
                            preActionItem.setSelected(false);
                        }

                        XlpsActionManager.getInstance().setCurrentActionItem(item);
                        if (getActivity() != null) {
                            ((XunleiStickerActivity) getActivity()).onStickerInfoChange(item, preActionItem);
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
        });

    }

    /**
     * 回退到第一阶段之前，需要重置一些状态
     */
    public void backToFirstStage() {
        // Restores the first stage. It pauses the player, clears the second-stage draft data,
        // shows the first-stage clips and limit again, enables completion and moves the live view
        // and overlay back to full screen.
        if (!isScreenSecondStage()) {
            return;
        }
        DebugLog.i("alex.log.backTo", "backTo ------- ");
        mXunleiStickerView.setScreenSecondStep(false);
        if (mPlayer != null) {
            mPlayer.pause();
        }
        mVideoPlayerLy.setVisibility(View.INVISIBLE);
        mCurrentShotDraft.mScreenState = ShotDraft.SCREEN_STATE_FIRST;
        mCurrentShotDraft.clearSecondVideoInfo();
        mStickerMask.setVisibility(View.VISIBLE);
        mXunleiStickerView.reset();
        mXunleiStickerView.setSecondHalfState(0);
        mXunleiStickerView.initVideos(mCurrentShotDraft.mVideos);
        mDeletePartBtn.setVisibility(View.VISIBLE);
        mRecordMaxTime = SdkConfig.VIDEO_MAX_DURATION;
        mRecordTime = mXunleiStickerView.getVideoDuration();
        mProgressBar.setGaps(mXunleiStickerView.getVideos(), mRecordTime);
        mProgressBar.setFixPoint(0);
        mXunleiStickerView.setSecondHalfState(0);
        mRecordCompleteBtn.setVisibility(View.VISIBLE);
        mRecordCompleteBtn.setEnabled(true);
        // If the first stage already fills the limit, recording and countdown stay locked, but
        // completion remains possible.
        if (mRecordTime >= mRecordMaxTime) {
            mCtrlView.setEnabled(false);
            mCountSwitchBtn.setEnabled(false);
        } else {
            trySetRecordComplteBtnEnable();
            mCtrlView.setEnabled(true);
            mCountSwitchBtn.setEnabled(true);

        }
        mXunleiStickerView.setY(0);
        mXunleiStickerView.setX(0);
        frameTipBackToFirst();

        mProgressBar.setVisibility( View.VISIBLE );
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStickerMask.getLayoutParams();
        params.height = ScreenUtils.getScreenHeight();
        mStickerMask.setLayoutParams(params);

        DebugLog.i("alex.log.progress", "  ---- ");
    }

    /**
     * Called from onPause and onResume so the controls stay hidden while the filter picker is
     * open.
     */
    public void checkFilterFragmentVisiblity() {
        XunleiStickerActivity activity = (XunleiStickerActivity) getActivity();
        if (activity.isShowingFilterFragment()) {
            mSpeedCtrly.setVisibility(View.GONE);
            mBottomly.setVisibility(View.GONE);
            mLinLocalView.setVisibility(View.GONE);
            mRightCtrlly.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mToply.setVisibility(View.GONE);
            mRecordCompleteBtn.setVisibility(View.GONE);

        }

    }

    /**
     * Discards this session and finishes. When editing, it deletes only clip files that are in
     * neither of the original draft's clip maps and saves the original draft back. For a new
     * session it deletes every clip and the draft. needJump is cleared first, so stopping the
     * recorder cannot open the editor.
     */
    public void deleteAndFinish() {
        needJump = false;
        if (isEditShotDraft()) {
            List<String> paths = mXunleiStickerView.getVideoPaths();
            for (String path : paths) {
                if (!mShotDraft.mVideos.containsKey(path)
                        && (mShotDraft.mVideos2 == null || !mShotDraft.mVideos2.containsKey(path))) {
                    FileUtil.deleteFileOfPath(path);
                    DebugLog.i("alex.log.deletePath", " ======  -------  ");
                }
            }
            DraftUtil.saveShotDraft(mShotDraft, null);// 删除后重置草稿箱
        } else {
            AppLogger.info("log.backDraft", " deleteAndFinish  ---------------------------");

            FileUtil.deleteFiles(mXunleiStickerView.getVideoPaths());
            DraftUtil.deleteDraft(mCurrentShotDraft, null);
        }
        mXunleiStickerView.stopRecorder();

        getActivity().finish();
    }

    /* 删除最新一个片段，并初始化*/
    public void deletePartVideo() {


        XunleiRecorderManager.DeleteInfo deleteInfo = mXunleiStickerView.deletePartVideo();
        DebugLog.i("alex.log.deletePart", "  deletePart: " + deleteInfo);

        // deleteInfo is null when the recorder has nothing to delete; only the UI refresh below
        // runs then.
        if (deleteInfo != null) {
            mCurrentShotDraft.removeVideoActions(deleteInfo.mPath);
            mCurrentShotDraft.removeCameraFilter();
            mCurrentShotDraft.removeSpeed();
            mCurrentShotDraft.removeActionClass();
            mVideoFrames.remove(deleteInfo.mPath);
            if (isEditShotDraft()) {        //编辑草稿
                if (!mShotDraft.mVideos.containsKey(deleteInfo.mPath)) {
                    if (mShotDraft.mVideos2 != null) {
                        if (!mShotDraft.mVideos2.containsKey(deleteInfo.mPath)) {
                            MediaUtils.getVideoInfo(deleteInfo.mPath);
                            FileUtil.deleteFileOfPath(deleteInfo.mPath);

                        }
                    } else {
                        MediaUtils.getVideoInfo(deleteInfo.mPath);
                        FileUtil.deleteFileOfPath(deleteInfo.mPath);
                    }

                    DebugLog.i("alex.log.deletePart", "  deletePart, path:" + deleteInfo.mPath);
                }
            } else {

                FileUtil.deleteFileOfPath(deleteInfo.mPath);

            }
        }
        long remain = mXunleiStickerView.getVideoDuration();
        trySetRecordCompleteBtnDisable();
        // The audio position list is popped only when music exists, matching pauseRecorder, which
        // only adds a position when there is a player.
        if (mAudioPlayer != null) {
            mCurrentShotDraft.removeAudioPos();
            mDeleteHappened = true;
        }
        mRecordTime = remain;
        enterAutoComplete(false);
        // With nothing left, the screen returns to its unstarted state and the draft is removed:
        // an edited draft through deleteDraftNotDeleteTemp, and a new one outside the second
        // stage. The draft list is then notified over EventBus.
        if (remain <= 0) {

            if (!isScreenSecondStage()) {
                mRecordCompleteBtn.setVisibility(View.INVISIBLE);
            } else {
                mRecordCompleteBtn.setVisibility(View.VISIBLE);
            }
            mDeletePartBtn.setVisibility(View.INVISIBLE);
            mRecordState = UNSTART_RECORD; // 将状态回归初始
            mToply.setVisibility(View.VISIBLE);
            tryShowMusicIv();
            if (mMusicInfo != null) {
                tryShowMusicClipIv();
            }
            mProgressBar.setVisibility(View.INVISIBLE);
            tryShowLocalView();
            if (isEditShotDraft()) {
                DraftUtil.deleteDraftNotDeleteTemp(mCurrentShotDraft);
            } else {
                if (!isScreenSecondStage()) {
                    AppLogger.info("log.backDraft", " deletePartVideo  ---------------------------");
                    DraftUtil.deleteDraft(mCurrentShotDraft, null);
                }
            }
            EventBus.getDefault().post(new XlpsDraftActivity.MessageEvent(mCurrentShotDraft));
            mVideoLastFrameTip.setVisibility(View.INVISIBLE);
            mFrameTipSwitch.setVisibility(View.GONE);
            showSeperateScreenBtn();
        } else {
            mFrameTipSwitch.setVisibility(View.VISIBLE);
            loadLastFrameFor(mXunleiStickerView.getCurrentPath());
            hideSeperateScreenBtn();
        }

        DebugLog.i("alex.log.deletePart", "  videos:  " + mXunleiStickerView.getVideos().size() + "  remain:  " + remain);
        mProgressBar.setGaps(mXunleiStickerView.getVideos(), remain);
        autoSaveDraft();

        // The seek target is the last resume position taken from mFirstVideoPauseList: with [0,
        // 3200], deleting the second clip seeks to 3200 and leaves [0]. An empty list falls back
        // to mRecordTime.
        if (isSeperateScreenMode() && isScreenSecondStage() && mPlayer != null && mPlayer.getCurrentPosition() != 0) {
            int seekTime = 0;
            if (mRecordTime >= 0) {
                if (mCurrentShotDraft.mFirstVideoPauseList != null && !mCurrentShotDraft.mFirstVideoPauseList.isEmpty()) {
                    int lastIndex = mCurrentShotDraft.mFirstVideoPauseList.size() - 1;
                    seekTime = mCurrentShotDraft.mFirstVideoPauseList.remove(lastIndex);
                } else {
                    seekTime = (int) mRecordTime;
                }

            }

            AppLogger.info("xlps_screen11", "seek time=" + seekTime);
            mPlayer.seekTo(seekTime);
        }

    }

    public String getTopic() {
        return mTopic;
    }

    /**
     * Reports a shoot status with the current recorded time cast to int.
     */
    public void hubbleShootVideoStatus(String type) {
        ShootVideoStatus shootVideoStatus = new ShootVideoStatus(type, (int) mRecordTime);
        Hubble.onEvent(getContext(), shootVideoStatus);
    }

    /**
     * Chooses left/right split. The mask covers the right half, and the speed is forced back to
     * normal for the recorder, the stored state and the music. The player layout's right margin is
     * half the screen width, leaving it the left half.
     */
    public void intoLRScreen() {
        mStickerMask.setVisibility(View.VISIBLE);
        mStickerMask.setX(ScreenUtils.getScreenWidth() / 2);
        DebugLog.i("log.sreen", "  width: " + mStickerMask.getWidth());
        mStickerMask.setY(0);
        mCurrentShotDraft.mScreenMode = ShotDraft.SCREEN_MODE_LR;
        mSeperateScreenBtn.setVisibility(View.GONE);
        mSpeedCtrly.setVisibility(View.INVISIBLE);
        mLinLocalView.setVisibility(View.INVISIBLE);

        mXunleiStickerView.setMode(SpeedMode.NORMAL, 1);
        selecteView(mNormalBtn);
        mSpeedMode = 0;
        XunleiRecorderStateHelper.getInstance().setSpeedMode(0);

        if (mAudioPlayer != null) {
            mAudioPlayer.setSpeed(1.0f);
        } else {
            mXunleiStickerView.setAudioOn(true);
        }

        int screenWidth = ScreenUtils.getScreenWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoPlayerLy.getLayoutParams();
        layoutParams.rightMargin = screenWidth / 2;
        layoutParams.bottomMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.height = ScreenUtils.getScreenHeight();
        mVideoPlayerLy.setLayoutParams(layoutParams);

    }

    /**
     * Chooses up/down split. The mask covers the bottom half, the speed is forced to normal, and a
     * bottom margin of half the screen height leaves the player the top half.
     */
    public void intoUDScreen() {
        mStickerMask.setVisibility(View.VISIBLE);
        mStickerMask.setY(ScreenUtils.getScreenHeight() / 2);
        mStickerMask.setX(0);
        mCurrentShotDraft.mScreenMode = ShotDraft.SCREEN_MODE_UD;
        mSeperateScreenBtn.setVisibility(View.GONE);
        mSpeedCtrly.setVisibility(View.INVISIBLE);
        mLinLocalView.setVisibility(View.INVISIBLE);

        selecteView(mNormalBtn);
        mSpeedMode = 0;
        XunleiRecorderStateHelper.getInstance().setSpeedMode(0);
        mXunleiStickerView.setMode(SpeedMode.NORMAL, 1);
        if (mAudioPlayer != null) {
            mAudioPlayer.setSpeed(1.0f);
        } else {
            mXunleiStickerView.setAudioOn(true);
        }

        int screenHeight = ScreenUtils.getScreenHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoPlayerLy.getLayoutParams();
        layoutParams.bottomMargin = screenHeight / 2;
        layoutParams.rightMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.height = ScreenUtils.getScreenHeight();
        mVideoPlayerLy.setLayoutParams(layoutParams);

    }

    public boolean isCountdowning() {
        return mCountDownHelper.isCounting();
    }

    public boolean isFrameTipOpen() {
        return mIsFrameTipOpen;
    }

    /**
     * Callback from RecordAudioPermissionDetect, which is started in onResume and stopped in
     * onPause.
     */
    @Override
    public void isPermit(boolean isAudioPermit) {
        this.mIsAudioPermit = isAudioPermit;
        DebugLog.i("alex.log.isPermit", "isPermit: " + isAudioPermit);
    }

    /**
     * Saves the draft as a manual save (type 2) and finishes when the save reports success; a
     * failure toast goes through the handler. With no clips, an edited draft is deleted and the
     * screen finishes; a new session just returns.
     */
    public void manualSaveAndFinish() {
        mIsManSave = true;
        composeCurrentShotDraft(1);
        if (mCurrentShotDraft.mVideos == null || mCurrentShotDraft.mVideos.size() <= 0) {

            if (isEditShotDraft()) {
                AppLogger.info("log.backDraft", " manualSaveAndFinish  ---------------------------");
                DraftUtil.deleteDraft(mShotDraft, null);
                finishActivity();
            }
            return;
        }
        DebugLog.i("log.save", "  videosize:  " + getDuration(mCurrentShotDraft.mVideos) + "  video2: " + getDuration(mCurrentShotDraft.mVideos2));
        mCurrentShotDraft.mTopic = "";
        mCurrentShotDraft.mTitle = "";
        DraftUtil.saveShotDraft(mCurrentShotDraft, new DraftUtil.SaveDraftCallback() {
            @Override
            public void onSaveComplete(boolean success) {
                if (success) {
                    finishActivity();
                } else {
                    mHandler.sendEmptyMessage(MSG_SAVE_DRAFT_FAIL);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new track resets clipping to the start and rebuilds the music player; with no extra or
        // a missing file the old music stays. The clip icon then follows whether music exists.
        if (requestCode == REQUESST_CODE_CATEGORY) {

            if (data != null) {
                MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("music_info");
                if (musicInfo != null) {
                    this.mMusicInfo = musicInfo;
                    mHadClipMusic = false;
                    mMusicClipStartTime = 0;
                    setMusicFilePath(mMusicInfo);
                }
            }
            mMusicClipIcon.setVisibility(mMusicInfo == null ? View.GONE : View.VISIBLE);
        } else if (requestCode == REQUEST_CODE_VIDEO_PUBLISH) {

            // Back from the preview: clip settings are taken from the returned clip info, and the
            // music player is rebuilt only when a returned track has a different id.
            if (data != null) {
                MusicInfo newMusicInfo = (MusicInfo) data.getSerializableExtra("music_info");
                MusicClipInfo musicClipInfo = (MusicClipInfo) data.getSerializableExtra("music_clip_info");
                if (musicClipInfo != null && musicClipInfo.isValidCliped()) {
                    mHadClipMusic = true;
                    mMusicClipStartTime = musicClipInfo.getClipStartTime();
                } else {
                    mHadClipMusic = false;
                }
                if (newMusicInfo != null) {
                    if (mMusicInfo == null || mMusicInfo.musicId != newMusicInfo.musicId) {
                        setMusicFilePath(newMusicInfo);
                    }
                }

            }

        } else if (requestCode == REQUEST_CODE_DIY) {
            if (resultCode == Activity.RESULT_OK) {
                useDiyAction();
            }
        }

    }

    @Override
    public void onBackPressed() {
        processBack();
    }

    /**
     * Dispatches clicks. Completion needs more than 3000 ms recorded and pauses before composing.
     * Speed buttons only act when a different one is tapped, and each reports its own speed label.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v.getId() == R.id.btn_camera_preview_ok) {
            // record done

            if (mRecordTime > 3000) {
                DebugLog.i("alex.log.audio", " pauserecorder ---  onClick");
                pauseRecorder(false);
                tryJumpToEdit(mXunleiStickerView.getVideoPaths());
            } else {
                ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "还未到达最短录制3秒！");
            }
        } else if (id == R.id.btn_slow) {
            if (mCurrentSelectedSpeed != v) {
                selecteView(v);
                selectSpeedMode(2);
                mReport.reportSelectVideoSpeed("0.33");
            }
        } else if (id == R.id.btn_very_slow) {
            if (mCurrentSelectedSpeed != v) {
                selecteView(v);
                selectSpeedMode(1);
                mReport.reportSelectVideoSpeed("0.25");
            }
        } else if (id == R.id.btn_normal) {
            if (mCurrentSelectedSpeed != v) {
                selecteView(v);
                selectSpeedMode(0);
                mReport.reportSelectVideoSpeed("1");
            }
        } else if (id == R.id.btn_fast) {
            if (mCurrentSelectedSpeed != v) {
                selecteView(v);
                selectSpeedMode(3);
                mReport.reportSelectVideoSpeed("2");
            }
        } else if (id == R.id.btn_very_fast) {
            if (mCurrentSelectedSpeed != v) {
                selecteView(v);
                selectSpeedMode(4);
                mReport.reportSelectVideoSpeed("3");
            }
        } else if (id == R.id.xunlei_countdownSwitch) {
            // Same permission gate as startRecorder: at normal speed without audio permission the
            // countdown is refused.
            if (!mIsAudioPermit && mSpeedMode == 0) {
                ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "请开启录音权限");
            } else {
                enterCountDown();
            }
        } else if (id == R.id.lin_local) {
            ((XunleiStickerActivity) getActivity()).changeTabToLocalVideo();

        } else if (id == R.id.iv_delete_last_part_video) {
            ((XunleiStickerActivity) getActivity()).showDeleteVideoPartyDialog();
        } else if (id == R.id.xlps_video_frame_tip_switch) {
            // Opening the tip loads the current clip's last frame at once; closing it just hides
            // the overlay and keeps the cache.
            if (isFrameTipOpen()) {
                setFrameTipOpen(false);
                mVideoLastFrameTip.setVisibility(View.INVISIBLE);
                mFrameTipSwitch.setActivated(false);
                reportVideoSwitch("off");

            } else {
                setFrameTipOpen(true);
                loadLastFrameFor(mXunleiStickerView.getCurrentPath());
                mFrameTipSwitch.setActivated(true);
                reportVideoSwitch("on");
            }
        } else if (id == R.id.music_icon) {
            XunleiShortVideoSdk.startXunleiMusicCategoryActivityForResult(this, XunLeiBaseMusicFragment.From.VIDEORECORD, REQUESST_CODE_CATEGORY);

        } else if (id == R.id.ib_camrea_preview_close) {
            processBack();
        } else if (id == R.id.xlps_camera_preview_filter_container) {
            showCameraFilter();
            ShootButtonClick.reportFilterEntranceClick();
        } else if (id == R.id.iv_camera_preview_action) {
            showActionFragment();
        } else if (id == R.id.xunlei_seperate_screen_btn) {
            showSelectScreenModeDialog();
            EditPageReport.reportMultiscreenClick();
        }

    }

    /**
     * Starts a stopped recorder or resumes a paused one. Setting mCanRecordPause lets the next
     * release on the record control pause this take.
     */
    @Override
    public void onCountDownOver() {

        mProgressBar.setVisibility(View.VISIBLE);
        mBottomly.setVisibility(View.VISIBLE);
        mCanRecordPause = true;
        if (getRecorderState() == XunleiRecorderManager.State.STOP) {
            startRecorder();
        }
        if (getRecorderState() == XunleiRecorderManager.State.PAUSE) {
            resumeRecorder();
        }
        mCountDownHelper.setReady(false);
    }

    /**
     * Registers as the activity's back-press listener and as a filter listener; the permission
     * detector is only created here and started in onResume.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((XunleiStickerActivity) getActivity()).setBackPressedListener(this);
        mRecordAudioPermissionDetect = new RecordAudioPermissionDetect(getContext(), this);

        XlpsCameraFilterManager.getInstance().addChangeListener(this);
        EffectPreferences.incrementEnterStickerCount(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.xlps_fragment_recoder, container, false);

        initView(mRootView);

        return mRootView;
    }

    /**
     * needJump and music looping are cleared before stopRecorder, so a completion or music-stop
     * callback arriving afterwards does nothing. Pending handler messages are dropped before the
     * players are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        needJump = false;
        mShouldPlayOnStop = false;
        stopRecorder();
        mAudioManager = null;
        mXunleiStickerView.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        if (mMusicClipView != null) {
            mMusicClipView.release();
        }
        XlpsCameraFilterManager.getInstance().removeFilterChangeListener(this);
    }

    public void onDiyClick(XlpsActionItem actionItem) {
        checkIsDiyClick(actionItem);
    }

    /**
     * Keeps both filter pagers on the current filter whenever the manager changes it, including
     * the restore in checkShotDraft.
     */
    @Override
    public void onFilterChanged(int currentFilterIndex, int pastFilterIndex) {
        mFilterViewPager.scrollTo(currentFilterIndex);
        mFilterNames.scrollTo(currentFilterIndex);


    }

    /**
     * Restores controls after a picker closes; with recorded time the bar and complete button
     * return and the local-video entry stays hidden.
     */
    public void onHideCameraFilter() {
        tryShowSpeedCtrlly();
        mBottomly.setVisibility(View.VISIBLE);
        tryShowLocalView();
        mRightCtrlly.setVisibility(View.VISIBLE);
        if (mRecordTime > 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRecordCompleteBtn.setVisibility(View.VISIBLE);
            mLinLocalView.setVisibility(View.GONE);
        }
        mToply.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the audio focus taken in onResume and nulls the manager, so onPause relies on
     * onResume having run first. It pauses any take, detaches face events and stops the permission
     * check. It auto-saves unless leaving for the preview and cancels a countdown. The player
     * position is stored so the next surface reopens there.
     */
    @Override
    public void onPause() {
        super.onPause();

        mAudioManager.abandonAudioFocus(null);
        mAudioManager = null;
        DebugLog.i("alex.log.audio", " pauserecorder ---  onPause");
        pauseRecorder(false);
        // With nothing recorded, the music icon comes back and the frame-tip switch is hidden.
        if (getVideoDuration() == 0) {
            tryShowMusicIv();
            mFrameTipSwitch.setVisibility(View.GONE);
            DebugLog.i("frameTip", "frameTip onPause gone");
        }
        mXunleiStickerView.onPause();
        mXunleiStickerView.setFaceAttributeChangeListener(null);
        mRecordAudioPermissionDetect.stopCheck();
        if (mSaveVideoToDraft) {
            autoSaveDraft();
        }
        if (mCountDownHelper.isCounting()) {
            mCountDownHelper.stopCount();
            onStopCountDown();
        }
        DebugLog.i("xlps.autosave", "onPause ------  ");

        checkFilterFragmentVisiblity();
        if (isSeperateScreenMode() && isScreenSecondStage() && mPlayer != null) {
            mPlayer.pause();
            mLastMediaPlayerPos = (int) mPlayer.getCurrentPosition();
            AppLogger.info("xlps_screen", " on pause and reset --------" + mLastMediaPlayerPos);
        }
    }

    /**
     * After the recorder stops a clip, its last frame is loaded for the tip, except once the full
     * maximum length has been recorded.
     */
    @Override
    public void onRecorderStop() {
        if (mRecordTime < SdkConfig.VIDEO_MAX_DURATION) {
            loadLastFrameFor(mXunleiStickerView.getCurrentPath());
        }
    }

    /**
     * Restores a pending draft once, or otherwise rebuilds the first-stage player surface. It
     * clears mIsVideoComposing, turns auto-save back on, takes music audio focus and resumes the
     * camera. Recording controls are then enabled only with permissions and a valid beauty
     * license.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mNeedInitDraftOnResume) {
            mNeedInitDraftOnResume = false;
            initDraftMessage();
        } else {
            initVideoPlayerSurfaceView();
        }

        mIsVideoComposing = false;
        setSaveVideoToDraft(true);

        mAudioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mXunleiStickerView.onResume();
        XunleiStickerActivity activity = (XunleiStickerActivity) getActivity();
        int permission = activity.havePermissions();
        boolean licenseSuccess = true;
        if (XunleiShortVideoSdkImpl.getInstance().isOpenBeauty()) {

            licenseSuccess = STLicenseUtils.checkLicense(getContext());
            mBeauty.setVisibility(View.VISIBLE);
        } else {
            mBeauty.setVisibility(View.GONE);
        }
        // havePermissions() must return 0 and the license check must pass. Even then, recording is
        // locked once the stage limit is reached.
        if (permission == 0 && licenseSuccess) {
            if (mRecordTime >= mRecordMaxTime) {
                mCountSwitchBtn.setEnabled(false);
                mCtrlView.setEnabled(false);
            } else {
                mCountSwitchBtn.setEnabled(true);
                mCtrlView.setEnabled(true);
            }
        } else {
            if (!licenseSuccess) {
                ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "无授权");
            }
            mCountSwitchBtn.setEnabled(false);
            mCtrlView.setEnabled(false);
        }
        if (mRecordTime > 0) {
            mProgressBar.setVisibility(View.VISIBLE);

            if (mRecordTime < SdkConfig.VIDEO_MAX_DURATION) {
                mFrameTipSwitch.setVisibility(View.VISIBLE);
            } else {
                mFrameTipSwitch.setVisibility(View.GONE);
                DebugLog.i("frameTip", "frameTip ----- gone");
            }
        }

        mBottomly.setVisibility(View.VISIBLE);
        if (activity.isShowingPickFragment()) {
            mSpeedCtrly.setVisibility(View.GONE);
            mBottomly.setVisibility(View.GONE);
            mLinLocalView.setVisibility(View.GONE);
        }
        mRecordAudioPermissionDetect.startCheckRecordPermission();

        // An open clip panel is restarted so its preview plays again after returning.
        if (mMusicClipView.isShowing()) {
            mMusicClipView.stop();
            showClipMusic();
        }

        // Face events arrive through this listener and are posted to the handler, which updates
        // the no-face tip; onPause removes the listener.
        mXunleiStickerView.setFaceAttributeChangeListener(new XunleiCameraDisplay.FaceAttributeChangeListener() {
            @Override
            public void onFaceAttributeChanged(String attribute) {
                Message message = mHandler.obtainMessage(MSG_FACE_ATT_CHANGE, attribute);
                mHandler.sendMessage(message);
            }
        });
        checkShotDraft();
        checkFilterFragmentVisiblity();
        AppLogger.info("xlps_screen", " on resume--------");
    }

    public void onStickerPageDismiss() {
        onHideCameraFilter();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMusicClipView.isShowing()) {
            mMusicClipView.stopMusic();
        }
    }

    /**
     * On one device model checked by DeviceInfoUtil, losing focus pauses the take. Gaining focus
     * offers the speed and camera guide pop-ups.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugLog.i("alex.log.audio", " pauserecorder --- ** onWindowFocus : " + hasFocus);
        if (DeviceInfoUtil.isOppoR9() && !hasFocus) {
            DebugLog.i("alex.log.audio", " pauserecorder --- ** onWindowFocus");
            pauseRecorder(false);
        }
        if (hasFocus) {
            XlpsPopWindowUtil.showSpeedPop(mSpeedCtrly, getContext());
            XlpsPopWindowUtil.showCameraPop(mRippleView, getContext());
        }
    }

    public void reportVideoSwitch(String action) {
        ShootVideoSwitchClick videoSwitchClick = new ShootVideoSwitchClick();
        videoSwitchClick.putKeyValue("type", action);
        Hubble.onEvent(videoSwitchClick);
    }

    /**
     * Applies a sticker and shows its motion hint for 3000 ms. Any pending hide message is removed
     * first, so a new sticker restarts the timer.
     */
    public void setCurrentStickerInfo(XlpsActionItem actionItem) {
        mXlpsActionItem = actionItem;
        mXunleiStickerView.setCurrentSticker(actionItem);
        if (!TextUtils.isEmpty(actionItem.getMotion())) {
            mActionTipTv.setVisibility(View.VISIBLE);
            mActionTipTv.setText(actionItem.getMotion());
            mHandler.removeMessages(MSG_HIDE_ACTION_TIP);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_ACTION_TIP, 3000);
        } else {
            mActionTipTv.setVisibility(View.GONE);
            mHandler.removeMessages(MSG_HIDE_ACTION_TIP);
        }
    }

    public void setFrameTipOpen(boolean isFrameTipOpen) {
        this.mIsFrameTipOpen = isFrameTipOpen;
    }

    /**
     * Installs music from musicInfo, ignoring null or a missing file. The previous player is
     * paused and released. The new player loops through MSG_MUSIC_ONSTOP, the microphone is turned
     * off, and the track speed follows the current speed mode.
     */
    public void setMusicFilePath(MusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        String localPath = musicInfo.localPath;
        if (!FileUtil.isFileExisted(localPath)) {
            return;
        }
        mMusicInfo = musicInfo;
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
            mAudioPlayer.release();
        }
        if (mMusicIv != null) {
            if (!mMusicInfo.isFromLocal()) {
                Glide.with(getContext())
                        .load(mMusicInfo.posterUrl)
                        .placeholder(R.drawable.xlps_video_raw_audio)
                        .into(new GlideDrawableImageViewTarget(mMusicIv) {
                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                                        GlideAnimation<? super GlideDrawable> transition) {
                                super.onResourceReady(resource, transition);
                                mMusicIv.setImageDrawable(resource);
                            }

                        });
            } else {
                mMusicIv.setImageResource(R.drawable.xlps_video_raw_audio);
            }

        }
        mAudioPlayer = new XlpsAudioplayerBJ(localPath);
        mShouldAudioPlay = true;
        mHasChangeMusic = true;// 设置音乐，则置true
        DebugLog.i("alex.log.play", "  setMusicPath ");
        mAudioPlayer.setPlayerCallback(new XlpsAudioPlayerCallback() {
            @Override
            public void onAudioPlayerStop() {
                if (mShouldPlayOnStop) {
                    Message message = mHandler.obtainMessage(MSG_MUSIC_ONSTOP);
                    mHandler.sendMessage(message);
                }
            }
        });
        if (mXunleiStickerView != null) {
            mXunleiStickerView.setAudioOn(false);
        }
        mAudioPlayer.setSpeed(getAudioFactor(mSpeedMode));
        reportSelectMusic(mMusicInfo);

    }

    public void setSaveVideoToDraft(boolean saveVideoToDraft) {
        mSaveVideoToDraft = saveVideoToDraft;
    }

    public void setTopic(String topic) {
        mTopic = topic;
    }

    /**
     * Opens an existing draft. The working draft is a copy so the original's clip list stays
     * intact for the delete rules. Music clip settings come from the draft, and the screen itself
     * is rebuilt in the next onResume through initDraftMessage.
     */
    public void setVideoDraft(ShotDraft draft) {
        if (draft == null) {
            return;
        }

        mEnterWithDraft = true;
        mShotDraft = draft;
        mCurrentShotDraft = mShotDraft.copy();
        if (mCurrentShotDraft.mMusicClipInfo != null) {
            mHadClipMusic = true;
            mClipPath = draft.mMusicClipInfo.getClipPath();
            mMusicClipStartTime = draft.mMusicClipInfo.getClipStartTime();
        }

        mNeedInitDraftOnResume = true;
    }

}
