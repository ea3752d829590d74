/*
 * Drives the edit-and-publish screen for a recorded or imported short video. onCreate reads the
 * intent into mShotDraft, mVideoItem and the music fields, builds the views, then creates an
 * XlpsXlMediaPlayer that loops the composed video with the chosen music, filter and effects. Each
 * edit (topic, title, cover, music pick and clip, filter swipe, location, frame and time effects)
 * updates fields that composeDraft copies into mShotDraft. The draft is auto-saved from onPause
 * while mSaveVideoToDraft is true, and on some devices after each edit. Publishing runs
 * composeVideoMusic to export a new mp4 through XlpsComposeManager; doUpLoadVideo then checks the
 * network, and doUpload fills mVideoItem and hands it to VideoUploadManager. Leaving goes through
 * tryFinishActivity, which saves, discards or asks first, depending on where the draft came from
 * and whether effects exist.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.EffectPreferences;
import com.common.XunleiRecorderStateHelper;
import com.common.dialogs.CommonConfirmDialog;
import com.common.dialogs.DismissDialog;
import com.common.filter.MaxLengthFilter;
import com.common.handler.SafeHandler;
import com.common.log.AppLogger;
import com.common.voicepermission.DeviceInfoUtil;
import com.common.widget.CircleImageView;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.ui.XunleiStickerActivity;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XlpsBaseActivity;
import com.cyvolio.shortvideolib.XlpsExtrasParams;
import com.cyvolio.shortvideolib.XunleiPublishFinisher;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.XlpsDraftActivity;
import com.cyvolio.shortvideolib.activity.XlpsLocationActivity;
import com.cyvolio.shortvideolib.activity.music.XunLeiBaseMusicFragment;
import com.cyvolio.shortvideolib.activity.music.data.MusicClipInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.preview.XlpsPreviewItem;
import com.cyvolio.shortvideolib.activity.xlmedia.filter.XlpsFilter;
import com.cyvolio.shortvideolib.activity.xlmedia.filter.XlpsFilterManager;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.cover.XlpsCoverHelper;
import com.cyvolio.shortvideolib.edit.effect.manager.XlpsEffectManager;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffectInterface;
import com.cyvolio.shortvideolib.fragment.OnFragmentBackListener;
import com.cyvolio.shortvideolib.fragment.VideoEditTitleFragment;
import com.cyvolio.shortvideolib.fragment.XlpsVideoPosterPickFragment;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;
import com.cyvolio.shortvideolib.hubble.data.RecordPageReport;
import com.cyvolio.shortvideolib.hubble.data.ShootSaveDraftClick;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.location.XlpsLocationListener;
import com.cyvolio.shortvideolib.location.XlpsLocationManager;
import com.cyvolio.shortvideolib.location.XlpsLocationState;
import com.cyvolio.shortvideolib.location.XlpsLocationType;
import com.cyvolio.shortvideolib.location.XlpsUniversity;
import com.cyvolio.shortvideolib.location.gps.XlpsGps;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsError;
import com.cyvolio.shortvideolib.location.gps.XlpsGpsResponseListener;
import com.cyvolio.shortvideolib.location.network.XlpsLocationError;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.model.SettingManager;
import com.cyvolio.shortvideolib.phone.XlpsBindPhoneCallback;
import com.cyvolio.shortvideolib.phone.XlpsPhoneCheckListener;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.upload.VideoUploadManager;
import com.cyvolio.shortvideolib.upload.XlpsEditData;
import com.cyvolio.shortvideolib.upload.check.XunleiUploadCheckManager;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.MediaUtils;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.utils.SizeFormatter;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;
import com.cyvolio.shortvideolib.video.OnVideoFragmentInteractionListener;
import com.cyvolio.shortvideolib.video.VideoSliceConfig;
import com.cyvolio.shortvideolib.view.dialog.VideoPublishProgressDialog;
import com.cyvolio.shortvideolib.view.dialog.XlpsPopWindowUtil;
import com.cyvolio.shortvideolib.view.effect.XlpsEffectFragment;
import com.cyvolio.shortvideolib.view.effect.XlpsFrameEffectFragment;
import com.cyvolio.shortvideolib.view.effect.XlpsTimeEffectFragment;
import com.cyvolio.shortvideolib.view.filter.XlpsFilterDivider;
import com.cyvolio.shortvideolib.view.filter.XlpsFilterViewAdapter;
import com.cyvolio.shortvideolib.view.music.XlpsMusicClipView;
import com.cyvolio.xlmediasdk.media.xmformater.MediaFormater;
import com.cyvolio.xlmediasdk.media.xmgenerator.view.XMBaseView;
import com.cyvolio.xlmediasdk.media.xmobject.xmlayout.XMLayout;
import com.cyvolio.xlmediasdk.media.xmplayer.XMPlayer;
import com.cyvolio.xlmediasdk.media.xmplayer.view.XMPreviewView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class XlpsVideoPreviewActivity extends XlpsBaseActivity implements View.OnClickListener, XlpsCoverHelper.CoverChangeListener, OnVideoFragmentInteractionListener {

    protected static final int FRAGMENT_ID_VIDEO_COVER = 102;
    private static final String TAG = XlpsVideoPreviewActivity.class.getSimpleName();
    /**
     * Request code for the music category picker; onActivityResult reads the music_info extra from
     * its result and swaps the player's music.
     */
    public static final int REQUESST_CODE_CATEGORY = 40000;
    /**
     * Request code for the location picker; its reply is routed to handleChooseLocationResult,
     * which also handles a null reply.
     */
    private static final int REQUEST_CODE_LOCATION = 1024;
    /**
     * Milliseconds over which the filter name label fades from fully opaque to transparent after
     * each filter change.
     */
    private static final long FILTER_ANIM_DURATION = 3000;
    /**
     * A scroll step only counts as a filter swipe when |dy| / |dx| is below this ratio. For dx 100
     * and dy 50 the ratio 0.5 passes; for dy 60 the ratio 0.6 is rejected.
     */
    private static final float FILTER_TRIGGER_BIAS = 0.577f;
    /**
     * Minimum absolute horizontal distance, in pixels, of a single onScroll step before it may
     * switch filters; slower drags never switch.
     */
    private static final int FILTER_TRIGGER_DISTANCE = 50;
    /**
     * Ids 100 to 105 are passed to createFragment, looked up with findFragmentById in transit and
     * compared in onAction. 104 and 105 open the time and frame effect panels in
     * fragment_container, the others go into frag_content. createFragment returns null for 103, so
     * transit opens nothing for it.
     */
    protected static final int FRAGMENT_ID_VIDEO_TOPIC = 100;
    protected static final int FRAGMENT_ID_VIDEO_EDIT = 101;
    protected static final int FRAGMENT_ID_VIDEO_PERMISSION = 103;
    private static final int FRAGMENT_ID_EFFECT_TIME = 104;
    private static final int FRAGMENT_ID_EFFECT_FRAME = 105;
    /**
     * Upper bound given to MaxLengthFilter on the title field; input beyond it is blocked and a
     * centered toast is shown.
     */
    private static final int TITLE_LIMIT = 30;
    /**
     * Location labels longer than this are cut in setLocationTv to one character fewer plus an
     * ellipsis.
     */
    private static final int LOCATION_LENGTH_LIMIT = 7;

    protected XlpsMusicClipView mClipView;
    protected FrameLayout mClipViewLy;
    protected TextView mClipViewBtn;
    protected FrameLayout mFilterLy;
    protected TextView mFilterNameTv;
    protected TextView mFilterViewNameTv;
    /**
     * Source of the screen, from the key_from extra. isVideoFromLocal, getFromType, handleData and
     * tryFinishActivity branch on the values local, recorder and draft.
     */
    protected String mFrom;
    private TextView mCancelMvTv;
    private TextView mFinishMvTv;
    protected LinearLayout mMvChooseContainer;
    protected MusicInfo mMusicInfo;
    protected TextView mBtnClose;
    protected LinearLayout mBtnTopic;
    protected TextView mBtnCover;
    protected CheckBox mCheckBoxThumb;
    protected LinearLayout mLinThumb;
    protected RelativeLayout mVideoContainer;
    protected RelativeLayout mContainer;
    protected TextView mTvTitle;
    private TextView mTopicTexView;
    private ImageView mTopicIcon;
    private LinearLayout mLinTopic;
    private RelativeLayout mTopicTitleLy;
    private LinearLayout mTopicCoverLy;
    protected RelativeLayout mBottomEditLy;
    protected View mEditGroupLy;
    private FrameLayout mFragmentContainer;
    /**
     * Topic shown on the topic button and written into drafts and uploads. It is set from the
     * intent, replaced on first resume by the extra params or the draft topic, and replaced again
     * by the topic fragment's result.
     */
    protected String mDefaultTopic = "";
    protected String mTopic;
    protected LinearLayout mIBtnUpload;
    private ImageView mPublishIcon;
    private TextView mPublishTv;
    private FrameLayout mEditTitleBg;
    private TextView mEditTitleSure;
    protected EditText mTitleEditText;
    /**
     * True while the title field is in edit mode. Back press, pause, location clicks and any other
     * click close editing through sureTitleClick first.
     */
    protected boolean mIsTitleEditing = false;
    /**
     * Last accepted title text, copied from the field by the TextWatcher once any '#' edit has
     * been undone.
     */
    protected String mTitle = "";
    private XlpsEditData mEditData;

    /**
     * Set once the user confirms a cover in the cover picker fragment.
     */
    protected AtomicBoolean mCoverSelected = new AtomicBoolean(false);
    protected MusicClipInfo mExtraMusicClipInfo;
    protected Bitmap mVideoThumbnail;
    protected ShotDraft mShotDraft;
    protected String mClipPath;
    /**
     * Start offset of the music clip. It is restored from a draft or the extra clip info, set when
     * the clip view starts a clip, and reset to 0 when a different song is picked.
     */
    protected long mLastClipMusicStartTime;
    /**
     * While true, onPause auto-saves the draft. Finishing after export, an explicit save or back
     * navigation clear it first, so the pause that follows does not write again. Each onResume
     * sets it back to true.
     */
    protected boolean mSaveVideoToDraft = true;
    /**
     * True once the music has been clipped; getMusicClipInfo only builds clip info when it is set,
     * and picking another song clears it.
     */
    public boolean mHadClipMusic;
    private RelativeLayout mReTopBar;
    private FrameLayout mFraRightBar;
    private VideoItem mVideoItem;
    protected LinearLayout mBottomOpBar;
    private XlpsCoverHelper mCoverHelper;
    /**
     * Index of the applied filter, -1 before any is chosen. Swipes wrap it within the filter
     * count, and drafts store it as mFilterId.
     */
    protected int mFilterIndex = -1;
    protected FrameLayout mFilterOpLayer;
    protected OnFragmentBackListener onFragmentBackListener;
    /**
     * Index picked in the filter list panel; sureSelectFilter copies it into mFilterIndex when the
     * panel is confirmed or closed with back.
     */
    protected int mSelectedFilterIndex;

    private int mCoverLoadedCount = 0;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Top and bottom margins for the topic/cover row. initTitleView sets 39 for the keyboard-open
     * layout and 78 for the normal one, and the layout listener applies them as pixels.
     */
    private int mTopicCoverMarginForKeyBoard;
    private int mTopicCoverMarginNormal;
    /**
     * Amount subtracted from the keyboard height when scrolling the topic/title row up;
     * initKeyBoard sets it to 70 dp in pixels.
     */
    private int mInitTopicTitleLyBottomMargin = 0;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Guards against starting a second export while one is running; it is cleared when the export
     * finishes or is cancelled.
     */
    private AtomicBoolean mRendering = new AtomicBoolean(false);
    /**
     * Lets trySaveToLocal export the watermarked copy at most once per screen instance, whatever
     * the checkbox state on that first call.
     */
    private AtomicBoolean mSaveThumb = new AtomicBoolean(false);
    /**
     * Exporter of the running compose. The 100 ms progress timer and the finish callback both use
     * it under its own monitor, and the finish callback sets it to null.
     */
    private MediaFormater mMediaFormater;
    private XlpsXlMediaPlayer mPlayer;
    private SafeHandler mHandler;
    /**
     * Makes onResume start the player and apply the extra-params topic only on the first resume.
     */
    private boolean mFirstEnter = true;
    private ImageView mIbCamreaPreviewClose;
    private CircleImageView mMusicIcon;
    private TextView mMusicTitle;
    private TextView mMusicTitleRaw;
    private LinearLayout mHorizontalScrollTipsView;
    private TextView mKnowView;
    /**
     * Copy of an imported-video draft taken before any edits. showCancelPublishDialog saves it
     * back when the user leaves without saving.
     */
    private ShotDraft mDraftNotModify;
    /**
     * Set once an export has started. While set, onResume keeps the player paused, and a later
     * publish click skips export and uploads the existing file. Only onCancel clears it.
     */
    private boolean mStartCompose = false;
    private TextView mDraftTv;
    private ImageView mDraftIcon;
    private LinearLayout mDraftLy;
    private ImageView mLocationIcon;
    private TextView mLocationTv;
    private LinearLayout mLocationLy;
    /**
     * Location that drafts and uploads carry: either the user's pick or the first automatic result
     * reduced to a single entry.
     */
    private XlpsLocationInfo mLastSelectedLocation;
    /**
     * Full result of the last automatic lookup, passed to the location picker together with the
     * current selection.
     */
    private XlpsLocationInfo mLocationInfo;
    /**
     * Coordinates from the GPS lookup or from the chosen location. getUploadLocationInfo falls
     * back to them when nothing was chosen.
     */
    private XlpsGps mGps;

    private boolean mIsClippingMusic = false;
    private XMPreviewView mPreviewView;
    private TextView mFilterIcon;
    private ImageView mSureFilterView;
    private RecyclerView mFilterRecyclerView;
    private XlpsFilterViewAdapter mFilterAdapter;
    private XlpsFilterManager mFilterManager;
    private Timer mComposeTimer;
    private String mExportPath;
    /**
     * Set after one filter switch within a gesture, so later scroll events of that gesture do not
     * switch again; cleared on each down and tap.
     */
    private boolean mFilterChanged;
    /**
     * Tracks the automatic location lookup: LOADING while requesting, LOADED after a non-null
     * result, and UNLOADED again on either failure.
     */
    private XlpsLocationState mLocationState = XlpsLocationState.UNLOADED;
    /**
     * Limits the automatic location request in onResume to the first resume of this instance.
     */
    private boolean mIsFirstTimeEnterActivity = true;
    private TextView mTimeEffectView;
    private TextView mFrameEffectView;
    /**
     * Type of the effect panel opened last. isUsedEffect and showExistEffectDialog act on this
     * type, and getEffectFragment keeps it current.
     */
    private XlpsEffectInterface.EffectType mCurrentEffectType = XlpsEffectInterface.EffectType.TIME;
    private PlayerScaleAnimatorView mPlayerScaleAnimator;
    /**
     * Progress dialog for rendering. showLoadingView or showDownLoadDialog create it, and
     * dimissDownloadDialog dismisses it and sets it to null.
     */
    private VideoPublishProgressDialog mRenderDialog;
    private FrameLayout mEffectContainer;
    private ValueAnimator mPlayerAnimator;
    private CommonConfirmDialog mExistEffectDialog;
    /**
     * True while a time or frame effect panel is open. It stops auto-replay on completion and
     * keeps onResume from resuming playback.
     */
    private boolean mIsEffectFragmentShowing = false;
    private CommonConfirmDialog mExistPreviewActivityDialog;

    /**
     * Callback for sureTitleClick. onHide runs on the Timer thread right after the keyboard hide
     * call, so UI work inside it must be posted to the main thread.
     */
    interface KeyBoardListener {
        void onHide();
    }


    private boolean mIsFirstTime = true;

    /**
     * Answer from the mobile data dialog: true when the user agreed to upload over mobile data,
     * false when declined.
     */
    public interface OnDataConsumptionClicked {
        void onClick(boolean confirmd);
    }


    /**
     * Returns whether a connection exists and shows a centered toast when there is none; both
     * location request steps stop when it returns false.
     */
    private boolean checkInternet() {
        boolean hasInternet = NetworkUtils.hasInternet(this);
        if (!hasInternet) {
            ToastManager.showCenterToast(this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "无网络连接");
        }
        return hasInternet;
    }


    /**
     * Opens the music clip editor for the current music; it does nothing without music or when the
     * editor is already open. The song duration is multiplied by 1000 before it is passed on, so
     * 15 becomes 15000. The maximum video length, the song file, the output clip path and the last
     * start offset are passed along with it.
     */
    private void clipMusic() {
        if (mMusicInfo == null) {
            return;
        }

        if (mClipView.isShowing()) {
            return;
        }

        // Player music is paused before the editor opens; onBackPressed resumes it when the clip
        // is abandoned.
        stopMusic();
        mClipViewLy.setVisibility(View.VISIBLE);
        mClipView.setData((int) mMusicInfo.duration * 1000, SdkConfig.VIDEO_MAX_DURATION, mMusicInfo.localPath, mClipPath, (int) mLastClipMusicStartTime);
        mClipView.show();
        Log.i("moss.log.clip", (int) mMusicInfo.duration + "  " + (int) getVideoDuration() + "  " + mMusicInfo.localPath);
        onClickClipMusic();
    }

    /**
     * mType is always TYPE_PREVIEW. The type argument goes to mDraftType: 1 for auto-save and 2
     * for an explicit save or upload. Empty topic and title are stored as "".
     */
    private void composeDraft(int type) {
        mShotDraft.mTopic = TextUtils.isEmpty(mDefaultTopic) ? "" : mDefaultTopic;
        mShotDraft.mTitle = TextUtils.isEmpty(mTitle) ? "" : mTitle;
        // Music, clip info, location and filter come from the screen's current state.
        // getMusicClipInfo yields null unless a valid clip exists, and getUploadLocationInfo may
        // yield a GPS-only hidden entry.
        mShotDraft.mMusicInfo = mMusicInfo;
        mShotDraft.mMusicClipInfo = getMusicClipInfo();
        mShotDraft.mType = ShotDraft.TYPE_PREVIEW;
        mShotDraft.mDraftType = type;
        mShotDraft.mLocationInfo = getUploadLocationInfo();
        mShotDraft.mFilterId = mFilterIndex;
    }

    /**
     * Publishes in two phases. The first call pauses playback, shows the rendering dialog and
     * exports a new mp4, named by the current millisecond time, under the recorder path, polling
     * progress every 100 ms; when the export finishes, doUpLoadVideo runs on the main thread. A
     * later call with mStartCompose already set skips the export and goes straight to
     * doUpLoadVideo. Calls made during an export return at once.
     */
    private void composeVideoMusic() {
        if (mRendering.get()) {
            return;
        }
        // A null topic or title becomes an empty string before it reaches the draft and the upload
        // request.
        mDefaultTopic = mDefaultTopic == null ? "" : mDefaultTopic;
        mTitle = mTitle == null ? "" : mTitle;
        if (mStartCompose) {
            doUpLoadVideo(mPlayer.getPlayInfo());

        } else if (!mRendering.getAndSet(true)) {
            mPlayer.pause();
            mStartCompose = true;
            Log.i("smith.log.compose", "composeVideoMusic ---------------   ");
            showLoadingView(true);

            mExportPath = SdkConfig.getRecorderPath() + File.separator + System.currentTimeMillis() + ".mp4";
            final XlpsPlayInfo playInfo = mPlayer.getPlayInfo();
            ExportInfo exportInfo = new ExportInfo();
            exportInfo.exportVideoPath = mExportPath;
            mMediaFormater = XlpsComposeManager.getInstance().exportNewVideo(playInfo, new MediaFormater.Listener() {

                @Override
                public void onProgressUpdated(int progress) {
                }

                @Override
                public void onFinish() {
                    AppLogger.debug("jdoe", "composeVideoMusic onFinish---------");
                    // The exporter is released under its own lock. The progress timer reads it
                    // under the same lock, so the timer cannot use it halfway through cancel and
                    // removal.
                    if (mMediaFormater != null) {
                        synchronized (mMediaFormater) {
                            if (mMediaFormater != null) {
                                mMediaFormater.setListener(null);
                                mMediaFormater.cancel();
                                XlpsComposeManager.getInstance().removeFormater(mMediaFormater);
                                mMediaFormater = null;
                            }
                        }
                        cancelComposeTimer();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dimissDownloadDialog();
                                // The file is now exported, so the pause caused by finishing must
                                // not auto-save the draft again.
                                mSaveVideoToDraft = false;
                                if (mRenderDialog != null) {
                                    mRenderDialog.setProgress(100);
                                }
                                if (isVideoFromLocal()) {
                                    EditPageReport.reportEditDone("camera", true);
                                } else {
                                    EditPageReport.reportEditDone("shoot", true);

                                }
                                AppLogger.debug("smith.log.compose", "composeVideoMusic onFinish ");
                                // Only the rendering flag is cleared; mStartCompose stays true, so
                                // a later publish uploads this export again without rendering it a
                                // second time.
                                mRendering.getAndSet(false);
                                if (!isVideoFromLocal()) {
                                    // Recorded videos get their gcid from the exported file; local
                                    // videos got theirs from the source file in handleData.
                                    mVideoItem.setGcid(DeviceUtils.calcGcid(mExportPath));
                                }
                                doUpLoadVideo(playInfo);
                            }
                        });
                    }
                }

                @Override
                public void onCancel() {
                    AppLogger.debug(TAG, "composeVideoMusic onCancel ");
                    // Clearing mStartCompose lets the next publish start a fresh export instead of
                    // uploading a partial file.
                    mStartCompose = false;
                    mRendering.getAndSet(false);
                    cancelComposeTimer();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dimissDownloadDialog();
                        }
                    });
                }

                @Override
                public void onPreparing() {
                    AppLogger.debug(TAG, "composeVideoMusic onPreparing ");
                }
            }, exportInfo);
            // Polls every 100 ms, starting at once. Progress is the exporter position over the
            // player duration, so position 3000 of 6000 gives 50. The timer is cancelled on
            // finish, cancel and destroy.
            mComposeTimer = new Timer();
            mComposeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read once into a local, so the null check and the lock
                            // use the same object even if the finish callback clears the field in
                            // between.
                            final MediaFormater formater = mMediaFormater;
                            if (mRenderDialog != null && formater != null) {
                                synchronized (formater) {
                                    if (mMediaFormater != null) {
                                        int progress = (int) (100 * (mMediaFormater.getCurrentPos() * 1.0d / mPlayer.getDuration()));
                                        AppLogger.debug("smith.log.compose", " compose : progress: " + progress);
                                        mRenderDialog.setProgress(progress);
                                    }
                                }
                            }
                        }
                    });
                }
            }, 0, 100);


        }
    }

    /**
     * Packs the preview item into extras under the keys that handleIntent and initExtraEditData
     * read. Empty strings and null objects are left out, so those values read back as null on the
     * other side.
     */
    private static Intent creatIntentFromItem(Context context, XlpsPreviewItem item) {
        Intent intent = new Intent(context, XlpsVideoPreviewActivity.class);
        if (!TextUtils.isEmpty(item.mFrom)) {
            intent.putExtra("key_from", item.mFrom);
        }
        if (item.mPreviewShotDraft != null) {
            intent.putExtra("video_draft", item.mPreviewShotDraft);
        }
        if (!TextUtils.isEmpty(item.mTopic)) {
            intent.putExtra("topic", item.mTopic);
        }
        if (item.mXlpsEditData != null) {
            intent.putExtra("extra_edit_data", item.mXlpsEditData);
        }

        return intent;
    }

    /**
     * Dismisses the progress dialog and drops the reference, so the next showDownLoadDialog builds
     * a new one; any error from dismiss is only printed.
     */
    private void dimissDownloadDialog() {
        try {
            if (mRenderDialog != null) {
                mRenderDialog.dismiss();
                mRenderDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only dismisses a showing dialog; the object stays in mRenderDialog, and errors are ignored.
     */
    private void dimissLoadingView() {
        try {
            if (mRenderDialog != null && mRenderDialog.isShowing()) {
                mRenderDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Chooses how to publish the exported file. Offline, it shows a toast, keeps only the local
     * watermarked copy (when the box is checked) without upload, and resumes playback. On mobile
     * data the user is asked first; on other networks the upload starts at once. The local copy is
     * attempted in each case, with the upload decision passed on as the exporter's temp-file
     * deletion flag.
     */
    private void doUpLoadVideo(final XlpsPlayInfo playInfo) {
        if (!NetworkUtils.hasInternet(getApplicationContext())) {
            ToastManager.showNoNetworkToast(this);
            trySaveToLocal(playInfo, false);
            if (mPlayer != null) {
                mPlayer.resume();
            }
        } else {
            if (mPlayer != null) {
                mPlayer.pause();
            }
            if (NetworkUtils.isMobileNetwork(getApplicationContext())) {
                showDataConsumptionDialog(this, new OnDataConsumptionClicked() {
                    @Override
                    public void onClick(boolean confirmd) {
                        if (confirmd) {
                            doUpload();
                        } else {
                            if (mPlayer != null) {
                                mPlayer.resume();
                            }
                        }
                        // Runs for both answers, so declining the upload still exports the
                        // watermarked copy when the box is checked.
                        trySaveToLocal(playInfo, confirmd);
                    }
                });
            } else {
                doUpload();
                trySaveToLocal(playInfo, true);


            }
        }

    }

    /**
     * Finalizes the draft as an explicit save and copies its data, plus the effect manager's
     * current frame and time effects, into mVideoItem. It then queues the upload and closes the
     * publish flow through onUploaded. mExportPath must point at the finished export, because file
     * size and modification time are read from disk.
     */
    private void doUpload() {

        composeDraft(2);
        mShotDraft.mExportPath = mExportPath;
        mShotDraft.mFrameEffectId = XlpsEffectManager.getInstance().getFrameEffectId();
        mShotDraft.mFrameEffectName = XlpsEffectManager.getInstance().getFrameEffectName();
        mVideoItem.mTimeEffectId = XlpsEffectManager.getInstance().getTimeEffectId();
        mVideoItem.mTimeEffectName = XlpsEffectManager.getInstance().getTimeEffectName();

        mShotDraft.mEffectId = XlpsEffectManager.getInstance().geEffectId();


        mVideoItem.setFileAbsolutePath(mExportPath);
        File file = new File(mExportPath);
        mVideoItem.setFileSize(file.length());
        mVideoItem.setModifyTime(file.lastModified());
        long duration = mPlayer.getDuration();
        mVideoItem.setDuration(duration);
        // A musicId of -1 is not sent to the item.
        if (mShotDraft.mMusicInfo != null && mShotDraft.mMusicInfo.musicId != -1) {
            mVideoItem.setMusicId(mShotDraft.mMusicInfo.musicId);
        }
        mVideoItem.setThumbnail(mVideoThumbnail);

        mVideoItem.mTopic = TextUtils.isEmpty(mShotDraft.mTopic) ? "" : mShotDraft.mTopic;
        mVideoItem.mTitle = TextUtils.isEmpty(mShotDraft.mTitle) ? "" : mShotDraft.mTitle;
        mVideoItem.mLocationInfo = mShotDraft.mLocationInfo;
        mVideoItem.mFrameEffectId = mShotDraft.mFrameEffectId;
        mVideoItem.mFrameEffectName = mShotDraft.mFrameEffectName;
        mVideoItem.mTimeEffectId = mShotDraft.mTimeEffectId;
        mVideoItem.mTimeEffectName = mShotDraft.mTimeEffectName;


        mVideoItem.mHadClipMusic = mHadClipMusic;
        // The cover id is sent as a string; onAction stores a picked cover as its index plus 1.
        mVideoItem.mCoverType = mShotDraft.mCoverId + "";
        mVideoItem.mMusicInfo = mShotDraft.mMusicInfo;
        mVideoItem.mVideoFrom = mShotDraft.mIsLocalVideo ? "camera" : "shoot";
        mVideoItem.mFilterType = mShotDraft.getCameraFilterString();
        mVideoItem.mSpeedsType = mShotDraft.usedSpeed() ? "y" : "n";
        mVideoItem.mMovingType = mShotDraft.usedAction() ? "y" : "n";
        mVideoItem.mMovingId = mShotDraft.getActionString();
        mVideoItem.mMovingclass = mShotDraft.getActionClassString();
        mVideoItem.mMethod = mShotDraft.mIsLocalVideo ? "sc1" : "ps1";
        mVideoItem.mEffectId = mShotDraft.mEffectId;
        mVideoItem.mMultiscreentype = mShotDraft.getMultiscreentype();
        mVideoItem.mDiyString = mShotDraft.containsDIYAction() ? "y" : "n";

        // The effect fields are assigned again from the effect manager, so its current values win
        // over those copied from the draft just above.
        mVideoItem.mFrameEffectId = XlpsEffectManager.getInstance().getFrameEffectId();
        mVideoItem.mFrameEffectName = XlpsEffectManager.getInstance().getFrameEffectName();
        mVideoItem.mTimeEffectId = XlpsEffectManager.getInstance().getTimeEffectId();
        mVideoItem.mTimeEffectName = XlpsEffectManager.getInstance().getTimeEffectName();
        mVideoItem.mMultiscreentype = mShotDraft.getMultiscreentype();
        mVideoItem.mFirstVideoComposePath = mShotDraft.mFirstComposedVideo;
        mVideoItem.mSecondVideoComposePath = mShotDraft.mSecondComposedVideo;


        // Registers the draft as uploading, reports the publish click, then requests the upload
        // with the title, topic and source label.
        XunleiRecorderStateHelper.getInstance().addUploadingDraft(mShotDraft);
        AppLogger.info("xlps_action", mVideoItem.mMovingId + " " + mVideoItem.mDiyString + ",mVideoItem.mMovingclass=" + mVideoItem.mMovingclass);
        reportClickUpload();
        DebugLog.i("smith.log.upload", "  isLocal:  " + mShotDraft.mExportPath);
        VideoUploadManager.getInstance(this).request(mVideoItem, mTitle, mDefaultTopic, mVideoItem.mVideoFrom);
        // RESULT_OK tells the caller the video went to upload.
        setResult(Activity.RESULT_OK);
        // Without the local-save box, export history for this path is deleted, and for recorded
        // drafts the draft's temporary video files are deleted as well.
        if (!mCheckBoxThumb.isChecked()) {
            new XunleiUploadCheckManager().deleteHistoryVideos(mExportPath);
            if (mShotDraft != null && !mShotDraft.mIsLocalVideo) {
                AppLogger.debug("log.backDraft", "   doUpload  ------- !mCheckBoxThumb.isChecked() " + "mShotDraft != null && !mShotDraft.mIsLocalVideo");

                DraftUtil.deleteShotdraftVideoTempFile(mShotDraft);
            }


        }

        if (mShotDraft != null) {
            // Subscribers of XlpsDraftActivity.MessageEvent receive the uploaded draft.
            EventBus.getDefault().post(new XlpsDraftActivity.MessageEvent(mShotDraft));
        }
        onUploaded();
    }


    /**
     * Enters title editing. It shows the dim background and confirm button and hides the edit
     * group. It also calls onAction with action 3 for the title field, which hides the top bar
     * and, like every non-effect id there, pops the back stack and shows the main UI.
     */
    private void editTitle() {
        mEditTitleBg.setVisibility(View.VISIBLE);
        mEditTitleSure.setVisibility(View.VISIBLE);

        onAction(mTitleEditText.getId(), 3, null, null);
        EditPageReport.reportEditTitleClick(getFromType());
        mIsTitleEditing = true;
        mTitleEditText.setCursorVisible(true);
        mEditGroupLy.setVisibility(View.GONE);

    }

    /**
     * Builds the panel for an effect id and records its type in mCurrentEffectType; any id other
     * than the frame id gives a time panel. The player and the scale animator are handed to the
     * panel.
     */
    private Fragment getEffectFragment(int id) {
        XlpsEffectFragment fragment = null;
        if (id == FRAGMENT_ID_EFFECT_FRAME) {
            mCurrentEffectType = XlpsEffectInterface.EffectType.FRAME;
            fragment = XlpsFrameEffectFragment.newInstance(XlpsEffectInterface.EffectType.FRAME, id);

        } else {
            mCurrentEffectType = XlpsEffectInterface.EffectType.TIME;
            fragment = XlpsTimeEffectFragment.newInstance(XlpsEffectInterface.EffectType.TIME, id);
        }
        fragment.setPlayer(mPlayer, mPlayerScaleAnimator);

        return fragment;
    }

    /**
     * local maps to camera and every other source to shoot, the same labels the reports use
     * elsewhere.
     */
    private String getFromType() {
        return mFrom.equals("local") ? "camera" : "shoot";
    }

    /**
     * Resets the location row to its prompt text, stops the loading spin and deactivates the icon.
     */
    private void getLocationFail() {
        mLocationTv.setText(R.string.xlps_where_are_you);
        mLocationIcon.clearAnimation();
        mLocationIcon.setActivated(false);
    }

    /**
     * Starts the sticker screen with the current draft and closes this one; used when leaving a
     * screen opened from drafts.
     */
    private void goToXunleiStickerActivityDirect() {
        XunleiStickerActivity.startSelf(XlpsVideoPreviewActivity.this, mShotDraft);
        finish();
    }

    /**
     * Returns to the caller with RESULT_CANCELED carrying the current music and clip info, so the
     * caller can reuse them.
     */
    private void goToXunleiStickerActivitySetResult() {

        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music_info", mMusicInfo);
        bundle.putSerializable("music_clip_info", getMusicClipInfo());
        data.putExtras(bundle);
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * Opens the location picker with the current selection and the lookup result; the reply
     * arrives in onActivityResult under REQUEST_CODE_LOCATION.
     */
    private void gotoLocationActivity() {
        mLocationIcon.setActivated(false);
        XlpsLocationActivity.startActivityForResult(this, REQUEST_CODE_LOCATION, mLastSelectedLocation, mLocationInfo);
        overridePendingTransition(R.anim.xlps_slide_left, 0);
    }

    /**
     * Applies the picked location. Null data or a null location_info resets the row to its prompt.
     * A hidden type clears the text, a city shows the city name, and a university shows the first
     * university's name; a university with no list leaves the text unchanged. In each non-null
     * case the choice's GPS replaces mGps and an auto-save may run.
     */
    private void handleChooseLocationResult(Intent data) {
        if (data == null) {
            getLocationFail();
        } else {
            XlpsLocationInfo locationInfo = (XlpsLocationInfo) data.getSerializableExtra("location_info");
            if (locationInfo == null) {
                getLocationFail();
            } else {
                mLastSelectedLocation = locationInfo;
                mGps = mLastSelectedLocation.getGps();
                if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_NOT_SHOW) {
                    setLocationTv("");
                } else if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_CITY) {
                    setLocationTv(mLastSelectedLocation.getCityName());
                } else if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_UNIVERSITY && !isEmptyList(mLastSelectedLocation.getUniversities())) {
                    setLocationTv(mLastSelectedLocation.getUniversities().get(0).getLocationName());
                }
                tryAutoSaveDraftForMI7();
                Log.i("xlps_location", "select location:" + XlpsLocationInfo.toJsonString(locationInfo));
            }
        }
    }

    /**
     * Restores editing state from a draft when the screen is opened from drafts, then sets the
     * video's gcid. mShotDraft must be set, because it is read outside the draft branch too.
     */
    private void handleData() {
        if (TextUtils.equals(mFrom, "draft") && mShotDraft != null) {
            //Draft
            mMusicInfo = mShotDraft.mMusicInfo;
            mExtraMusicClipInfo = mShotDraft.mMusicClipInfo;
            mTitle = mShotDraft.mTitle;
            mDefaultTopic = mShotDraft.mTopic;

            if (mShotDraft.mMusicClipInfo != null) {
                mClipPath = mShotDraft.mMusicClipInfo.getClipPath();
                mLastClipMusicStartTime = mShotDraft.mMusicClipInfo.getClipStartTime();
            }
            mLastSelectedLocation = mShotDraft.mLocationInfo;
            mFilterIndex = mShotDraft.mFilterId;

            // Online music is located again by id in the local music cache, while local music uses
            // its url as the file path.
            if (mMusicInfo != null) {
                if (!mMusicInfo.isFromLocal()) {
                    mMusicInfo.localPath = MusicConfigHelper.getMusicPathByMusicId(mMusicInfo.musicId);
                } else {
                    mMusicInfo.localPath = mMusicInfo.url;
                }
            }
        }
        if (mMusicInfo != null) {
            setVideoSilence(false);
        }
        // A gcid is computed from the composed file only when none is set yet; local videos then
        // take it from the first source video path instead.
        if (TextUtils.isEmpty(mVideoItem.getGcid()) && !TextUtils.isEmpty(mShotDraft.mComposeVideoPath)) {
            mVideoItem.setGcid(DeviceUtils.calcGcid(mShotDraft.mComposeVideoPath));
        }
        if (isVideoFromLocal()) {
            mVideoItem.setGcid(DeviceUtils.calcGcid(mShotDraft.mVideos.keySet().iterator().next()));
        }
        // Effect state is cleared on entry; at this point in onCreate mPlayer has not been created
        // yet.
        XlpsEffectManager.getInstance().clearAll(mPlayer);
    }

    /**
     * Reads the launch extras. initExtraEditData runs before the draft is read, so a draft's music
     * set later in handleData overrides the extra edit data. An imported-video draft is copied
     * before editing so that leaving without saving can restore it.
     */
    private void handleIntent() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            mDefaultTopic = intent.getStringExtra("topic");
            mFrom = intent.getStringExtra("key_from");
            initExtraEditData();
            mShotDraft = (ShotDraft) getIntent().getSerializableExtra("video_draft");
            if (mShotDraft != null && mShotDraft.mIsLocalVideo) {
                mDraftNotModify = mShotDraft.copy();
            }
            mVideoItem = new VideoItem();
            mClipPath = MusicConfigHelper.getClipMusicPath();
        }
    }

    /**
     * Hides the soft keyboard bound to the title field's window; sureTitleClick calls it from a
     * Timer thread.
     */
    private void hideKeyBoard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTitleEditText.getWindowToken(), 0);
    }

    /**
     * Wires the clip editor. Starting a clip records the offset, marks the music clipped, restores
     * the bars and may auto-save; finishing tells the player to use the clip file from position 0.
     * Extra clip info from the intent restores the clipped state, and the clip button is hidden
     * when there is no music.
     */
    private void initClipView() {
        mClipView.setClipListener(new XlpsMusicClipView.XlpsMusicClipListener() {
            @Override
            public void onClipFinish(int start, String path) {
                mPlayer.updateMusic(mClipPath, 0);
            }

            @Override
            public void onClipStart(int start, String path) {
                mLastClipMusicStartTime = start;
                mHadClipMusic = true;
                Log.i("xlps_clip", "clip music start:" + start);
                onClipMusicFinish(true);
                tryAutoSaveDraftForMI7();

            }
        });
        if (mExtraMusicClipInfo != null && mExtraMusicClipInfo.isValidCliped()) {
            mHadClipMusic = true;
            Log.i("smith.log.music", "extral clipInfo :" + mExtraMusicClipInfo);
            mLastClipMusicStartTime = mExtraMusicClipInfo.getClipStartTime();
        }
        mClipViewBtn.setOnClickListener(this);
        mClipViewLy.setVisibility(View.GONE);
        if (mMusicInfo == null) {
            mClipViewBtn.setVisibility(View.GONE);
        }
        mClipPath = MusicConfigHelper.getClipMusicPath();
    }

    /**
     * Runs only when the cover module is enabled. It loads cover frames from the play info and
     * registers this screen for onChange. It must run after initPlayer, since it reads mPlayer.
     */
    private void initCoverHelper() {
        if (ApiConstant.isCoverModuleEnable()) {
            mCoverHelper = new XlpsCoverHelper(mPlayer.getPlayInfo());
            mCoverHelper.addListener(this);
            mCoverHelper.loadCovers();
        }
    }

    private void initCoverView() {
        if (!ApiConstant.isCoverModuleEnable()) {
            mBtnCover.setVisibility(View.GONE);
        } else {
            mBtnCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows both effect buttons but hides the frame effect button when the draft has a multiscreen
     * type.
     */
    private void initEffectAndTimeMachineView() {
        mFrameEffectView.setVisibility(View.VISIBLE);
        mTimeEffectView.setVisibility(View.VISIBLE);
        mTimeEffectView.setOnClickListener(this);
        mFrameEffectView.setOnClickListener(this);
        if (mShotDraft == null) {
            return;
        }
        if (!TextUtils.isEmpty(mShotDraft.getMultiscreentype())) {
            mFrameEffectView.setVisibility(View.GONE);

        }
    }

    /**
     * Takes music, topic and clip info from the extra_edit_data extra when it is present.
     */
    private void initExtraEditData() {
        mEditData = (XlpsEditData) getIntent().getSerializableExtra("extra_edit_data");
        if (mEditData != null) {
            mMusicInfo = mEditData.mMusicInfo;
            mTopic = mEditData.mTopic;
            mExtraMusicClipInfo = mEditData.mMusicClipInfo;
        }
    }

    /**
     * Loads filters in the background. Once they are loaded, the filter at mFilterIndex is
     * re-applied on the main thread, which restores a draft's filter. It needs mFilterManager,
     * which initFilterView creates.
     */
    private void initFilterManager() {
        mFilterManager.loadFilter(new XlpsFilterManager.LoadFilterListener() {
            @Override
            public void onLoaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        useFilter(mFilterManager.getFilter(mFilterIndex));
                    }
                });
            }
        });
    }

    /**
     * Builds the filter panel. It is a horizontal list whose taps apply a filter at once, plus a
     * confirm button that commits the panel selection and hides the panel.
     */
    private void initFilterView() {
        mFilterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFilterViewShow();
            }
        });

        View.OnClickListener filterSureClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureSelectFilter(mSelectedFilterIndex, 1);
                onFilterViewHide();
            }
        };

        mSureFilterView.setOnClickListener(filterSureClickListener);
        mFilterLy.setVisibility(View.GONE);


        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterRecyclerView.setLayoutManager(layoutmanager);
        XlpsFilterDivider divider = new XlpsFilterDivider();
        mFilterRecyclerView.addItemDecoration(divider);

        // Created here, before initFilterManager uses it; useFilter creates its own manager only
        // if this is still null.
        mFilterManager = new XlpsFilterManager(this);


        List<XlpsFilter> filters = mFilterManager.getFilterList();
        XlpsFilterViewAdapter.OnClickItemListener onClickItemListener = new XlpsFilterViewAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(int position, XlpsFilter filter) {
                selectFilterInFilterView(position, filter);
            }
        };

        mFilterAdapter = new XlpsFilterViewAdapter(this, filters, onClickItemListener);
        mFilterRecyclerView.setAdapter(mFilterAdapter);
    }

    /**
     * Watches global layout changes to detect the soft keyboard. The gap between screen height and
     * the visible frame counts as the keyboard when it is more than a third of the screen. In that
     * case the topic/title row scrolls up by the gap minus 70 dp and the cover row margins shrink.
     * A 1920 screen with 1000 visible gives a 920 gap, above 640, so the row scrolls by 920 minus
     * dp(70).
     */
    private void initKeyBoard() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
        mInitTopicTitleLyBottomMargin = ScreenUtils.dpToPx(70);

        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int visibleHeight = r.height();

                int currentKeyBoardHeight = mScreenHeight - visibleHeight;


                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopicCoverLy.getLayoutParams();
                if (currentKeyBoardHeight > (mScreenHeight / 3)) {
                    mTopicTitleLy.scrollTo(0, currentKeyBoardHeight - mInitTopicTitleLyBottomMargin);
                    params.bottomMargin = mTopicCoverMarginForKeyBoard;
                    params.topMargin = mTopicCoverMarginForKeyBoard;
                } else {
                    mTopicTitleLy.scrollTo(0, 0);
                    params.bottomMargin = mTopicCoverMarginNormal;
                    params.topMargin = mTopicCoverMarginNormal;
                }
                mTopicCoverLy.setLayoutParams(params);

                Log.i("xlps_wh", "preview:" + mPreviewView.getWidth() + "  " + mPreviewView.getHeight());

            }
        };

        // The same listener object is removed again in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
    }

    /**
     * A click on the location row opens the picker. When the title is being edited, editing is
     * closed first and the picker opens after the keyboard hide; that step is posted to the main
     * thread because the callback runs on a Timer thread.
     */
    private void initLocationView() {
        mLocationLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsTitleEditing) {
                    sureTitleClick(new KeyBoardListener() {
                        @Override
                        public void onHide() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gotoLocationActivity();
                                }
                            });
                        }

                    });
                } else {
                    gotoLocationActivity();
                }

            }
        });


        initViewWithLastLocation();

    }

    private void initMusicView() {
        if (mMusicInfo != null) {
            refreshMusicInfo(mMusicInfo);
        }
    }

    /**
     * Builds the play info from the draft: music file, clip start, playback duration, filter and
     * composed video. Split-screen drafts also pass both composed videos. Audio duration 15000
     * with clip start 3000 gives duration 12000; without a valid clip the start is not set here.
     */
    private void initPlayer() {
        XlpsPlayInfo playInfo = new XlpsPlayInfo();
        if (mShotDraft.mMusicInfo != null) {
            playInfo.mMusicPath = mShotDraft.mMusicInfo.localPath;
        }
        if (mShotDraft.mMusicClipInfo != null && mShotDraft.mMusicClipInfo.isValidCliped()) {
            playInfo.mClipStartTime = (int) mShotDraft.mMusicClipInfo.getClipStartTime();
        }
        playInfo.mDuration = (mShotDraft.getAudioDuration()) - playInfo.mClipStartTime;
        playInfo.mFilterIndex = mShotDraft.mFilterId;
        playInfo.mComposeVideoPath = mShotDraft.mComposeVideoPath;

        // A screen mode other than SCREEN_MODE_NONE means the draft has two composed videos, and
        // both are passed to the player.
        if (mShotDraft.mScreenMode != ShotDraft.SCREEN_MODE_NONE) {
            playInfo.mScreenMode = mShotDraft.mScreenMode;
            playInfo.mFirstVideoPath = mShotDraft.mFirstComposedVideo;
            playInfo.mSecondVideoPath = mShotDraft.mSecondComposedVideo;
        }
        // The effect manager receives the source video path before the player is created.
        XlpsEffectManager.getInstance().setSrcVideoPath(playInfo.mComposeVideoPath);

        mPlayer = new XlpsXlMediaPlayer();
        mPlayer.init(mPreviewView, playInfo);

        if (mMusicInfo != null) {
            setVideoSilence(false);
        }

        // On completion the video restarts only while no effect panel is open and the player
        // reports an updated video object.
        mPlayer.addPlayerListener(new XMPlayer.OnListener() {
            @Override
            public void onCompletion(XMPlayer xmPlayer) {
                if (!mIsEffectFragmentShowing) {
                    if (mPlayer.hadUpdateVideoObject()) {
                        mPlayer.replay();
                    }
                }
            }

            @Override
            public void onPrepared(XMPlayer xmPlayer) {

            }

            @Override
            public void onProgressUpdated(XMPlayer xmPlayer, int i) {

            }

            @Override
            public void onSeekComplete(XMPlayer xmPlayer) {

            }

            @Override
            public void onVideoSizeChanged(XMPlayer xmPlayer, int width, int height) {

            }

            @Override
            public boolean onError(XMPlayer xmPlayer, int type, int errorCode) {
                return false;
            }
        });

        mPreviewView.setViewRender(new XMBaseView.Renderer() {
            @Override
            public void onSurfaceCreated() {
            }

            @Override
            public void onSurfaceChanged(final int width, final int height) {
                Log.i("xlps_width_height", width + "  " + height);


            }

            @Override
            public void onSurfaceDestroy() {
            }
        });
    }

    /**
     * Swaps icon and text color on press and release; it returns false so the click listener still
     * receives the tap.
     */
    private void initPublishView() {
        mIBtnUpload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPublishIcon.setImageResource(R.drawable.xlps_publish_icon_press);
                    mPublishTv.setTextColor(Color.parseColor("#4cffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPublishIcon.setImageResource(R.drawable.xlps_publish_icon);
                    mPublishTv.setTextColor(Color.parseColor("#ffffff"));
                }
                return false;
            }
        });


    }

    private void initTitleView() {
        // These are raw values that the keyboard listener sets as layout margins, i.e. pixels.
        mTopicCoverMarginForKeyBoard = 39;
        mTopicCoverMarginNormal = 78;

        mEditTitleBg.setVisibility(View.GONE);
        mEditTitleSure.setVisibility(View.GONE);
        MaxLengthFilter.OverLengthListener listener = new MaxLengthFilter.OverLengthListener() {

            @Override
            public void onOverLength() {
                ToastManager.showCenterToast(XlpsVideoPreviewActivity.this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "不可超过30字符");
            }
        };
        mTitleEditText.setFilters(new InputFilter[]{new MaxLengthFilter(TITLE_LIMIT,listener)});

        // Focusing the title field enters edit mode through editTitle.
        mTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == mTitleEditText.getId() && hasFocus) {
                    editTitle();
                }
            }
        });

        View.OnClickListener surueClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sureTitleClick();
            }
        };
        mEditTitleSure.setOnClickListener(surueClickListener);
        // Prefixes the existing hint text with a space.
        mTitleEditText.setHint(" " + mTitleEditText.getHint());

        if (!TextUtils.isEmpty(mTitle)) {
            mTitleEditText.setText(mTitle);
        }
        mTitleEditText.addTextChangedListener(new TextWatcher() {

            // Last accepted title, used to undo an edit that introduced '#'.
            private String before = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The field is reset to the last accepted text, and the cursor goes where '#'
            // appeared, or to the end when that is past the old text. Previous text 'ab' and new
            // text 'a#b' restore 'ab' with the cursor at 1. The accepted text then goes to mTitle
            // and may be auto-saved.
            @Override
            public void afterTextChanged(Editable s) {
                // '#' is not allowed in the title; restore the previous text
                String tempName = mTitleEditText.getText().toString().trim();
                if (tempName.contains("#")) {
                    mTitleEditText.setText(before);
                    int index = tempName.indexOf("#");
                    if (index > before.length() || index == -1)
                        mTitleEditText.setSelection(before.length());
                    else
                        mTitleEditText.setSelection(index);
                    ToastManager.showCenterToast(XlpsVideoPreviewActivity.this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "不可输入#");
                }
                mTitle = mTitleEditText.getText().toString();
                before = mTitleEditText.getText().toString();
                tryAutoSaveDraftForMI7();
            }
        });

        mEditTitleBg.setOnClickListener(surueClickListener);
        // Clearing focus keeps edit mode off until the user taps the field.
        mTitleEditText.clearFocus();

        // The keyboard listener needs mTopicCoverLy and mTopicTitleLy, which initUI finds before
        // calling this.
        initKeyBoard();

        setTopicView();
    }

    /**
     * Finds every view, then runs the init steps in order. initFilterView must come before
     * initFilterManager, which uses the manager it creates. Finally it wires the click listeners
     * and the effect panel's scale animator callbacks. In onCreate this runs before initPlayer.
     */
    private void initUI() {
        mPreviewView = (XMPreviewView) findViewById(R.id.xlps_render_view);
        mBtnClose = (TextView) findViewById(R.id.close);
        mBtnTopic = (LinearLayout) findViewById(R.id.topic);
        mBtnCover = (TextView) findViewById(R.id.xlps_publish_cover_icon);
        mCheckBoxThumb = (CheckBox) findViewById(R.id.check_thumb);
        mLinThumb = (LinearLayout) findViewById(R.id.lin_thumb);
        mVideoContainer = (RelativeLayout) findViewById(R.id.video_view_container);
        mContainer = (RelativeLayout) findViewById(R.id.baseContainer);
        mTvTitle = (TextView) findViewById(R.id.title);
        mTopicTexView = (TextView) findViewById(R.id.tex_topic);
        mTopicIcon = (ImageView) findViewById(R.id.topic_icon);
        mLinTopic = (LinearLayout) findViewById(R.id.topic);
        mTopicTitleLy = (RelativeLayout) findViewById(R.id.xlps_topic_title_ly);
        mTopicCoverLy = (LinearLayout) findViewById(R.id.xlps_topic_cover_item);
        mBottomEditLy = (RelativeLayout) findViewById(R.id.xlps_edit_bottom_ly);
        mEditGroupLy = findViewById(R.id.xlps_edit_group_ly);
        mFragmentContainer = (FrameLayout) findViewById(R.id.frag_content);
        mIBtnUpload = (LinearLayout) findViewById(R.id.publish);
        mPublishIcon = (ImageView) findViewById(R.id.xlps_publish_icon);
        mPublishTv = (TextView) findViewById(R.id.xlps_publish_tv);
        mEditTitleSure = (TextView) findViewById(R.id.xlps_edit_sure);
        mEditTitleBg = (FrameLayout) findViewById(R.id.xlps_title_bg);
        mTitleEditText = (EditText) findViewById(R.id.xlps_title_et);
        mClipViewLy = (FrameLayout) findViewById(R.id.xlps_clip_music_edit_ly);
        mClipView = (XlpsMusicClipView) findViewById(R.id.xlps_edit_music_clip_view);
        mClipViewBtn = (TextView) findViewById(R.id.xlps_edit_clip);
        mBottomOpBar = (LinearLayout) findViewById(R.id.bottom_opbar);
        mMvChooseContainer = (LinearLayout) findViewById(R.id.effect_chooser_container);
        mFilterOpLayer = (FrameLayout) findViewById(R.id.filter);
        mFilterNameTv = (TextView) findViewById(R.id.filterName);
        mCancelMvTv = (TextView) findViewById(R.id.xl_mv_cancel);
        mFinishMvTv = (TextView) findViewById(R.id.xl_mv_complete);
        mMusicIcon = (CircleImageView) findViewById(R.id.music_icon);
        mMusicIcon.setBorderWidth(0);
        mIbCamreaPreviewClose = (ImageView) findViewById(R.id.ib_camrea_preview_close);
        mMusicTitle = (TextView) findViewById(R.id.music_title);
        mMusicTitleRaw = (TextView) findViewById(R.id.music_title_raw);
        mHorizontalScrollTipsView = (LinearLayout) findViewById(R.id.horizontal_scroll_tips);
        mReTopBar = (RelativeLayout) findViewById(R.id.re_top_bar);
        mFraRightBar = (FrameLayout) findViewById(R.id.fra_right_bar);
        mKnowView = (TextView) findViewById(R.id.known);

        mDraftLy = (LinearLayout) findViewById(R.id.xlps_save_to_draft);
        mDraftIcon = (ImageView) findViewById(R.id.xlps_draft_icon);
        mDraftTv = (TextView) findViewById(R.id.xlps_draft_tv);
        mLocationLy = (LinearLayout) findViewById(R.id.xlps_publish_location);
        mLocationIcon = (ImageView) findViewById(R.id.xlps_location_icon);
        mLocationTv = (TextView) findViewById(R.id.xlps_location_tv);

        mFilterIcon = (TextView) findViewById(R.id.xlps_filter_icon);
        // The filter button starts hidden.
        mFilterIcon.setVisibility(View.GONE);
        mFilterLy = (FrameLayout) findViewById(R.id.xlps_filter_ly);
        mFilterRecyclerView = (RecyclerView) findViewById(R.id.xlps_filter_recyclerview);
        mSureFilterView = (ImageView) findViewById(R.id.xlps_sure_filter);
        mFilterViewNameTv = (TextView) findViewById(R.id.xlps_name_filter_tv);
        mFilterViewNameTv.setShadowLayer(2, 1, 1, R.color.xlps_filter_name_tv_shadow);
        mTimeEffectView = (TextView) findViewById(R.id.xlps_publish_time_machine_icon);
        mFrameEffectView = (TextView) findViewById(R.id.xlps_publish_effect_icon);
        mPlayerScaleAnimator = (PlayerScaleAnimatorView) findViewById(R.id.player_scale_animator);
        mEffectContainer = (FrameLayout) findViewById(R.id.fragment_container);


        initTitleView();
        initClipView();
        initCoverView();
        initPublishView();

        postInitUI();
        initFilterView();
        initFilterManager();
        setSlideListener();
        initLocationView();
        initMusicView();
        initEffectAndTimeMachineView();
        mBtnClose.setOnClickListener(this);
        mBtnTopic.setOnClickListener(this);
        mBtnCover.setOnClickListener(this);
        mIBtnUpload.setOnClickListener(this);
        mLinThumb.setOnClickListener(this);

        // Cancel in the effect panel may ask before discarding. Save closes the panel, keeping the
        // effects, and resumes playback.
        mPlayerScaleAnimator.addPlayerScaleViewListener(new PlayerScaleAnimatorView.PlayerScaleViewListener() {
            @Override
            public void onCancel() {
                onCancelEffect();
            }

            @Override
            public void onPlay(boolean isPlaying) {

            }

            @Override
            public void onSave() {
                onCancelOrSaveEffectFragment();
                mIsEffectFragmentShowing = false;
                mPlayer.resume();
            }
        });


    }

    /**
     * Fills the location row from a location restored from a draft: the first university, the city
     * name, or nothing for the hidden type. The GPS is taken from it too.
     */
    private void initViewWithLastLocation() {
        if (mLastSelectedLocation != null) {
            if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_UNIVERSITY && mLastSelectedLocation.getUniversities() != null && mLastSelectedLocation.getUniversities().size() > 0) {
                setLocationTv(mLastSelectedLocation.getUniversities().get(0).getLocationName());
            } else if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_CITY) {
                setLocationTv(mLastSelectedLocation.getCityName());
            } else if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_NOT_SHOW) {
                setLocationTv(null);
            }
            mGps = mLastSelectedLocation.getGps();
        }
    }

    private boolean isEmptyList(List<XlpsUniversity> universities) {
        return universities == null || universities.size() == 0;
    }

    /**
     * Asks the effect manager whether the open panel's effect type has an applied operation;
     * onCancelEffect uses this to decide whether to confirm.
     */
    private boolean isUsedEffect() {

        if (mCurrentEffectType == XlpsEffectInterface.EffectType.FRAME) {
            return XlpsEffectManager.getInstance().isFrameOperation();
        } else if (mCurrentEffectType == XlpsEffectInterface.EffectType.TIME) {
            return XlpsEffectManager.getInstance().isTimeOperation();
        }
        return false;

    }


    /**
     * Opens the music category list for a result under REQUESST_CODE_CATEGORY, with a slide
     * transition.
     */
    private void jumpToMusicActivty() {
        XunleiShortVideoSdk.startXunleiMusicCategoryActivityForResult(this, XunLeiBaseMusicFragment.From.VIDEOPUBLISH, REQUESST_CODE_CATEGORY);
        overridePendingTransition(0, R.anim.xlps_slide_right);
    }

    private void onCancelEffect() {
        // With no effect applied, the panel closes at once. Otherwise the user is asked first, and
        // the flag is cleared once the panel closes.
        if (!isUsedEffect()) {
            onCancelOrSaveEffectFragment();
            mIsEffectFragmentShowing = false;
        } else {
            showExistEffectDialog();
        }


    }

    /**
     * Leaves the effect panel. It turns repeat back on, restarts playback from 0, restores the
     * main UI and the full-size preview, stops the scale animator and slides the panel out.
     */
    private void onCancelOrSaveEffectFragment() {
        mPlayer.setRepeatPlay(true);
        mPlayer.seekTo(0, 1);
        mPlayer.resume();
        showUI(true);
        mFragmentContainer.setVisibility(View.INVISIBLE);
        mEffectContainer.setVisibility(View.GONE);
        resetPreviewSize();
        mPlayerScaleAnimator.hideAnimtor();
        hideEffectFragment();

    }

    /**
     * Requires login, then a phone check when the SDK provides a listener for it. The bind-success
     * callback posts the export to the main thread. Without a listener the export starts at once.
     */
    private void onClickUpload() {
        if (!LoginSDKManager.getInstance(this).isLogined()) {
            ToastManager.showBottomToast(getApplicationContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "您还没登录，请先登录！");
        } else {


            XlpsBindPhoneCallback bindPhoneCallback = new XlpsBindPhoneCallback() {
                @Override
                public void onBindFail() {

                }

                @Override
                public void onBindSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopMusic();
                            composeVideoMusic();
                        }
                    });

                }
            };

            XlpsPhoneCheckListener listenr = XunleiShortVideoSdkImpl.getInstance().getPhoneCheckListener();
            if (listenr != null) {
                listenr.checkPhone(this, bindPhoneCallback);
            } else {
                stopMusic();
                composeVideoMusic();
            }
        }

    }

    private void preConvertReverse() {
        XlpsEffectManager.getInstance().preCovertReverseEffect();
    }

    private void reportClickUpload() {
        if (isVideoFromLocal()) {
            EditPageReport.reportPublishClick(mVideoItem, "camera", mCheckBoxThumb.isChecked());
        } else {
            EditPageReport.reportPublishClick(mVideoItem, "shoot", mCheckBoxThumb.isChecked());
        }
    }

    /**
     * Sends a save-draft event. Text fields are URL-encoded as UTF-8 and empty ones are sent as
     * "". The cover is included only when its id is above 0, and musicedit is 1 when clip info
     * exists.
     */
    private void reportSaveDraft() {
        ShootSaveDraftClick click = new ShootSaveDraftClick();
        click.putKeyValue("referer", mShotDraft.mIsLocalVideo ? "camera" : "shoot");
        click.putKeyValue("tagtype", TextUtils.isEmpty(mShotDraft.mTopic) ? "" : URLCodeUtil.URLEncodeUTF8(mShotDraft.mTopic));
        click.putKeyValue("titletype", TextUtils.isEmpty(mShotDraft.mTitle) ? "" : URLCodeUtil.URLEncodeUTF8(mShotDraft.mTitle));
        click.putKeyValue("subtitle", TextUtils.isEmpty(mShotDraft.mSubTitle) ? "" : URLCodeUtil.URLEncodeUTF8(mShotDraft.mSubTitle));
        click.putKeyValue("convertype", mShotDraft.mCoverId > 0 ? String.valueOf(mShotDraft.mCoverId) : "");
        click.putKeyValue("filtertype", URLCodeUtil.URLEncodeUTF8(mShotDraft.getCameraFilterString()));
        click.putKeyValue("musictype", mShotDraft.mMusicInfo != null ? mShotDraft.mMusicInfo.musicId + "" : "");
        click.putKeyValue("musicedit", mShotDraft.mMusicClipInfo != null ? "1" : "0");
        click.putKeyValue("movingtype", mShotDraft.usedAction() ? "y" : "n");
        DebugLog.i("smith.log.movingType", "" + mShotDraft.usedAction());
        Hubble.onEvent(click);
    }

    /**
     * Reports the picked music. Category 1 is reported as hot_recommend without class data; other
     * categories are reported as class_page with class id and name, using "none" when the name is
     * empty. A non-empty mRegion overrides the region.
     */
    private void reportSelectMusic(MusicInfo info) {
        String musicTitle = "none";
        String musicId = "0";
        String classId = null;
        if (info != null) {
            musicId = info.musicId + "";
            musicTitle = info.title;
            classId = info.categoryId + "";

        }
        String region = info.categoryId == 1 ? "hot_recommend" : "class_page";
        if (!TextUtils.isEmpty(info.mRegion)) {
            region = info.mRegion;
        }

        String className = info.name;
        if (TextUtils.isEmpty(className)) {
            className = "none";
        }
        if (info.categoryId == 1) {
            RecordPageReport.reportSelectMusicClick("2", musicId, musicTitle, region);
        } else {
            RecordPageReport.reportSelectMusicClick("2", musicId, musicTitle, region, classId, className);
        }
    }

    /**
     * An index of 0 or below is reported with an empty filter name.
     */
    private void reportSwitchFilter(int from) {
        EditPageReport.reportEditFilterClick(mFilterIndex <= 0 ? "" : mFilterManager.getFilter(mFilterIndex).getFilterName(), from, isVideoFromLocal());
    }

    /**
     * Two-step lookup: GPS first, then, on success, place info for those coordinates. The icon
     * spins while loading; a GPS failure resets the row and sets the state back to UNLOADED.
     */
    private void requestLocationInfo() {
        if (checkInternet()) {
            updateRequestingView();
            mLocationState = XlpsLocationState.LOADING;
            XlpsGpsResponseListener listener = new XlpsGpsResponseListener() {
                @Override
                public void onSuccess(XlpsGps gps) {
                    mGps = gps;
                    requestLocationInfoWithGps();
                }

                @Override
                public void onFail(XlpsGpsError error) {
                    Log.i("xlps_location", "request gps fail :code=" + error.getErrorCode() + " msg=" + error.getErrorMsg());
                    getLocationFail();
                    mLocationState = XlpsLocationState.UNLOADED;
                }
            };
            XlpsLocationManager.getInstance().getLocationGps(listener, XlpsLocationManager.From.EDIT_PAGE);
        }
    }

    /**
     * Requests place info for mGps. When the user has not picked a location, the result is cloned
     * and reduced to its first university (type university) or to the city (type city), and the
     * row shows that name. A null result or a failure clears the row.
     */
    private void requestLocationInfoWithGps() {

        if (checkInternet()) {
            XlpsLocationListener listener = new XlpsLocationListener() {
                @Override
                public void onSuccess(XlpsLocationInfo locationInfo) {

                    if (locationInfo == null) {
                        Log.i("xlps_location", "request locationinfo is null");
                        setLocationTv(null);
                    } else {
                        mLocationState = XlpsLocationState.LOADED;
                        mLocationInfo = locationInfo;
                        //判断没有缓存信息的情况，取locationinfo数据；
                        if (mLastSelectedLocation == null) {
                            mLastSelectedLocation = XlpsLocationInfo.clone(locationInfo);
                            if (!isEmptyList(mLastSelectedLocation.getUniversities())) {
                                XlpsUniversity university = mLastSelectedLocation.getUniversities().get(0);
                                mLastSelectedLocation.getUniversities().clear();
                                mLastSelectedLocation.getUniversities().add(university);
                                mLastSelectedLocation.setType(XlpsLocationType.LOCATION_UNIVERSITY);
                            } else {
                                mLastSelectedLocation.setType(XlpsLocationType.LOCATION_CITY);
                                mLastSelectedLocation.getUniversities().clear();
                            }
                            // The label is read from mLocationInfo, which keeps the full
                            // university list.
                            if (mLocationInfo.getUniversities().size() > 0) {
                                setLocationTv(mLocationInfo.getUniversities().get(0).getLocationName());
                            } else {
                                setLocationTv(mLocationInfo.getCityName());
                            }
                        }
                        Log.i("xlps_location", "locationInfo:" + XlpsLocationInfo.toJsonString(mLocationInfo));
                    }
                }

                @Override
                public void onFail(XlpsLocationError error) {
                    Log.i("xlps_location", "fail request location: code=" + error.getErrorCode() + "  msg=" + error.getErrorMsg() + "  type=" + error.getType());
                    setLocationTv(null);
                    mLocationState = XlpsLocationState.UNLOADED;

                }

                @Override
                public void hasMoreLocation(boolean hasMoreLocation) {

                }

            };

            XlpsLocationManager.getInstance().getLocationInfo(mGps, listener);
        }

    }

    /**
     * Fits the preview into the full screen through the layout helper and centers it; a rotation
     * not divisible by 180 swaps width and height. Split-screen drafts are sized from the first
     * composed video. A 1080x1350 fit on a 1080x1920 screen gives top margin 285 and left margin
     * 0.
     */
    private void resetPreviewSize() {
        String videoPath = mPlayer.getVideoPath();
        XMLayout layout = XlpsXlMediaHelper.getScaledLayout(TextUtils.isEmpty(mShotDraft.getMultiscreentype()) ? videoPath : mShotDraft.mFirstComposedVideo, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPreviewView.getLayoutParams();
        params.height = layout.height;
        params.width = layout.width;
        if (mPlayer.getPlayInfo().mVideoInfo != null) {
            if (mPlayer.getPlayInfo().mVideoInfo.mAngle % 180 != 0) {
                params.height = layout.width;
                params.width = layout.height;
            }
        }
        params.topMargin = (ScreenUtils.getScreenHeight() - params.height) / 2;
        params.leftMargin = (ScreenUtils.getScreenWidth() - params.width) / 2;
        mPreviewView.setLayoutParams(params);
        mPreviewView.invalidate();
    }

    /**
     * Uses the same fitting, but into a 220x391 dp box placed 48 dp from the top and centered
     * horizontally, which leaves room for the effect panel below.
     */
    private void resizePreviewForEffect() {
        int previewWidth = ScreenUtils.dpToPx(220);
        int previewHeight = ScreenUtils.dpToPx(391);
        String videoPath = mPlayer.getVideoPath();
        XMLayout layout = XlpsXlMediaHelper.getScaledLayout(TextUtils.isEmpty(mShotDraft.getMultiscreentype()) ? videoPath : mShotDraft.mFirstComposedVideo, previewWidth, previewHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPreviewView.getLayoutParams();
        params.height = layout.height;
        params.width = layout.width;
        if (mPlayer.getPlayInfo().mVideoInfo != null) {
            if (mPlayer.getPlayInfo().mVideoInfo.mAngle % 180 != 0) {
                params.height = layout.width;
                params.width = layout.height;
            }
        }

        params.leftMargin = (ScreenUtils.getScreenWidth() - params.width) / 2;
        params.topMargin = ScreenUtils.dpToPx(48) + (previewHeight - params.height) / 2;
        mPreviewView.setLayoutParams(params);
        mPreviewView.invalidate();
    }

    /**
     * Saves the draft as an explicit save (type 2). On success it toasts, turns off the pause
     * auto-save, finishes and notifies the publish finisher. On failure it toasts through mHandler
     * and stays open.
     */
    private void saveToDraft() {
        composeDraft(2);
        DebugLog.i("smith.log.music","clip: "+mShotDraft.mMusicClipInfo);
        DraftUtil.saveShotDraft(mShotDraft, new DraftUtil.SaveDraftCallback() {
            @Override
            public void onSaveComplete(final boolean result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {

                            ToastManager.showToast(XlpsVideoPreviewActivity.this, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "保存草稿成功");
                            mSaveVideoToDraft = false;
                            finish();
                            DebugLog.i("xlps.shoft","xlps ----  finish ");
                            XunleiPublishFinisher.getInstance().notifyonDraft(result);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastManager.showToast(XlpsVideoPreviewActivity.this, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "保存草稿失败,请重试");
                                }
                            });

                        }
                    }
                });
            }
        });
    }

    /**
     * Marks mFilterIndex in the list and scrolls to it only when it is a valid position, so -1
     * reaches the adapter but is not scrolled to.
     */
    private void selectFilterInFilterView() {
        mFilterAdapter.selectFilter(mFilterIndex);
        if (mFilterIndex >= 0 && mFilterIndex < mFilterAdapter.getItemCount()) {
            mFilterRecyclerView.scrollToPosition(mFilterIndex);
        }
    }

    /**
     * Applies a tapped filter at once and shows its name fading out over 3 s; both the panel index
     * and mFilterIndex move to the tapped position.
     */
    private void selectFilterInFilterView(int position, XlpsFilter filter) {
        useFilter(filter);
        mSelectedFilterIndex = position;
        mFilterIndex = position;
        mFilterNameTv.setText(filter.getFilterName());
        mFilterNameTv.setAlpha(1f);
        mFilterNameTv.animate().alpha(0).setDuration(FILTER_ANIM_DURATION).start();
    }

    /**
     * Shows a location label cut to LOCATION_LENGTH_LIMIT, so 'ABCDEFGHI' (9 chars) becomes
     * 'ABCDEF...'. Null or empty text resets the row to its prompt.
     */
    private void setLocationTv(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > LOCATION_LENGTH_LIMIT) {
                text = text.substring(0, LOCATION_LENGTH_LIMIT - 1) + "...";
            }
            mLocationTv.setText(text);
            mLocationIcon.clearAnimation();
            mLocationIcon.setActivated(false);
        } else {
            getLocationFail();
        }

    }

    /**
     * Turns horizontal swipes on the filter layer into filter switches. onScroll ignores steps
     * under 50 px or steeper than the bias ratio, then switches once per gesture. A negative
     * distanceX (finger moving right) goes to the previous filter and a positive one to the next,
     * wrapping around: with 10 filters, index 0 swiped right becomes 9.
     */
    private void setSlideListener() {
        final GestureDetector gesture = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mFilterChanged = false;
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mFilterChanged = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float x = Math.abs(distanceX);
                float y = Math.abs(distanceY);
                if (x < FILTER_TRIGGER_DISTANCE || ((y / x) >= FILTER_TRIGGER_BIAS)) {
                    return false;
                }
                if (!mFilterChanged) {
                    if (distanceX < 0) {
                        mFilterChanged = true;
                        mFilterIndex--;
                        if (mFilterIndex < 0) {
                            mFilterIndex = mFilterManager.getFilterNum() - 1;
                        }
                        setFilterIndex(mFilterIndex, 0);
                    } else {
                        mFilterChanged = true;
                        mFilterIndex++;
                        if (mFilterIndex >= mFilterManager.getFilterNum()) {
                            mFilterIndex = 0;
                        }
                        setFilterIndex(mFilterIndex, 0);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        mFilterOpLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gesture.onTouchEvent(event);
                // Returning true keeps the layer receiving the rest of the gesture.
                return true;
            }
        });
    }

    /**
     * Topics longer than 5 characters show their first 4 plus '...', so 'abcdef' becomes
     * 'abcd...'.
     */
    private void setTopic(String topic) {
        if (topic.length() > 5) {
            topic = topic.substring(0, 4) + "...";
        }
        mTopicTexView.setText(topic);
    }

    /**
     * An empty topic shows the placeholder text with unselected styles; otherwise the selected
     * styles and the shortened topic are shown.
     */
    private void setTopicView() {
        Log.i("xlps.draft", "  topic:  " + mShotDraft.mTopic + "   mDefault:  " + mDefaultTopic);
        if (TextUtils.isEmpty(mDefaultTopic)) {
            mTopicTexView.setText("话题");
            mBtnTopic.setSelected(false);
            mTopicIcon.setSelected(false);
            mTopicIcon.setBackgroundResource(R.drawable.xlps_topic_bg_selector);
            mLinTopic.setBackgroundResource(R.drawable.xlps_solid_empty_button_selector);
        } else {
            mTopicIcon.setSelected(true);
            mTopicIcon.setBackgroundResource(R.drawable.xlps_topic_bg_yellow);
            mLinTopic.setBackgroundResource(R.drawable.xlps_solid_button_topic_selector);
            mBtnTopic.setSelected(true);
            setTopic(mDefaultTopic);
        }
    }

    /**
     * Applies the SDK's extra-params topic, with a draft's own topic taking precedence when the
     * screen is opened from drafts; onResume calls it on first resume.
     */
    private void setWithExtraParams() {
        XlpsExtrasParams extras = XunleiShortVideoSdkImpl.getInstance().getExtraParams();
        mDefaultTopic = extras == null ? "" : extras.getTopic();
        if (TextUtils.equals(mFrom, "draft") && mShotDraft != null) {
            //Draft
            mDefaultTopic = mShotDraft.mTopic;
        }
        setTopicView();
    }

    /**
     * Asks whether to save before leaving a draft. Cancel: an imported-video draft finishes and
     * saves its untouched copy, a recorded draft is deleted and then finishes, and with no draft
     * the dialog only closes. Confirm sets RESULT_CANCELED with the music info and saves the
     * draft.
     */
    private void showCancelPublishDialog() {

        final CommonConfirmDialog dialog = new CommonConfirmDialog(this);
        dialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mShotDraft != null) {
                    AppLogger.debug("log.backDraft", " showCancelPublishDialog  onClick mShotDraft.mIsLocalVideo=" + mShotDraft.mIsLocalVideo);
                    if (mShotDraft.mIsLocalVideo) {
                        finish();
                        DraftUtil.saveShotDraft(mDraftNotModify, null);
                    } else {
                        DraftUtil.deleteDraft(mShotDraft, new DraftUtil.DeleteDraftCallback() {
                            @Override
                            public void onDelete(ShotDraft draft) {
                                finish();
                            }
                        });
                    }
                }
            }
        });

        dialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("music_info", mMusicInfo);
                data.putExtras(bundle);
                setResult(Activity.RESULT_CANCELED, data);
                saveToDraft();

            }
        });

        dialog.setTitle(R.string.xlps_tip);
        dialog.setMessage(R.string.xlps_video_publish_record_hint);
        dialog.setConfirmButtonText("保存");
        dialog.setCancelButtonText("不保存");
        dialog.show();
    }

    /**
     * Warns about mobile data usage, showing the exported file's formatted size. Both buttons
     * disable the dialog before passing the answer on, and only cancel dismisses it here. When the
     * dialog reports being dismissed, playback resumes.
     */
    private void showDataConsumptionDialog(Activity context, final OnDataConsumptionClicked listener) {

        final DismissDialog xunleiAlertDialog = new DismissDialog(this);
        String fileSize = SizeFormatter.formatFileSize(context, new File(mExportPath).length());

        xunleiAlertDialog.setTitle(R.string.xlps_video_data_consumption_dialog_title);
        xunleiAlertDialog.setMessage(String.format(context.getResources().getString(R.string.xlps_video_data_consumption_dialog_message), fileSize));
        xunleiAlertDialog.setConfirmButtonText(getString(R.string.xlps_video_data_consumption_confirm));
        xunleiAlertDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (xunleiAlertDialog != null) {
                    xunleiAlertDialog.setEnabled(false);
                }
                if (listener != null) {
                    listener.onClick(true);
                }
            }
        });
        xunleiAlertDialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (xunleiAlertDialog != null) {
                    xunleiAlertDialog.setEnabled(false);
                }
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
        xunleiAlertDialog.setListener(new DismissDialog.DismissListener() {
            @Override
            public void onDismiss(boolean isDismiss) {
                if (isDismiss) {
                    if (mPlayer != null) {
                        mPlayer.resume();
                    }
                }
            }
        });
        xunleiAlertDialog.show();
    }

    /**
     * Shows the progress dialog, creating it on the first call, and only moves progress forward: a
     * value below the current one is ignored.
     */
    private void showDownLoadDialog(int progress) {

        try {
            if (mRenderDialog == null) {
                mRenderDialog = VideoPublishProgressDialog.show(this, getResources().getString(R.string.xlps_file_load_music), false, null);
                mRenderDialog.setShouldDrawPrecent(true);
                mRenderDialog.setProgressColor(Color.parseColor("#FFFFFF"));
            }

            if (mRenderDialog.getProgress() < progress) {
                mRenderDialog.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any showing dialog with a fresh rendering dialog when show is true; with false it
     * only dismisses.
     */
    private void showLoadingView(boolean show) {
        if (mRenderDialog != null) {
            if (mRenderDialog.isShowing()) {
                mRenderDialog.dismiss();
            }
        }
        if (show) {
            mRenderDialog = VideoPublishProgressDialog.show(this, getResources().getString(R.string.xlps_file_rendering), false, null);
        }
    }

    public static void startActivity(Context context, XlpsPreviewItem item) {
        Intent intent = creatIntentFromItem(context, item);
        context.startActivity(intent);
    }

    /**
     * The request code comes from the item, so the caller's fragment receives the result under its
     * own code.
     */
    public static void startActivityForResult(Fragment cxt, XlpsPreviewItem item) {
        Intent intent = creatIntentFromItem(cxt.getContext(), item);
        cxt.startActivityForResult(intent, item.mRequestCode);
    }

    private void transit(int fragmentId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        // The permission id is never looked up, and createFragment returns null for it, so transit
        // opens nothing.
        if (fragmentId != FRAGMENT_ID_VIDEO_PERMISSION) {
            fragment = getSupportFragmentManager().findFragmentById(fragmentId);
        }


        if (fragment == null) {
            fragment = createFragment(fragmentId);
        }

        if (fragment != null) {
            // Effect panels slide into fragment_container with the preview shrunk. Other fragments
            // replace frag_content. Both are added to the back stack and committed allowing state
            // loss.
            if (fragmentId == FRAGMENT_ID_EFFECT_TIME || fragmentId == FRAGMENT_ID_EFFECT_FRAME) {
                mIsEffectFragmentShowing = true;
                if (fragmentId == FRAGMENT_ID_EFFECT_FRAME) {
                    ((XlpsEffectFragment) fragment).setType(XlpsEffectInterface.EffectType.FRAME);
                } else if (fragmentId == FRAGMENT_ID_EFFECT_TIME) {
                    ((XlpsEffectFragment) fragment).setType(XlpsEffectInterface.EffectType.TIME);
                }
                showEffectFragment(ft, fragment);
            } else {
                ft.replace(R.id.frag_content, fragment);
                mFragmentContainer.setVisibility(View.VISIBLE);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Handles leaving. A fragment registered through setSelectedFragment may consume the back
     * press. Otherwise auto-save is turned off first. A recorded draft asks before clearing
     * effects or goes straight to the sticker screen. An imported or missing draft asks whether to
     * save. Any other source asks when effects exist, and otherwise returns its music to the
     * caller.
     */
    private void tryFinishActivity() {
        boolean isBackHandle = onFragmentBackListener != null && onFragmentBackListener.onBack();
        if (!isBackHandle) {
            mSaveVideoToDraft = false;
            if (TextUtils.equals(mFrom, "draft")) {
                AppLogger.info(TAG, "tryFinishActivity TextUtils.equals(mFrom, FROM_DRAFT)----------------");

                if (mShotDraft != null && !mShotDraft.mIsLocalVideo) {
                    AppLogger.info(TAG, "tryFinishActivity mShotDraft != null && !mShotDraft.mIsLocalVideo----------------");
                    if (XlpsEffectManager.getInstance().isExistEffect()) {
                        showExistPreviewActivityDialog();
                    } else {

                        goToXunleiStickerActivityDirect();
                    }


                } else {
                    showCancelPublishDialog();
                }

            } else {
                if (XlpsEffectManager.getInstance().isExistEffect()) {
                    showExistPreviewActivityDialog();
                } else {
                    goToXunleiStickerActivitySetResult();
                }

            }
        }
    }

    /**
     * Exports a watermarked copy, named with the current millisecond time, into the thumb video
     * dir when the box is checked. It does so at most once per screen, since mSaveThumb is set
     * even on a call with the box unchecked. The export reads mExportPath, deleteTempFile follows
     * enableUpload, and effect state is cleared afterwards.
     */
    private void trySaveToLocal(final XlpsPlayInfo playInfo, final boolean enableUpload) {
        if (!mSaveThumb.getAndSet(true) && mCheckBoxThumb != null) {
            if (mCheckBoxThumb.isChecked()) {
                final String exportPath = SdkConfig.getThumbVideoDir() + File.separator + "youliao_" + System
                        .currentTimeMillis() + ".mp4";
                ExportInfo exportInfo = new ExportInfo();
                exportInfo.exportVideoPath = mExportPath;
                exportInfo.exportWaterVideoPath = exportPath;
                exportInfo.hasWaterMark = true;
                exportInfo.deleteTempFile = enableUpload;
                exportInfo.shotDraft = mShotDraft;
                XlpsComposeManager.getInstance().exportNewVideo(playInfo, null, exportInfo);
                XlpsEffectManager.getInstance().clearAll(mPlayer);
            }

        }
    }

    /**
     * Switches the location row to loading: activated icon spinning at constant speed and loading
     * text.
     */
    private void updateRequestingView() {
        mLocationIcon.setActivated(true);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.xlps_progress);
        animation.setInterpolator(new LinearInterpolator());
        mLocationIcon.startAnimation(animation);
        mLocationTv.setText(R.string.xlps_loading_location);
    }

    /**
     * Queued on the player rather than run directly. It creates the manager from the video object
     * if none exists and rebinds the video object when the manager reports a duration of 0.
     */
    private void useFilter(final XlpsFilter filter) {

        mPlayer.queueTask(new XlpsMediaTask() {
            @Override
            public void execute() {
                if (mFilterManager == null) {
                    mFilterManager = new XlpsFilterManager(XlpsVideoPreviewActivity.this, mPlayer.getVideoObject());
                }
                if (mFilterManager.getVideoDuration() == 0) {
                    mFilterManager.setVideoObject(mPlayer.getVideoObject());
                }
                mFilterManager.useFilter(filter);
            }
        });
    }

    /**
     * Auto-save (type 1) without a completion callback; skipped when there is no draft.
     */
    protected void autoSaveDraft() {
        if (mShotDraft != null) {
            composeDraft(1);
            DraftUtil.saveShotDraft(mShotDraft, null);
        }
    }

    /**
     * Topic and title editors start from the current values. The cover picker gets the play info,
     * the cover helper and the current thumbnail with the stored cover id minus 1, undoing the
     * plus 1 in onAction. Effect panels first rewind to 0, turn off repeat and pause.
     */
    protected Fragment createFragment(int id) {
        Fragment fragment = null;
        switch (id) {
            case FRAGMENT_ID_VIDEO_TOPIC:
                fragment = VideoEditTitleFragment.newTopicInstance(mDefaultTopic, "",
                        "", id);
                break;
            case FRAGMENT_ID_VIDEO_EDIT:
                fragment = VideoEditTitleFragment.newTitleInstance(mTitle, "",
                        "", id);
                break;
            case FRAGMENT_ID_VIDEO_COVER:
                XlpsVideoPosterPickFragment fra = XlpsVideoPosterPickFragment.newInstance(id);
                fra.setPlayInfo(mPlayer.getPlayInfo());
                fra.setCoverHelper(mCoverHelper);
                fra.setDefaultBitmap(mVideoThumbnail, mShotDraft.mCoverId - 1);
                fragment = fra;
                break;
            case FRAGMENT_ID_VIDEO_PERMISSION:
                break;
            case FRAGMENT_ID_EFFECT_TIME:
            case FRAGMENT_ID_EFFECT_FRAME:
                mPlayer.seekTo(0, 1);
                mPlayer.setRepeatPlay(false);
                mPlayer.pause();
                fragment = getEffectFragment(id);
                break;
        }
        return fragment;
    }

    /**
     * Adds the slide-out transition and clears effect state unless the local-save box is checked.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.xlps_slide_right);
        if (mCheckBoxThumb == null || !mCheckBoxThumb.isChecked()) {
            XlpsEffectManager.getInstance().clearAll(mPlayer);
        }


    }

    /**
     * Returns clip info only when the music was clipped and the built info passes isValidCliped;
     * otherwise returns null.
     */
    protected MusicClipInfo getMusicClipInfo() {
        MusicClipInfo musicClipInfo = null;
        if (mHadClipMusic) {
            musicClipInfo = new MusicClipInfo();
            musicClipInfo.setMusicInfo(mMusicInfo);
            musicClipInfo.setClipPath(mClipPath);
            musicClipInfo.setClipStartTime(mLastClipMusicStartTime);
            if (!musicClipInfo.isValidCliped()) {
                musicClipInfo = null;
            }
        }
        return musicClipInfo;
    }

    /**
     * Returns the chosen location if any. Otherwise, with valid GPS, it returns a hidden-type
     * entry carrying only the coordinates; otherwise null.
     */
    protected XlpsLocationInfo getUploadLocationInfo() {
        XlpsLocationInfo info = mLastSelectedLocation;
        if (info == null) {
            if (XlpsGps.isValidGps(mGps)) {
                info = new XlpsLocationInfo();
                info.setType(XlpsLocationType.LOCATION_NOT_SHOW);
                info.setGps(mGps);
            }
        }
        return info;
    }

    /**
     * Returns -1 when the player does not exist yet.
     */
    protected long getVideoDuration() {
        return mPlayer != null ? mPlayer.getDuration() : -1;
    }

    /**
     * Slides the effect container down over 300 ms and pops the back stack when the animation
     * ends. The scale animator is detached from player events at once, not after the slide.
     */
    public void hideEffectFragment() {
        XlpsActionManager.getInstance().setActionDownloadListener(null);
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("jdoe", "hideEffectFragment onAnimationEnd-------------------------");
                getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findViewById(R.id.fragment_container).startAnimation(animation);

        if (mPlayer != null) {
            mPlayer.removePlayerListener(mPlayerScaleAnimator);
        }
    }

    /**
     * Any source other than recorder or draft counts as local, so local, null or unknown values
     * give true. recorder gives false, and draft gives the draft's own flag, or true when the
     * draft is null.
     */
    public boolean isVideoFromLocal() {
        boolean localVideo = true;
        if (!"local".equals(mFrom)) {
            if ("recorder".equals(mFrom)) {
                localVideo = false;
            } else if ("draft".equals(mFrom) && mShotDraft != null) {
                localVideo = mShotDraft.mIsLocalVideo;
            }
        }
        return localVideo;
    }

    /**
     * Result hub for fragments and the title field. Any id other than the effect ids pops the back
     * stack and shows the main UI, and the fragment area is hidden in every case. Action 2 with
     * data confirms a topic or cover, action 1 from an effect panel cancels it, action 3 on the
     * title field hides the top bar, and action 2 for the title confirm shows it.
     */
    @Override
    public void onAction(int id, int action, Intent data, Bitmap bitmap) {
        Log.d(TAG, "onAction id id=" + id + ",action=" + action);

        if (id != FRAGMENT_ID_EFFECT_FRAME && id != FRAGMENT_ID_EFFECT_TIME) {
            getSupportFragmentManager().popBackStack();
            showUI(true);
        }
        mFragmentContainer.setVisibility(View.INVISIBLE);
        if (id == FRAGMENT_ID_VIDEO_TOPIC && action == 2) {
            if (data != null) {
                mDefaultTopic = data.getStringExtra("title");
                setTopicView();
                tryAutoSaveDraftForMI7();
            }
        }
        if (id == FRAGMENT_ID_VIDEO_COVER && action == 2) {
            if (data != null) {
                mCoverSelected.set(true);
                VideoSliceConfig config = (VideoSliceConfig) data.getSerializableExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG);
                int index = config.getIndex();
                // The cover index is stored 1-based, so index 0 gives mCoverId 1; createFragment
                // subtracts 1 again.
                mShotDraft.mCoverId = index + 1;
                mVideoThumbnail = bitmap;
            }
        }
        if (id == FRAGMENT_ID_EFFECT_FRAME || id == FRAGMENT_ID_EFFECT_TIME) {
            if (action == 1) {
                onCancelEffect();
            }
        }

        if (id == R.id.xlps_title_et && action == 3) {
            mReTopBar.setVisibility(View.GONE);
        }

        if (id == R.id.xlps_edit_sure && action == 2) {
            mReTopBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showUI(true);
        if (requestCode == REQUESST_CODE_CATEGORY) {
            if (data != null) {

                MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("music_info");
                if (musicInfo != null) {
                    // A different song from the one already loaded discards the old clip flag and
                    // offset.
                    if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.localPath) && !mMusicInfo.localPath.equals(musicInfo.localPath)) {
                        mHadClipMusic = false;
                        mLastClipMusicStartTime = 0;
                        Log.i("smith.log.music", "music: ::::::  changed ----- ");
                    }
                    mMusicInfo = musicInfo;
                    refreshMusicInfo(mMusicInfo);
                    reportSelectMusic(musicInfo);
                    mClipViewBtn.setVisibility(View.VISIBLE);
                    // For drafts the new music replaces the draft's music and drops its clip info.
                    if (TextUtils.equals(mFrom, "draft") && mShotDraft != null) {
                        mShotDraft.mChangeMusicInfo = musicInfo;
                        mShotDraft.mMusicInfo = mMusicInfo;
                        mShotDraft.mMusicClipInfo = null;
                        Log.i("smith.log.music", "music: ::::::  " + mMusicInfo.localPath);
                    }
                    tryAutoSaveDraftForMI7();
                    mPlayer.updateMusic(mMusicInfo.localPath);
                }
            } else {
                // With no result data, the video's sound is restored when no music is set, and the
                // volume state is set back to true.
                if (mMusicInfo == null) {
                    setVideoSilence(false);
                }
                mPlayer.setVideoVolumnState(true);
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            handleChooseLocationResult(data);
        }
    }

    /**
     * Back closes the innermost open element first. The clip editor closes without confirming and
     * music resumes. The filter panel closes and commits its selection. Title editing ends. Only
     * then does the screen itself leave.
     */
    @Override
    public void onBackPressed() {
        if (mClipView.isShowing()) {
            mClipView.stop();
            onClipMusicFinish(false);
            resumeMusic();
        } else if (mFilterLy.getVisibility() == View.VISIBLE) {
            sureSelectFilter(mSelectedFilterIndex, 1);
            onFilterViewHide();
        } else if (mIsTitleEditing) {
            sureTitleClick();
        } else {
            tryFinishActivity();
        }
    }

    /**
     * Only the default cover index updates the thumbnail. The bitmap is rotated by the composed
     * video's angle when that video's info can be read.
     */
    @Override
    public void onChange(int index, Bitmap bitmap) {
        if (index == SdkConfig.DEFAULT_INDEX) {
            mVideoThumbnail = bitmap;
            String video = mPlayer.getPlayInfo().mComposeVideoPath;
            if (!TextUtils.isEmpty(video)) {
                MediaUtils.VideoInfo info = MediaUtils.getVideoInfo(video);
                if (info != null) {
                    mVideoThumbnail = XlpsXlMediaHelper.adjustBitmapRotation(bitmap, info.mAngle);
                }
            }
            Log.i("jdoe onChange", "bitmap :  " + mVideoThumbnail + ",index=" + index);
        }
    }

    /**
     * Any click other than on the title field first confirms the title. Topic, cover and effect
     * buttons open their fragments and hide the main UI, and close and the preview close icon act
     * as back. onViewClick then handles publish, tips, draft save and reports.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != mTitleEditText.getId()) {
            sureTitleClick();
        }
        if (v.getId() == R.id.topic) {
            transit(FRAGMENT_ID_VIDEO_TOPIC);
            showUI(false);
        } else if (v.getId() == R.id.xlps_publish_cover_icon) {
            transit(FRAGMENT_ID_VIDEO_COVER);
            showUI(false);
        } else if (v.getId() == R.id.close || v.getId() == R.id.ib_camrea_preview_close) {
            onBackPressed();
        } else if (v.getId() == R.id.music_icon) {
            jumpToMusicActivty();
        } else if (v.getId() == R.id.xlps_edit_clip) {
            clipMusic();
        } else if (v.getId() == R.id.lin_thumb) {

            mCheckBoxThumb.setChecked(!mCheckBoxThumb.isChecked());
        } else if (v.getId() == mFrameEffectView.getId()) {
            transit(FRAGMENT_ID_EFFECT_FRAME);
            showUI(false);
            EditPageReport.reportEditFrameEffecttEntranceClick();
        } else if (v.getId() == mTimeEffectView.getId()) {
            transit(FRAGMENT_ID_EFFECT_TIME);
            showUI(false);
            EditPageReport.reportEditTimeEffecttEntranceClick();
        }
        onViewClick(v);
    }

    /**
     * Hides the bottom bar, edit group and top bar while the clip view is showing.
     */
    protected void onClickClipMusic() {
        if (mClipView.isShowing()) {
            mBottomEditLy.setVisibility(View.GONE);
            mEditGroupLy.setVisibility(View.GONE);
        }
        if (mClipView.isShowing()) {
            mReTopBar.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the bars after the clip editor closes and reports whether the clip was confirmed.
     */
    protected void onClipMusicFinish(boolean isSure) {
        mBottomEditLy.setVisibility(View.VISIBLE);
        mEditGroupLy.setVisibility(View.VISIBLE);
        mClipViewLy.setVisibility(View.GONE);
        EditPageReport.reportClipMusicClick("1", isSure);
        mReTopBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: intent and draft data first, then views, then the player. initCoverHelper
        // needs the player, and the handler must exist before saveToDraft can fail.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_xlps_video_preview);
        handleIntent();
        handleData();
        initUI();
        initPlayer();
        mHandler = new SafeHandler();
        DebugLog.i(TAG, "onCreate ---------- ");


        XlpsXlMediaManager.init(this);
        initCoverHelper();

    }

    private void cancelComposeTimer() {
        if (mComposeTimer != null) {
            mComposeTimer.cancel();
            mComposeTimer = null;
        }
    }

    /**
     * Stops the progress timer and dialog, destroys the player, drops the keep-screen-on flag and
     * the layout listener, and releases the clip view and the cover helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelComposeTimer();
        dimissDownloadDialog();
        mPlayer.destory();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // API levels below 16 only have the older removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
        }
        if (mClipView != null) {
            mClipView.release();
        }
        if (mCoverHelper != null) {
            mCoverHelper.removeListener(this);
            mCoverHelper.release();
        }


    }

    /**
     * Hides the filter panel and brings back the bottom bar, edit group and top bar.
     */
    protected void onFilterViewHide() {
        mFilterLy.setVisibility(View.GONE);
        mBottomEditLy.setVisibility(View.VISIBLE);
        mEditGroupLy.setVisibility(View.VISIBLE);
        mReTopBar.setVisibility(View.VISIBLE);
    }

    /**
     * Remembers the current filter as the panel selection, shows the panel while hiding the other
     * bars and the clip editor, then highlights the current filter.
     */
    protected void onFilterViewShow() {
        mSelectedFilterIndex = mFilterIndex;
        mFilterLy.setVisibility(View.VISIBLE);
        mBottomEditLy.setVisibility(View.GONE);
        mEditGroupLy.setVisibility(View.GONE);
        mReTopBar.setVisibility(View.GONE);
        mClipViewLy.setVisibility(View.GONE);
        selectFilterInFilterView();
    }

    /**
     * Pauses playback and auto-saves unless a finishing path turned that off. It also closes title
     * editing and shows the play icon in an open effect panel.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPlayer.pause();

        if (mSaveVideoToDraft) {
            autoSaveDraft();
        }
        if (mIsTitleEditing) {
            sureTitleClick();
        }
        if (mPlayerScaleAnimator != null && mIsEffectFragmentShowing) {
            mPlayerScaleAnimator.switchPlayIcon(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume ---------- ");
        // First resume starts playback and applies the extra-params topic.
        if (mFirstEnter) {
            mPlayer.start(true);
            setWithExtraParams();
            mFirstEnter = false;
        }
        mTitleEditText.clearFocus();

        mTitleEditText.setCursorVisible(false);

        getWindow().getDecorView().requestFocus();
        // When the clip editor was open, player music and clip playback are stopped and clipMusic
        // is called again.
        if (mClipView.isShowing()) {
            stopMusic();
            mClipView.stop();
            clipMusic();
        }

        // Playback stays paused during or after an export start, and while an effect panel is
        // open.
        if (!mStartCompose && !mIsEffectFragmentShowing) {
            mPlayer.resume();
        } else {
            mPlayer.pause();
        }
        // Re-arms the pause auto-save that finishing paths turn off.
        mSaveVideoToDraft = true;

        // The automatic location lookup runs on the first resume, and only without a location
        // restored from a draft.
        if (mIsFirstTimeEnterActivity && mLastSelectedLocation == null) {
            requestLocationInfo();
        }
        mIsFirstTimeEnterActivity = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops clip preview music when the screen is hidden with the clip editor open.
        if (mClipView.isShowing()) {
            mClipView.stopMusic();
        }
    }

    /**
     * Closes every screen registered with the publish finisher, then this one.
     */
    protected void onUploaded() {
        XunleiPublishFinisher.getInstance().notifyFinishAll(this);
        finish();
    }

    /**
     * Second click pass after onClick: publish starts the upload flow, the tips button hides the
     * tips and records the first-entry flag, the draft button saves and reports, and topic and
     * cover clicks are reported with their source label.
     */
    protected void onViewClick(View v) {
        if (v.getId() == R.id.publish) {

            onClickUpload();
        } else if (v.getId() == R.id.known) {
            mHorizontalScrollTipsView.setVisibility(View.GONE);
            SettingManager.setFirstEnterVideoEdit(false);
        } else if (v.getId() == R.id.xlps_publish_cover_icon) {
            if (isVideoFromLocal()) {
                EditPageReport.reportClickEditCover("camera");
            } else {
                EditPageReport.reportClickEditCover("shoot");
            }
        } else if (v.getId() == R.id.topic) {
            if (isVideoFromLocal()) {
                EditPageReport.reportEditTagClick("camera");
            } else {
                EditPageReport.reportEditTagClick("shoot");
            }
        } else if (v.getId() == R.id.xlps_save_to_draft) {
            saveToDraft();
            reportSaveDraft();
        }
    }

    /**
     * Each window focus gain tries to show the effect tip popup anchored on the frame effect
     * button.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            XlpsPopWindowUtil.showEffectPop(mFrameEffectView, this);
        }
    }

    /**
     * Hides the effect chooser and wires the music, close and draft buttons. The draft button's
     * touch handler only swaps pressed styles and returns false, so the click still reaches
     * onClick.
     */
    protected void postInitUI() {
        mMvChooseContainer.setVisibility(View.GONE);
        mCancelMvTv.setOnClickListener(this);
        mFinishMvTv.setOnClickListener(this);
        mMusicIcon.setOnClickListener(this);
        mIbCamreaPreviewClose.setOnClickListener(this);

        mDraftLy.setOnClickListener(this);
        mDraftLy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDraftIcon.setImageResource(R.drawable.xlps_draft_btn_left_press);
                    mDraftTv.setTextColor(Color.parseColor("#4cffffff"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mDraftIcon.setImageResource(R.drawable.xlps_draft_btn_left_normal);
                    mDraftTv.setTextColor(Color.parseColor("#ffffff"));
                }
                return false;
            }
        });

    }

    /**
     * Local music shows the local label and raw-audio icon. Online music shows its title and a
     * poster loaded with Glide, with the raw-audio icon as placeholder. false is passed to
     * setVideoVolumnState whenever music is set. The local check reads mMusicInfo, which callers
     * set to the same object beforehand.
     */
    protected void refreshMusicInfo(MusicInfo musicInfo) {
        if (musicInfo != null) {

            if (mMusicTitle != null && mMusicTitleRaw != null) {
                if (mMusicInfo.isFromLocal()) {
                    mMusicTitle.setText(R.string.xlps_local_music);
                } else {
                    mMusicTitle.setText(musicInfo.title);
                }
                mMusicTitleRaw.setVisibility(View.GONE);
            } else if (mMusicTitleRaw != null) {
                mMusicTitleRaw.setVisibility(View.VISIBLE);
            }

            if (mMusicInfo.isFromLocal()) {
                if (mMusicIcon != null) {

                    mMusicIcon.setImageResource(R.drawable.xlps_video_raw_audio);
                }
            } else {
                if (!TextUtils.isEmpty(musicInfo.posterUrl)) {
                    if (mMusicIcon != null) {
                        Log.i("smith.log.music", musicInfo.posterUrl);
                        Glide.with(this).load(musicInfo.posterUrl).placeholder(R.drawable.xlps_video_raw_audio)
                                .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(mMusicIcon) {
                                    @Override
                                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                        super.onResourceReady(resource, transition);
                                        mMusicIcon.setImageDrawable(resource);
                                    }
                                });
                    }
                }
            }

            if (mPlayer != null) {
                mPlayer.setVideoVolumnState(false);
            }
        }
    }

    public void resumeMusic() {
        mPlayer.resumeMusic();
    }

    /**
     * Applies the filter at index if it exists. It updates mFilterIndex and the draft's filter id,
     * fades the name label, applies the filter on the player, syncs the list and reports the
     * switch with its source. A missing filter leaves everything as is.
     */
    protected void setFilterIndex(final int index, int from) {
        final XlpsFilter filter = mFilterManager.getFilter(index);
        if (filter != null) {
            mFilterIndex = index;
            mFilterNameTv.setText(filter.getFilterName());
            mFilterNameTv.setAlpha(1f);
            mFilterNameTv.animate().alpha(0).setDuration(FILTER_ANIM_DURATION).start();

            mShotDraft.mFilterId = mFilterIndex;
            useFilter(filter);
            selectFilterInFilterView();
            Log.i("xlps.filter", "filterIndex: " + index);
            reportSwitchFilter(from);
        }
    }

    @Override
    public void setSelectedFragment(OnFragmentBackListener listener) {
        onFragmentBackListener = listener;
    }

    protected void setVideoSilence(boolean silent) {

        if (mPlayer != null) {
            mPlayer.setSilence(silent);
        }

    }

    /**
     * Shrinks the preview, slides the container in from below over 300 ms and commits the panel.
     * After the slide the scale animator starts, and the frame panel shows its tips once, recorded
     * under key_effect_use_tip. The scale animator listens to the player until hideEffectFragment
     * removes it.
     */
    public void showEffectFragment(FragmentTransaction transaction, final Fragment effectFragment) {
        resizePreviewForEffect();
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlayerScaleAnimator.startAnimtor();
                if (!EffectPreferences.getBooleanPreference(XlpsVideoPreviewActivity.this, "key_effect_use_tip", false)) {
                    if (effectFragment != null && effectFragment instanceof XlpsFrameEffectFragment) {
                        ((XlpsFrameEffectFragment) effectFragment).tryShowTips();
                        EffectPreferences.putBooleanPreference(XlpsVideoPreviewActivity.this, "key_effect_use_tip", true);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mEffectContainer.setVisibility(View.VISIBLE);
        transaction.replace(R.id.fragment_container, effectFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        mEffectContainer.startAnimation(animation);
        if (mPlayer != null) {
            mPlayer.addPlayerListener(mPlayerScaleAnimator);
        }
    }

    /**
     * Asks before cancelling an effect panel that has applied effects. Confirm clears the effects
     * of the open type, re-attaches the previous frame or time effect if one existed, and closes
     * the panel; the other button keeps the panel open.
     */
    public void showExistEffectDialog() {
        mExistEffectDialog = new CommonConfirmDialog(this);
        mExistEffectDialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mExistEffectDialog = null;
            }
        });

        mExistEffectDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XlpsEffectManager.getInstance().clearEffect(mCurrentEffectType, mPlayer);
                if (mCurrentEffectType == XlpsEffectInterface.EffectType.FRAME && XlpsEffectManager.getInstance().isExistPreFrameEffect()) {
                    XlpsEffectManager.getInstance().attachPreFrameEffect(mPlayer);
                } else if (mCurrentEffectType == XlpsEffectInterface.EffectType.TIME && XlpsEffectManager.getInstance().isExistPreTimeEffect()) {
                    XlpsEffectManager.getInstance().attachPreTimeEffect(mPlayer);
                }

                dialog.dismiss();
                onCancelOrSaveEffectFragment();
                mIsEffectFragmentShowing = false;
                mExistEffectDialog = null;
            }
        });

        mExistEffectDialog.setTitle(R.string.xlps_tip);
        mExistEffectDialog.setConfirmButtonText("是");
        mExistEffectDialog.setCancelButtonText("否");
        mExistEffectDialog.setMessage(R.string.xlps_video_effect_edit_hint);
        mExistEffectDialog.show();
    }

    /**
     * Asks before leaving while effects exist. Confirm leaves to the sticker screen for drafts, or
     * back to the caller with the music info otherwise; the other button stays.
     */
    public void showExistPreviewActivityDialog() {
        mExistPreviewActivityDialog = new CommonConfirmDialog(this);
        mExistPreviewActivityDialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mExistPreviewActivityDialog = null;
            }
        });

        mExistPreviewActivityDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mExistPreviewActivityDialog = null;

                if (TextUtils.equals(mFrom, "draft")) {
                    goToXunleiStickerActivityDirect();
                } else {
                    goToXunleiStickerActivitySetResult();
                }
            }
        });

        mExistPreviewActivityDialog.setTitle(R.string.xlps_tip);
        mExistPreviewActivityDialog.setConfirmButtonText("清空");
        mExistPreviewActivityDialog.setCancelButtonText("取消");
        mExistPreviewActivityDialog.setMessage("返回将清空特效");
        mExistPreviewActivityDialog.show();
    }

    /**
     * Shows or hides the main container, the top bar and the right bar together.
     */
    protected void showUI(boolean isShow) {
        mContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mReTopBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mFraRightBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void stopMusic() {
        mPlayer.pauseMusic();
    }

    /**
     * Commits the panel selection as mFilterIndex and reports it with the given source code.
     */
    protected void sureSelectFilter(int selectFilterIndex, int from) {
        mFilterIndex = selectFilterIndex;
        reportSwitchFilter(from);
    }

    /**
     * Leaves title editing. It hides the confirm UI, drops focus and cursor, and hides the
     * keyboard 100 ms later on a one-shot Timer. It shows the top bar through onAction action 2,
     * restores the edit group and keeps the clip button hidden when there is no music.
     */
    protected void sureTitleClick() {
        mEditTitleBg.setVisibility(View.GONE);
        mEditTitleSure.setVisibility(View.GONE);
        mIsTitleEditing = false;
        mTitleEditText.clearFocus();
        getWindow().getDecorView().requestFocus();
        mTitleEditText.setCursorVisible(false);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideKeyBoard();
                timer.cancel();
            }
        }, 100);


        onAction(R.id.xlps_edit_sure, 2, null, null);

        mEditGroupLy.setVisibility(View.VISIBLE);

        if (mMusicInfo == null) {
            mClipViewBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as sureTitleClick(), but listener.onHide runs on the Timer thread right after the
     * keyboard hide, so callers post UI work to the main thread.
     */
    protected void sureTitleClick(final KeyBoardListener listener) {
        mEditTitleBg.setVisibility(View.GONE);
        mEditTitleSure.setVisibility(View.GONE);
        mIsTitleEditing = false;
        mTitleEditText.clearFocus();
        getWindow().getDecorView().requestFocus();
        mTitleEditText.setCursorVisible(false);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideKeyBoard();
                if (listener != null) {
                    listener.onHide();
                }
                timer.cancel();
            }
        }, 100);


        onAction(R.id.xlps_edit_sure, 2, null, null);

        mEditGroupLy.setVisibility(View.VISIBLE);

        if (mMusicInfo == null) {
            mClipViewBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Auto-saves after each edit on SDK 24 and later, or on devices matched by DeviceInfoUtil;
     * elsewhere the draft is saved from onPause.
     */
    protected void tryAutoSaveDraftForMI7() {

        Log.i("xlps.autosave", "auto save for 24");
        if ((Build.VERSION.SDK_INT >= 24) || DeviceInfoUtil.isXiaoMi()) {
            autoSaveDraft();
        }
    }
}
