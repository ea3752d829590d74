/*
 * Runs the publish screen for a recorded or album-picked video. It loads an editing project into a
 * live preview and lets the user switch filters by swipe or from a strip, apply MVs, add music,
 * set title, topic, cover and privacy, save a draft, or publish. Publishing loops through one
 * entry point: onClickUpload inserts music if needed, composeVideoMusic renders the project to an
 * mp4 through RenderTaskManager when no rendered file exists, and the completion callback saves
 * the workspace config and a database row on a worker thread. loadVideoItem then posts EventData,
 * and onEventMainThread runs the click path again, which now finds the file and uploads. The flags
 * mIsUploading, mRendering and mStartCompose are shared by these callbacks to block repeat taps
 * and keep the preview paused while rendering.
 */
package com.cyvolio.shortvideolib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.XunleiRecorderStateHelper;
import com.common.widget.CircleImageView;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.media.TimeUnitUtil;
import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.render.RenderTaskManager;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.Stage;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupaiui.common.XunleiAlertDialog;
import com.duanqu.qupaiui.editor.EditParticipant;
import com.duanqu.qupaiui.editor.EditorAction;
import com.duanqu.qupaiui.editor.EditorSession;
import com.duanqu.qupaiui.editor.MVChooserMediator;
import com.duanqu.qupaiui.editor.ProjectClientDelegate;
import com.duanqu.qupaiui.editor.VideoEditBean;
import com.duanqu.qupaiui.editor.VideoScaleHelper;
import com.duanqu.qupaiui.editor.download.ServerResourceManager;
import com.duanqu.qupaiui.editor.music.MusicSession;
import com.duanqu.qupaiui.render.RenderConf;
import com.duanqu.qupaiui.render.RenderConfImpl;
import com.duanqu.qupaiui.render.SceneFactoryClientImpl;
import com.duanqu.qupaiui.session.VideoSessionClientFactoryImpl;
import com.duanqu.qupaiui.utils.AlbumUtil;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiPublishFinisher;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.fragment.VideoEditMiscFragment;
import com.cyvolio.shortvideolib.fragment.VideoEditThumb2Fragment;
import com.cyvolio.shortvideolib.fragment.VideoEditThumbFragment;
import com.cyvolio.shortvideolib.fragment.VideoEditTitleFragment;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.hubble.data.ShootSaveDraftClick;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.model.SettingManager;
import com.cyvolio.shortvideolib.model.Util;
import com.cyvolio.shortvideolib.provider.UploadItemDataUtils;
import com.cyvolio.shortvideolib.provider.VideoItemDataUtils;
import com.cyvolio.shortvideolib.provider.dao.UploadItem;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideolib.provider.dao.scan.AppScanConfig;
import com.cyvolio.shortvideolib.upload.UploadMission;
import com.cyvolio.shortvideolib.upload.VideoExtraInfo;
import com.cyvolio.shortvideolib.upload.VideoMiscConfig;
import com.cyvolio.shortvideolib.upload.VideoUploadManager;
import com.cyvolio.shortvideolib.upload.VideoWorkSpaceConfig;
import com.cyvolio.shortvideolib.upload.VideoWorkSpaceManager;
import com.cyvolio.shortvideolib.upload.check.XunleiUploadCheckManager;
import com.cyvolio.shortvideolib.upload.scan.AppScanConfigManager;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ProjectHelper;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.utils.SizeFormatter;
import com.cyvolio.shortvideolib.utils.StringUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.video.VideoSliceConfig;
import com.cyvolio.shortvideolib.video.third.QupaiFilterChooseMediator;
import com.cyvolio.shortvideolib.view.dialog.VideoPublishProgressDialog;
import com.cyvolio.shortvideolib.view.filter.XlpsFilterDivider;
import com.cyvolio.shortvideolib.view.filter.XlpsFilterView;
import com.cyvolio.shortvideolib.view.filter.XlpsFilterViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 这个类的基本逻辑为
 * from摄像头 --》 录制完成 ---》预览 --》 导出路径 --》 渲染 --》 渲染完成 --》 配置信息存储 --》 保存视频到本地 --》 数据库插入数据 --》
 * 预览 --》 上传
 *
 * 从相册来的时候
 * from相册  --》 构造预览页面（里面已经填充了项目路径）--》 渲染 --》 渲染完成 --》加载item --》 预览
 */
public abstract class VideoPublishLocal3Activity extends VideoPublishBase2Activity implements ProjectClient.OnChangeListener,
        ProjectPlayer.OnProgressCallback, RenderTaskManager.OnRenderTaskListener {

    /**
     * Intent key whose string value initFromIntent copies into mMovingType; that value is later
     * sent with the upload extras and stored in the draft.
     */
    public static final String EXTRA_MOVING_TYPE = "movingtype";

    private static final String TAG = VideoPublishLocal3Activity.class.getSimpleName();
    /**
     * Intent and saved-state key for the project Uri; initQupaiEditor reads the project from this
     * Uri's path, so the value must be present when the editor is built.
     */
    protected static final String EXTRA_VIDEO_PROJECT = "project";
    protected static final String EXTRA_SHORT_VIDEO = "short_video";
    /**
     * Key for the project JSON text, used when the project file at the Uri cannot be read and also
     * passed to thumbnail and watermark export.
     */
    protected static final String EXTRA_VIDEO_PROJECT_CONTENT = "content";

    private static final int CHINESE_FILE_NAME_LIMITER = 5;
    /**
     * Upper bound on |distanceY| / |distanceX| for a scroll to count as a horizontal filter swipe;
     * e.g. dx = -60, dy = 20 gives 0.33 and qualifies, while dy = 40 gives 0.67 and does not.
     */
    private static final float FILTER_TRIGGER_BIAS = 0.577F;
    /**
     * Minimum absolute horizontal delta, as reported by GestureDetector.onScroll, before a swipe
     * switches the filter.
     */
    private static final int FILTER_TRIGGER_DISTANCE = 50;
    /**
     * Render progress value that arms the stall watchdog; onRenderTaskProgress compares with ==,
     * so the watchdog is armed only if exactly this value is reported.
     */
    private static final int PROGRESS_NINE_EIGHT_PRECENT = 98;
    /**
     * Window in milliseconds (86,400,000) that checkVideoUploadTime uses to decide whether the
     * latest upload record is recent.
     */
    private static final int UPLOAD_INTERVAL_LIMITER = 86400000;

    /**
     * UI
     */
    protected LinearLayout mMvChooseContainer;
    protected LinearLayout mBottomOpBar;
    protected TextView mBtnChooseMv;
    private TextView mCancelMvTv;
    private TextView mFinishMvTv;
    private ImageView mDraftIcon;
    private LinearLayout mDraftLy;
    private TextView mDraftTv;
    private TextView mFilterIcon;
    protected FrameLayout mFilterLy;
    protected TextView mFilterNameTv;
    protected FrameLayout mFilterOpLayer;
    private XlpsFilterView mFilterView;
    protected TextView mFilterViewNameTv;
    private LinearLayout mHorizontalScrollTipsView;
    private ImageView mIbCamreaPreviewClose;
    private CircleImageView mMusicIcon;
    private TextView mMusicTitle;
    private TextView mMusicTitleRaw;
    private RelativeLayout mReTopBar;
    private ImageView mSureFilterView;

    /**
     * other
     */
    private boolean mIsUseMv = false;
    /**
     * True from the moment a render is queued until it completes or fails; onChange and onResume
     * check it to keep preview playback and music stopped during rendering.
     */
    private boolean mStartCompose = false;
    /**
     * Re-entry guard for the publish path. It is set in onClickUpload and cleared when music
     * insertion fails, when a render completes, errors or stalls, when the data-use dialog is
     * declined, when no video item is found, and after an upload request.
     */
    private boolean mIsUploading = false;
    /**
     * Set once the chosen music has been inserted, so the second pass through onClickUpload after
     * rendering goes straight to composeVideoMusic instead of inserting the music again.
     */
    private boolean mHadAddMusic = false;
    private boolean mIsResumed = false;
    /**
     * Allows one filter change per touch gesture: onScroll sets it when it switches, and onDown
     * and onSingleTapUp clear it.
     */
    private boolean mFilterChanged;

    /**
     * other
     */
    private ProjectPlayerControl mPlayer;
    protected Uri mProjectUri;
    protected String mProjectContent;
    protected String mTopic;
    /**
     * Filter position highlighted in the filter strip; onFilterViewShow seeds it from
     * mFilterIndex, and the confirm button commits it through sureSelectFilter.
     */
    protected int mSelectedFilterIndex;
    /**
     * Number of filters in the chooser, read once in initQupaiEditor; onScroll keeps mFilterIndex
     * within 0..mFilterNum-1 by wrapping.
     */
    private int mFilterNum;
    private List<AssetInfo> mFilterData;
    /**
     * Workspace config for the local video type. Its path points to the rendered file once
     * loadExportedVideo has saved it, and composeVideoMusic uses that file's existence to choose
     * between rendering and uploading; its index holds the chosen cover.
     */
    private VideoWorkSpaceConfig mConfig;
    private ProjectClient mClient;
    private EditorAction mActionParser;
    private Project mProject;
    private ProjectConnection mProjectConnection;
    private RenderTaskManager mRenderTaskManager;
    private VideoSessionCreateInfo mVideoSessionCreateInfo;
    private Stage mStage;
    private AssetRepository mDataProvider;
    private AssetRepositoryClient mRepoClient;
    private StageHost mStageHost;
    private String mVideoPath;
    /**
     * Output file of the current render, rebuilt by each enableExportTask call and read back in
     * onRenderTaskCompletion and by the watermark export.
     */
    private String mExportPath;
    private QupaiFilterChooseMediator mFilterChooserMediator;
    private MVChooserMediator mMVChooserMediator;
    private VideoSessionClient mSessionClient;
    private ProjectClientDelegate mClientDelegate;
    private EditorSession mEditorSession;
    private RenderConf mRenderConf;
    protected MusicSession mMusicSession;
    private SurfaceView mDisplaySurface;
    private FrameLayout overlayFrameLayout;
    private RecyclerView mMVlist;
    private ProjectHelper.VideoInfo mSrcVideoInfo;
    /**
     * Database row for the rendered file, filled by loadVideoItem; until that lookup succeeds it
     * is null and composeVideoMusic ends the upload attempt.
     */
    private VideoItem mVideoItem;
    private VideoUploadManager mManager;
    private long duration;
    private VideoPublishProgressDialog mRenderDialog;
    /**
     * Set atomically when a render is queued and cleared in onEventMainThread, in the stall
     * watchdog and in onRenderTaskError.
     */
    private AtomicBoolean mRendering = new AtomicBoolean(false);
    private AtomicBoolean mFilterActOnce = new AtomicBoolean(false);
    private XunleiRecorderStateHelper mRecorderStateHelper;
    /**
     * Most recent upload record for this video, matched by gcid first and by file path second in
     * loadVideoItem.
     */
    private UploadItem mLatestUpload;
    private RecyclerView mFilterRecyclerView;
    private XlpsFilterViewAdapter mFilterAdapter;

    @Override
    protected Fragment createFragment(int fromType) {
        Fragment fragment = null;
        // Returns null for any request code not handled below.
        switch (fromType) {
            case REQUEST_CODE_VIDEO_TOPIC: {
                fragment = VideoEditTitleFragment.newTopicInstance(mDefaultTopic, "", "", fromType);
                break;
            }
            case REQUEST_CODE_VIDEO_EDIT: {
                // Closes the MV panel before the title editor opens so the bottom bar is back in
                // view.
                hideMV();
                fragment = VideoEditTitleFragment.newTitleInstance(mTitle, "", "", fromType);
                break;
            }
            case REQUEST_CODE_VIDEO_COVER: {

                // For "local" sources the cover picker works on the ShortVideo; otherwise it works
                // on the project Uri. Both start from the saved cover index, or 0 when mConfig is
                // null.
                if (TextUtils.equals(mFrom, "local")) {
                    fragment = VideoEditThumbFragment.newInstance(mVideo, fromType, mConfig != null ? mConfig.getIndex() : 0);
                }else {
                     fragment = VideoEditThumb2Fragment.newInstance(mProjectUri, fromType, mConfig != null ? mConfig.getIndex() : 0);
                }

                break;
            }
            case REQUEST_CODE_VIDEO_PERMISSION: {
                // The fragment gets VideoMiscConfig.copy of mMiscConfig. The chosen settings come
                // back through onAction or onActivityResult with REQUEST_CODE_VIDEO_PERMISSION.
                VideoMiscConfig config = VideoMiscConfig.copy(mMiscConfig);
                fragment = VideoEditMiscFragment.newInstance(mVideo, config, fromType);
                break;
            }
            default:
                break;
        }
        return fragment;

    }

    @Override
    protected int getContentViewId() {
        return R.layout.xlps_activity_video_publish_local;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = VideoUploadManager.getInstance(this);
        mConfig = VideoWorkSpaceManager.getInstance(this).getConfig("", VideoWorkSpaceManager.VideoType.local);
        mRecorderStateHelper = XunleiRecorderStateHelper.getInstance();
        // Resets the shared recorder state's filter to 0 before the editor may apply a draft's
        // saved filter.
        mRecorderStateHelper.setCurrentFilterIndex(0);
        // Builds the editing engine and preview. It reads view fields that postInitUI binds
        // (mFilterOpLayer, mBtnChooseMv, mMvChooseContainer, mFilterAdapter, mFilterNameTv), so
        // those must be bound first.
        initQupaiEditor();
        initThumbnaiHelper();

        // A draft reopens with the cover it was saved with; every other source starts from
        // SdkConfig.DEFAULT_INDEX.
        if (mFrom.equals("draft")) {
            getThumbnail(mShotDraft.mCoverId);
        } else {
            getThumbnail(SdkConfig.DEFAULT_INDEX);
        }
        // Recomputes the report source through isVideoFromLocal, which, unlike initFromIntent,
        // also resolves "draft" sources through the draft's mIsLocalVideo flag.
        mFromType = isVideoFromLocal() ? "camera" : "shoot";

        // The handler and stall watchdog are created after the editor; the render callbacks
        // null-check mHandler before using them.
        mHandler = new com.common.handler.SafeHandler();
        mCannelComposeVideoRunnale = new CannelComposeVideoRunnale();
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.publish) {
            onClickUpload();
        } else if (v.getId() == R.id.known) {
            mHorizontalScrollTipsView.setVisibility(View.GONE);
            // Persisting false keeps postInitUI from showing the swipe tip on later visits.
            SettingManager.setFirstEnterVideoEdit(false);
        } else if (v.getId() == R.id.xlps_publish_cover_icon) {
            mReport.reportClickEditCover(mFromType);
        } else if (v.getId() == R.id.topic) {
            mReport.reportEditTagClick(mFromType);
        } else if (v.getId() == R.id.xl_mv_cancel || v.getId() == R.id.xl_mv_complete) {
            hideMV();
        } else if (v.getId() == R.id.xlps_save_to_draft) {
            // saveToDraft fills mShotDraft synchronously before saving it in the background, so
            // reportSaveDraft reads the updated fields.
            saveToDraft();
            reportSaveDraft();
        }
    }

    protected void hideMV() {
        // Acts only when the MV panel is visible and does nothing otherwise, so it can be called
        // from taps and other flows at any time.
        if (mMvChooseContainer.getVisibility() == View.VISIBLE) {
            mBottomOpBar.setVisibility(View.VISIBLE);
            mMvChooseContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point of publishing, reached from the publish button and again from onEventMainThread
     * after a render. Example: music chosen and mHadAddMusic false, so addMusic runs and its
     * success starts the render; on completion mIsUploading is reset and this method runs again,
     * now going straight to composeVideoMusic.
     */
    private void onClickUpload() {
        if (!LoginSDKManager.getInstance(this).isLogined()) {
            ToastManager.showBottomToast(getApplicationContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "您还没登录，请先登录！");
            return;
        }

        if (!NetworkUtils.hasInternet(this)) {
            ToastManager.showNoNetworkToast(this);
            return;
        }

        // Taps while a publish is in progress are ignored.
        if (!mIsUploading) {
            mIsUploading = true;
            if (mMusicInfo != null && !mHadAddMusic) {
                addMusic();
                mHadAddMusic = true;
            } else {
                composeVideoMusic();
            }
        }

    }

    /**
     * Music insertion is asynchronous, so only the listener continues the flow. On success the
     * original audio weight is set to 0 so only the chosen track remains, then rendering
     * continues. On failure both flags reset so the user can tap publish again.
     */
    private void addMusic() {
        if (mMusicSession != null && mMusicInfo != null) {
            mMusicSession.setUseMusicListener(new MusicSession.MusicInsertListener() {
                @Override
                public void onSuccess() {
                    mClient.setPrimaryAudioWeight(0);
                    composeVideoMusic();

                    // For an online track that was clipped, the temporary clip is deleted once it
                    // has been inserted.
                    if (mHadClipMusic && !mMusicInfo.isFromLocal()) {
                        mMusicSession.deleteClipedMusic(mMusicInfo.musicId);
                    }
                }

                @Override
                public void onFail() {
                    mHadAddMusic = false;
                    mIsUploading = false;
                }
            });

            // Prefers the clipped file when a non-empty clip path exists. Local tracks go through
            // useLocalMusic with either the clip or their own path; online tracks go through
            // useClipedMusic or useMusic with their id.
            if (mHadClipMusic && !TextUtils.isEmpty(mClipPath)) {
                if (mMusicInfo.isFromLocal()) {
                    mMusicSession.useLocalMusic(mClipPath);
                } else {
                    mMusicSession.useClipedMusic(mMusicInfo.musicId, mClipPath);
                }

            } else {
                if (mMusicInfo.isFromLocal()) {
                    mMusicSession.useLocalMusic(mMusicInfo.localPath);
                } else {
                    mMusicSession.useMusic(mMusicInfo.musicId, mMusicInfo.localPath);
                }
            }
        } else {
            // Without a music session or chosen music, the flow continues straight to rendering.
            composeVideoMusic();
        }
    }

    /**
     * Reads source video info from the project and rewrites the project through ProjectHelper only
     * when that info exists; this runs before the project is attached to the connection.
     */
    private void adjustProject() {
        mSrcVideoInfo = ProjectHelper.getVideoInfo(mProject);
        if (mSrcVideoInfo != null) {
            ProjectHelper.newUpdateProject(mProject);
        }
    }

    /**
     * Decides between rendering and uploading by whether the file at mConfig.getPath() exists.
     * With no file, a render is queued and its completion eventually calls back here. With the
     * file present, it uploads, possibly after a data-use prompt, and exports a watermarked album
     * copy when the checkbox asks for it.
     */
    private void composeVideoMusic() {
        // Null topic and title become empty strings so later concatenation and upload fields never
        // see null.
        mDefaultTopic = mDefaultTopic == null ? "" : mDefaultTopic;
        mTitle = mTitle == null ? "" : mTitle;
        StringUtils.replaceBackSpace(mDefaultTopic + mTitle);

        if (!checkExistLocalFile(mConfig.getPath())) {
            // getAndSet keeps a second tap from queuing another render while one is queued or
            // running. The flag is cleared when the exported video has been loaded, when the
            // stall watchdog fires, or when the render reports an error.
            if (!mRendering.getAndSet(true)) {
                // Preview and music are stopped before the project is saved, so the render starts
                // from the saved state.
                mPlayer.stop();
                stopMusic();
                mStartCompose = true;
                // A NullPointerException from saveProject only clears mIsUploading and is logged;
                // the render below is still queued.
                try {
                    mProjectConnection.saveProject(UIMode.EDITOR);
                } catch (NullPointerException e) {
                    mIsUploading = false;
                    e.printStackTrace();
                }
                mEditorSession.onStop();
                // Renders the whole range 0..100 into a new file under the recorder directory;
                // progress, completion and errors arrive through the RenderTaskManager listener
                // methods.
                enableExportTask(0, 100);
                mRenderTaskManager.start();
                // Shows the progress dialog that onRenderTaskProgress updates and the completion
                // path closes.
                showLoadingView(true);
            }
            // 渲染完成之后，会有上传操作
        } else {
            if (!NetworkUtils.hasInternet(getApplicationContext())) {// 渲染结果文件存在，又没网，那就要弹出提示
                ToastManager.showNoNetworkToast(this);
                // With no network the upload is skipped, but the watermarked album copy is still
                // exported when requested, with false as its upload flag.
                if (mCheckBoxThumb.isChecked()) {
                    AlbumUtil.executeWaterExportTask(this, mProjectUri, mProjectContent, mExportPath, mMusicInfo, mHadClipMusic, mClipPath,
                            false, mDisplaySurface, overlayFrameLayout, mShotDraft);
                }
                mIsUploading = false;
            } else {
                // 渲染结果文件存在，有网，这个时候就可以上传了
                if (mVideoItem == null) {
                    mIsUploading = false;
                    return;
                }
                // Privacy choices are copied onto the workspace config as 1/0 flags just before
                // upload.
                mConfig.setOriginal(mMiscConfig.isOrigin() ? 1 : 0);
                mConfig.setEncryptType(mMiscConfig.isOnlyToFans() ? 1 : 0);
                mConfig.setUploadType("ps1");
                reportClickUpload();
                // On mobile data the user confirms first; the choice decides both the upload and
                // the flag passed to the watermark export.
                if (NetworkUtils.isMobileNetwork(getApplicationContext())) {
                    showDataConsumptionDialog(this, mVideoItem, mTitle, mDefaultTopic, new OnDataConsumptionClicked() {

                        @Override
                        public void onClick(boolean clickConfirm) {
                            if (clickConfirm) {
                                doUpload();
                            } else {
                                mIsUploading = false;
                            }
                            if (mCheckBoxThumb.isChecked()) {
                                AlbumUtil.executeWaterExportTask(VideoPublishLocal3Activity.this, mProjectUri, mProjectContent, mExportPath, mMusicInfo,
                                        mHadClipMusic, mClipPath, clickConfirm, mDisplaySurface, overlayFrameLayout, mShotDraft);
                            }

                        }
                    });
                } else {
                    doUpload();
                    if (mCheckBoxThumb.isChecked()) {
                        AlbumUtil.executeWaterExportTask(this, mProjectUri, mProjectContent, mExportPath, mMusicInfo, mHadClipMusic, mClipPath,
                                true, mDisplaySurface, overlayFrameLayout, mShotDraft);
                    }
                }

            }

        }
    }

    /**
     * Builds the upload request from the current edits and hands it to VideoUploadManager. It then
     * sets RESULT_OK, cleans up temporary files and the draft, and clears mIsUploading at the end.
     */
    private void doUpload() {
        VideoExtraInfo extraInfo = new VideoExtraInfo();
        extraInfo.mTopic = TextUtils.isEmpty(mDefaultTopic) ? "" : mDefaultTopic;
        extraInfo.mTitle = TextUtils.isEmpty(mTitle) ? "" : mTitle;
        // 如果选择了封面，那么mCoverSelected是true的，对应的下标在mConfig里
        extraInfo.mCoverType = mCoverSelected.get() ? "" + mConfig.getIndex() : "";
        extraInfo.mMusicInfo = mMusicInfo;
        extraInfo.mFilterType = mFilterIndex <= 0 ? "" : "" + mFilterIndex;
        extraInfo.mMovintType = mMovingType;
        extraInfo.mHadClipMusic = mHadClipMusic;
        extraInfo.mLocationInfo = getUploadLocationInfo();
        extraInfo.mVideoFrom = isVideoFromLocal() ? "camera" : "shoot";
        mManager.addVideoExtraInfo(mVideoItem, extraInfo);
        Log.i("xlps_gcid", "do upload gcid=" + mVideoItem.getGcid());

        // mMethod is assigned again below from isVideoFromLocal, which also covers draft sources;
        // that later value is the one sent with the request.
        if (mFrom.equals("local")) {
            mVideoItem.mMethod = "sc1"; // 表示时从本地选取的视频库里上传
        } else {
            mVideoItem.mMethod = "ps1"; // 表示时从录制过来的
        }
        mVideoItem.setThumbnail(mVideoThumbnail);
        // A musicId of -1 is not stored on the item.
        if (mMusicInfo != null && mMusicInfo.musicId != -1) {
            mVideoItem.setMusicId(mMusicInfo.musicId);
        }
        mVideoItem.mFilterType = String.valueOf(mFilterIndex);
        // Dereferences mShotDraft, so this path needs a draft object to be present.
        mVideoItem.mMovingType = mShotDraft.getActionString();

        mVideoItem.mMethod = isVideoFromLocal() ? "sc1" : "ps1";
        mManager.request(mVideoItem, mTitle, mDefaultTopic, mFromType);
        setResult(Activity.RESULT_OK);

        onUploaded();

        // When the user did not ask to keep an album copy, the rendered-file history is removed
        // through the upload check manager, and for recorded drafts the draft's temporary video
        // files are removed too.
        if (!mCheckBoxThumb.isChecked()) {
            new XunleiUploadCheckManager().deleteHistoryVideos(mExportPath);
            if (mShotDraft != null && !mShotDraft.mIsLocalVideo) {
                DraftUtil.deleteShotdraftVideoTempFile(mShotDraft);
                Log.i("xlps.log.draft", "delete  temp =======  : " + mShotDraft.mId);
            }

        }

        Log.i("wang.log.draft", "shotDraft:  " + mShotDraft);
        // After publishing, the draft record is removed while its temp files are kept, and the
        // draft screen is told through an EventBus MessageEvent.
        if (mShotDraft != null) {
            Log.i("xlps.load.shoft", "delete =======  id: " + mShotDraft.mId);
            DraftUtil.deleteDraftNotDeleteTemp(mShotDraft);
            EventBus.getDefault().post(new XlpsDraftActivity.MessageEvent(mShotDraft));
        }

        mIsUploading = false;
    }

    protected void sureSelectFilter(int mSelectedFilterIndex, int from) {
        // The parameter shadows the field of the same name; the value written to mFilterIndex
        // comes from the caller, e.g. the confirm button passes the strip's mSelectedFilterIndex.
        this.mFilterIndex = mSelectedFilterIndex;

        reportSwitchFilter(from);
    }

    protected void onFilterViewHide() {
        // Restores the editing bars that onFilterViewShow hides.
        mFilterLy.setVisibility(View.GONE);
        mBottomEditLy.setVisibility(View.VISIBLE);
        mEditGroupLy.setVisibility(View.VISIBLE);
        mReTopBar.setVisibility(View.VISIBLE);
    }

    protected void onFilterViewShow() {

        // Snapshots the active filter so the strip opens highlighting it.
        mSelectedFilterIndex = mFilterIndex;

        mFilterLy.setVisibility(View.VISIBLE);
        mBottomEditLy.setVisibility(View.GONE);
        mEditGroupLy.setVisibility(View.GONE);
        mReTopBar.setVisibility(View.GONE);
        mClipViewLy.setVisibility(View.GONE);
        selectFilterInFilterView();
    }

    /**
     * Returns the name produced by Util.getNameFromFilename, or "" when no file exists at the
     * path.
     */
    private String parseVideoName(String uri) {
        File file = new File(uri);
        if (file.exists()) {
            String name = file.getName();
            return Util.getNameFromFilename(name);
        }
        return "";
    }

    /**
     * Queues an mp4 export of the project. Scene and sound JSON come from mRenderConf; encoder,
     * muxer and file format come from the session's movie export options only when those are
     * non-null. The output path is "<recorder dir>/<current time in millis>.mp4", stored in
     * mExportPath for the completion callback.
     */
    private void enableExportTask(int from, int to) {
        mExportPath = SdkConfig.getRecorderPath() + File.separator + new Date().getTime() + ".mp4";
        SceneFactory.SceneOptions option = mRenderConf.newSceneOptions();
        option.flags = 0xf;

        SoundProjectFactory.SoundOptions soption = mRenderConf.newSoundOptions();
        String input = mRenderConf.getSceneJSON(option);
        String sound = mRenderConf.getSoundJSON(soption);

        RenderTask task = new RenderTask(mStageHost);
        task.setVideoPixelFormat("nv12");
        MovieExportOptions options = mVideoSessionCreateInfo.getMovieExportOptions();
        if (options != null) {
            task.configureVideo(options.getVideoEncoderOptions());
            task.configureMuxer(options.getMuxerOptions());
            task.setFileFormat(options.getFileFormat());
        }

        task.setContent(input, sound, mRenderConf.getBaseURL());
        // 输出mp4视频文件
        String path = mExportPath;
        task.setOutputURL(path);

        mRenderTaskManager.addTask(task, from, to);
    }

    /**
     * Queues a thumbnail export: frame count from the session's thumbnail options, size from
     * mRenderConf and watermark path and position from the session. No sound JSON is given, and
     * output goes to the render config's thumbnail directory.
     */
    private void enableExportThumbnailTask(int from, int to) {
        ThumbnailExportOptions options = mVideoSessionCreateInfo.getThumbnailExportOptions();
        SceneFactory.SceneOptions option = mRenderConf.newSceneOptions();
        option.flags = 0xf;
        option.frameCount = options.count;
        option.width = mRenderConf.getVideoWidth();
        option.height = mRenderConf.getVideoHeight();
        option.watermarkPath = mVideoSessionCreateInfo.getWaterMarkPath();
        option.watermarkPostion = mVideoSessionCreateInfo.getWaterMarkPosition();
        String input = mRenderConf.getSceneJSON(option);

        String thumbnailDir = mRenderConf.getExportThumbnailPath();
        RenderTask task = new RenderTask(mStageHost);
        task.setContent(input, null, mRenderConf.getBaseURL());
        task.setOutputURL(thumbnailDir);
        mRenderTaskManager.addTask(task, from, to);
    }

    /**
     * Wires the editing engine in a fixed order: session and workspace, asset repository, stage
     * host, project, project client and player, render config, editor and music sessions, preview
     * surface, filter and MV choosers, render manager, then the gesture layer and MV toggle.
     */
    private void initQupaiEditor() {
        mSessionClient = new VideoSessionClientFactoryImpl().createSessionClient(this, null); // 不传 http client
        WorkspaceClient workspaceClient = mSessionClient.createWorkspace(this);
        mProjectConnection = new ProjectConnection(workspaceClient);

        mActionParser = new EditorAction(mActionExecutor);
        mDataProvider = mSessionClient.getAssetRepository();
        mVideoSessionCreateInfo = mSessionClient.getCreateInfo();
        final SceneFactoryClientImpl sceneFactoryClient = new SceneFactoryClientImpl(this, mDataProvider, mSessionClient.getJSONSupport());
        final SoundProjectFactoryClient soundProjectFactoryClient = new SoundProjectFactoryClient(mDataProvider);

        mStageHost = new StageHost.Builder().addBitmapResolver(new BitmapLoader(this)).get();
        String path = mProjectUri.getPath();
        File file = new File(path);
        // Tries the project file at the Uri path first; when that yields null, the project is
        // parsed from mProjectContent with the same path.
        mProject = ProjectUtil.readProject(file, mSessionClient.getJSONSupport());
        // 项目文件读不到时，从内容解析
        if (mProject == null) {
            mProject = ProjectHelper.readProject(mProjectContent, path);
        }

        adjustProject();

        // The project is attached only when one was read; the calls that follow read mProject
        // directly, so a readable project is required here.
        if (mProject != null) {
            mProject.setProjectDir(file.getParentFile(), file);
            mProjectConnection.setProject(mProject);
        }
        mClient = new ProjectClient(mProjectConnection, mDataProvider, sceneFactoryClient, soundProjectFactoryClient, mSessionClient.getJSONSupport());
        // The client limit is in nanoseconds while the render config limit below is in
        // milliseconds; e.g. 15,000,000,000 ns becomes 15000 ms.
        mClient.setDurationLimit(mProject.getDurationNano());
        mClient.setVideoFramerate(mSessionClient.getProjectOptions().videoFrameRate);
        mClientDelegate = new ProjectClientDelegate(mClient);
        mRepoClient = new AssetRepositoryClient(mDataProvider);
        mPlayer = new ProjectPlayerControl(mStageHost);
        mPlayer.setOnProgressCallback(this);

        mClient.setOnChangeListener(mClientDelegate);

        mRenderConf = new RenderConfImpl(mProject, sceneFactoryClient, soundProjectFactoryClient, mSessionClient.getJSONSupport());
        mRenderConf.setVideoFrameRate(mSessionClient.getProjectOptions().videoFrameRate);
        long duration = TimeUnit.NANOSECONDS.toMillis(mProject.getDurationNano());
        mRenderConf.setDurationLimit(duration);

        mEditorSession = new EditorSession(this, mPlayer, mDataProvider, mRenderConf, mSessionClient.getPageNavigator(), mClient);
        mMusicSession = new MusicSession(this,mEditorSession);

        mStage = new Stage(mStageHost);
        mStage.realize();
        mDisplaySurface = (SurfaceView) findViewById(R.id.surface_view);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDisplaySurface.getLayoutParams();
        // Sets the first surface size from video and screen size; setDisplaySurface replaces it on
        // every onResume.
        new VideoScaleHelper()
                .setVideoWidthAndHeight(mClient.getVideoWidth(), mClient.getVideoHeight())
                .setScreenWidthAndHeight(screenWidth, screenHeight)
                .generateDisplayLayoutParams(params);

        SurfaceHolder holder = mDisplaySurface.getHolder();
        mPlayer.getImpl().setSurface(holder);

        mMVlist = (RecyclerView) this.findViewById(R.id.effect_list_mv);
        mFilterChooserMediator = new QupaiFilterChooseMediator(mClient, mDataProvider);
        mClientDelegate.addOnChangeListener(mFilterChooserMediator);
        mMVChooserMediator = new MVChooserMediator(this, mMVlist, mEditorSession, mClientDelegate, mRepoClient);
        // Picking an MV resets the filter to index 0 in the chooser.
        mMVChooserMediator.setMVItemClickListener(new MVChooserMediator.OnMVItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View v, int pos) {
                mFilterIndex = 0;
                mFilterChooserMediator.setChecked(mFilterIndex);
            }
        });

        // Records whether an MV is currently applied, from whether the callback gets a bean.
        mMVChooserMediator.setOnUseMvListener(new MVChooserMediator.OnUseMvListener() {
            @Override
            public void onUseMv(VideoEditBean bean) {
                if (bean != null) {
                    mIsUseMv = true;
                } else {
                    mIsUseMv = false;
                }
            }
        });
        mEditorSession.setPart(UIEditorPage.FILTER_EFFECT, mFilterChooserMediator);
        mEditorSession.setPart(UIEditorPage.MV, mMVChooserMediator);
        // Integer.MAX_VALUE is the same status value onChange(ProjectClient) passes.
        mEditorSession.updatePlayer(Integer.MAX_VALUE);
        mPlayer.start();

        // A draft with a saved filter id above 0 reapplies that filter at startup, reported with
        // from = 0.
        if (mShotDraft != null) {
            if (mShotDraft.mFilterId > 0) {
                setFilterIndex(mShotDraft.mFilterId, 0);
            }
        }

        mRenderTaskManager = new RenderTaskManager(getApplicationContext());
        mRenderTaskManager.setOnRenderTaskListener(this);
        // Read once here; onScroll relies on it for wrap-around.
        mFilterNum = mFilterChooserMediator.getCount();

        // The overlay passes every touch to the gesture detector and consumes it.
        mFilterOpLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });

          // The MV button swaps between the MV panel and the bottom bar.
          mBtnChooseMv.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (mMvChooseContainer.getVisibility() != View.VISIBLE) {
                      mBottomOpBar.setVisibility(View.GONE);
                      mMvChooseContainer.setVisibility(View.VISIBLE);
                  } else {
                      mBottomOpBar.setVisibility(View.VISIBLE);
                      mMvChooseContainer.setVisibility(View.GONE);
                  }
              }
          });
          mMvChooseContainer.setVisibility(View.GONE);

        // Creates the recorder directory so the output path built in enableExportTask has an
        // existing parent.
        initDir();
        // Appends the repository's filters to the strip after its initial placeholder entry.
        setFilterData();
    }

    private void setFilterData() {
        List<AssetInfo> data = null;
        data = mDataProvider.find(AssetRepository.Kind.FILTER);
        mFilterAdapter.addDatalist(data);
    }

    /**
     * Loads the server MV list (ratio argument 0.5625F) on a new thread and hands it to the
     * chooser on the UI thread, but only when the list is non-empty and the mediator exists.
     */
    private void setMvlist() {
        Runnable loader = new Runnable() {
            @Override
            public void run() {
                final List<VideoEditBean> beans = ServerResourceManager.getInstance(getApplicationContext()).loadServerMVList(0.5625F);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (beans != null && beans.size() > 0 && mMVChooserMediator != null) {
                            mMVChooserMediator.setDownloadMVAsset(beans);
                        }
                    }
                });
            }
        };
        new Thread(loader).start();
    }

    /**
     * Fits the canvas inside the screen, keeping its aspect ratio; the larger canvas-to-screen
     * ratio decides which side is shrunk. Example: canvas 720x720 on a 1080x1920 screen gives
     * heightRatio 0.375 and widthRatio 0.667, so height = 720 / 0.667 = 1080 and the surface
     * becomes 1080x1080.
     */
    private void setDisplaySurface() {
        ViewGroup.LayoutParams params = mDisplaySurface.getLayoutParams();
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        double heightRatio = mProject.getCanvasHeight() * 1.0 / height;
        double widthRatio = mProject.getCanvasWidth() * 1.0 / width;
        if (heightRatio > widthRatio) {
            width = (int) (mProject.getCanvasWidth() / heightRatio);
        } else {
            height = (int) (mProject.getCanvasHeight() / widthRatio);
        }
        params.height = height;
        params.width = width;
        mDisplaySurface.setLayoutParams(params);
    }

    /**
     * 导出视频完成后，触发上传
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        // Closes the render dialog, then runs the click path again with the upload button, which
        // reaches onClickUpload when that button's id is R.id.publish. mRendering is cleared only
        // after that call returns.
        showLoadingView(false);
        onViewClick(mIBtnUpload);
        mRendering.set(false);
    }

    @Override
    protected void onDestroy() {
        // Releases player and client and removes any pending watchdog so it cannot fire after the
        // activity is destroyed.
        mPlayer.onDestroy();
        mClient.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mCannelComposeVideoRunnale);
        }
        super.onDestroy();
    }

    /**
     * Empty event that loadVideoItem posts from a worker thread to return the flow to
     * onEventMainThread.
     */
    public static class EventData {
    }

    private void loadVideoItem(String path) {
        // Runs on the CustomThreadPool worker. It finds the database row for the rendered path,
        // settles its gcid, looks up the latest upload and always ends by posting EventData, even
        // when no row exists.
        mVideoPath = path;

        VideoItemDataUtils utils = new VideoItemDataUtils(VideoItem.class);
        UploadItemDataUtils uploadUtils = new UploadItemDataUtils(UploadItem.class);

        List<VideoItem> items = utils.loadByPath(mVideoPath);
        // With no row, mVideoItem keeps its previous value; after a first render it stays null and
        // composeVideoMusic ends the upload attempt.
        if (items.isEmpty()) {
            DebugLog.d(TAG, "something wrong happened, leave it be!");
            EventBus.getDefault().post(new EventData());
            return;
        }
        mVideoItem = items.get(0);

        // The gcid is computed from the file only when missing. It is then replaced by the picked
        // video's gcid for album sources and, for album drafts, by the hash of the draft's first
        // video path, matching createVideo so both lookups agree.
        if (TextUtils.isEmpty(mVideoItem.getGcid())) {
            mVideoItem.setGcid(DeviceUtils.calcGcid(mVideoItem.getFileAbsolutePath()));
        }
        if (isVideoFromLocal()) {
            mVideoItem.setGcid(mVideo.gcid);
        }

        if (isVideoFromLocal() && mFrom.equals("draft")) {
            mVideoItem.setGcid(DeviceUtils.calcGcid(mShotDraft.mVideos.keySet().iterator().next()));
        }

        List<UploadItem> uploadItems = null;
        if (!TextUtils.isEmpty(mVideoItem.getGcid())) {
            uploadItems = uploadUtils.loadByGcid(mVideoItem.getGcid());
        }

        // Falls back to a path-based lookup when no upload matches the gcid.
        if (uploadItems == null || uploadItems.isEmpty()) {
            uploadItems = uploadUtils.loadByPath(mVideoPath);
            if (uploadItems != null && !uploadItems.isEmpty()) {
                mLatestUpload = uploadItems.get(0);
            }
        } else {
            mLatestUpload = uploadItems.get(0);
        }

        // 通知主线程继续上传
        EventBus.getDefault().post(new EventData());
    }

    private boolean checkVideoUploadTime() {
        // True only when a latest upload exists, is newer than UPLOAD_INTERVAL_LIMITER and is not
        // in the failed state; e.g. an upload 3,600,000 ms ago in any state other than failed
        // returns true.
        return mLatestUpload != null &&
                (System.currentTimeMillis() - mLatestUpload.getUploadTime() < UPLOAD_INTERVAL_LIMITER &&
                        mLatestUpload.getUploadState() != UploadMission.UploadState.failed.ordinal());
    }

    public void onChange(ProjectClient client) {
        Log.d("TIMEEDIT", "onChange VideoEditFragment2");
        // Delegates with Integer.MAX_VALUE as the status, the same value used for the first player
        // update.
        onChange(client, Integer.MAX_VALUE);
    }

    @Override
    public void onChange(ProjectClient client, int statusWhat) {
        // Ignored until the client has a project. While a render is running, playback is started
        // and then paused again, so the preview does not run during rendering.
        if (mClient.hasProject()) {
            mEditorSession.updatePlayer(statusWhat);
            mPlayer.start();
            if (mStartCompose) {
                stopMusic();
                mPlayer.onPause();
            }
        }
    }

    @Override
    public void onRenderTaskProgress(int i) {
        Log.d("RenderTaskManager", "onRenderTaskProgress i=" + i);
        // 到98%后若5秒内仍未完成，取消合成
        if (i == PROGRESS_NINE_EIGHT_PRECENT) {
            if (mHandler != null) {
                // Removing before posting keeps a single pending watchdog if 98 is reported more
                // than once.
                mHandler.removeCallbacks(mCannelComposeVideoRunnale);
                mHandler.postDelayed(mCannelComposeVideoRunnale, 5000);
            }

        }

        // Needs mRenderDialog, which showLoadingView(true) creates before the render starts.
        mRenderDialog.setProgress(i);
    }

    @Override
    public void onRenderTaskCompletion(long l) {
        // Completion path: clears the compose flags, drops the auto-saved draft, cancels the
        // watchdog and converts the project duration from nanoseconds to milliseconds for the
        // database record; e.g. 12,500,000,000 ns becomes 12500 ms.
        Log.d("RenderTaskManager", "onRenderTaskCompletion l=" + l);
        mSaveVideoToDraft = false;
        mStartCompose = false;
        DraftUtil.deleteAutoSavedDraft();
        mRenderDialog.setProgress(100);
        if (mHandler != null) {
            mHandler.removeCallbacks(mCannelComposeVideoRunnale);
        }
        mReport.reportEditDone(mFromType, true);
        // 渲染完成
        long duration = mProject.getDurationNano() / 1000000;
        File mExportFile = new File(mExportPath);
        loadExportedVideo(duration, mExportFile.getAbsolutePath());

        // Reset so the re-entry through EventData passes the onClickUpload guard; mRendering stays
        // set until onEventMainThread.
        mIsUploading = false;
    }

    /**
     * Runs the stall watchdog; created in onCreate and cleared of it in the render callbacks and
     * onDestroy.
     */
    private com.common.handler.SafeHandler mHandler;

    private CannelComposeVideoRunnale mCannelComposeVideoRunnale;

    private boolean checkExistLocalFile(String path) {

        // Null or empty paths count as missing, which sends composeVideoMusic into the render
        // branch.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);

        return file.exists();
    }

    private void loadExportedVideo(final long duration, final String path) {
        // File and database work run off the main thread. The workspace config is saved with the
        // new path before the insert and lookup, so the next composeVideoMusic sees the file and
        // uploads.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                mConfig.setPath(path);
                VideoWorkSpaceManager.getInstance(VideoPublishLocal3Activity.this).saveConfig(path, mConfig);
                insertIntoDatabase(path, duration);

                loadVideoItem(path);
            }
        });

    }

    /**
     * 渲染卡住时取消合成
     */
    class CannelComposeVideoRunnale implements Runnable {

        @Override
        public void run() {
            // Stall handling: stops the render manager, closes the dialog, clears both guards so
            // publish can be tapped again and shows the render error toast.
            if (mRenderTaskManager != null) {
                mRenderTaskManager.stop();
            }
            dimissLoadingView();
            if (mRendering != null) {
                mRendering.set(false);
            }
            mIsUploading = false;
            ToastManager.showBottomToast(VideoPublishLocal3Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NONE, getResources()
                    .getString(R.string.xlps_video_publish_render_error));

        }
    }

    private void dimissLoadingView() {
        // Any exception thrown while closing the dialog is logged instead of propagating.
        try {
            if (mRenderDialog != null && mRenderDialog.isShowing()) {
                mRenderDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onRenderTaskError(LicenseMessage licenseMessage) {
        // Error path undoes the compose state: the watchdog is cancelled, the dialog hidden,
        // preview and music restarted, the failure reported and both guards cleared.
        Log.d("RenderTaskManager", "onRenderTaskError ");
        if (mHandler != null) {
            mHandler.removeCallbacks(mCannelComposeVideoRunnale);
        }
        showLoadingView(false);
        mPlayer.start();
        startMusic();
        mStartCompose = false;
        ToastManager.showBottomToast(VideoPublishLocal3Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NONE, getResources()
                .getString(R.string.xlps_video_publish_render_error));
        mReport.reportEditDone(mFromType, false);
        mRendering.set(false);
        mIsUploading = false;
    }

    @Override
    public void onProgress(ProjectPlayer player, long timeNs) {
        // Converts the nanosecond timestamp to seconds and forwards it with the player's duration
        // to onProceessVideo.
        float currentSecondsTime = TimeUnitUtil.nanosToSeconds(timeNs);
        float totalTime = player.getDuration();
        Log.d(TAG, "currentSecondsTime =" + currentSecondsTime + ",totalTime=" + totalTime);
        onProceessVideo(player, currentSecondsTime, totalTime);
    }

    /**
     * Empty hook; this class leaves per-frame progress handling to subclasses.
     */
    protected void onProceessVideo(ProjectPlayer player, float currentSecondsTime, float totalTime) {
    }

    @Override
    protected void onClickClipMusic() {
        super.onClickClipMusic();
        // Hides the top bar only when the clip view is showing after the base class has handled
        // the click.
        if (mClipView.isShowing()) {
            mReTopBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClipMusicFinish() {
        super.onClipMusicFinish();
        mReTopBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // Stops preview, music, editor session and asset repository connection before the base
        // pause; the shared recorder state is committed here, including the last swiped filter.
        mIsResumed = false;
        mPlayer.onPause();
        mPlayer.onStop();
        pauseMusic();
        mEditorSession.onPause();
        mRepoClient.disconnect();
        mActionParser.onPause();
        mRecorderStateHelper.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The repository is reconnected before onChange refreshes the player. If a render is
        // running, music and playback are stopped again after the generic resume, and the surface
        // is refitted on every resume.
        mRepoClient.connect();
        onChange(mClient);
        mIsResumed = true;
        mPlayer.onStart();
        mPlayer.onResume();
        resumeMusic();
        if (mStartCompose) {
            stopMusic();
            mPlayer.onPause();
        }
        mEditorSession.onResume();
        mActionParser.onResume();
        setDisplaySurface();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The unique add keeps repeated onStart calls from registering this listener twice.
        mClientDelegate.addOnChangeListenerUnique(this);
        mClient.onStart();
        mEditorSession.onStart();
    }

    @Override
    protected void onStop() {
        mEditorSession.onStop();
        super.onStop();
    }

    @Override
    protected void showUI(boolean bl) {
        super.showUI(bl);
        // The top bar follows the same visibility as the base UI.
        mReTopBar.setVisibility(bl ? View.VISIBLE : View.GONE);
    }

    static public void startActivityForResult(Activity context, ShortVideo video, Uri uri, String topic, int requestCode, String content) {
        // Packs the short video, topic, project Uri and project content under the keys read by
        // initFromIntent and initFromSaveInstance.
        Intent intent = new Intent(context, VideoPublishLocal3Activity.class);
        intent.putExtra(EXTRA_SHORT_VIDEO, video);
        intent.putExtra("topic", topic);
        intent.putExtra(EXTRA_VIDEO_PROJECT, uri);
        intent.putExtra(EXTRA_VIDEO_PROJECT_CONTENT, content);
        context.startActivityForResult(intent, requestCode);
    }

    private void reportClickUpload() {
        // Reports the publish click with cover and filter encoded as in doUpload; it reads
        // mVideoItem and mShotDraft, so both must be set.
        String coverType = mCoverSelected.get() ? "" + mConfig.getIndex() : "";
        String filterType = mFilterIndex <= 0 ? "" : "" + mFilterIndex;
        String musicType = "";
        if (mMusicInfo != null) {
            musicType = mMusicInfo.musicId + "";
        }

        mReport.reportPublishClick(mVideoItem.getGcid(), mFromType, mDefaultTopic, mTitle, coverType, filterType, mMusicInfo,
                mCheckBoxThumb.isChecked(), mMovingType, mHadClipMusic, getUploadLocationInfo(),mShotDraft.getActionString());
    }

    private void reportSaveDraft() {
        // Builds the save-draft analytics event from the draft fields; text values are URL-encoded
        // as UTF-8 and missing ones sent as "".
        ShootSaveDraftClick click = new ShootSaveDraftClick();
        String referer = mShotDraft.mIsLocalVideo ? "camera" : "shoot";
        click.putKeyValue("referer", referer);
        String tagtype = "";
        if (!TextUtils.isEmpty(mShotDraft.mTopic)) {
            tagtype = URLCodeUtil.URLEncodeUTF8(mShotDraft.mTopic);
        }
        click.putKeyValue("tagtype", tagtype);
        String titletype = TextUtils.isEmpty(mShotDraft.mTitle) ? "" : URLCodeUtil.URLEncodeUTF8(mShotDraft.mTitle);
        click.putKeyValue("titletype", titletype);
        String subtitle = TextUtils.isEmpty(mShotDraft.mSubTitle) ? "" : URLCodeUtil.URLEncodeUTF8(mShotDraft.mSubTitle);
        click.putKeyValue("subtitle", subtitle);
        String convertype = mShotDraft.mCoverId > 0 ? String.valueOf(mShotDraft.mCoverId) : "";
        click.putKeyValue("convertype", convertype);
        int filterId = mShotDraft.mFilterId;
        // A filter id above 0 is reported counted from the end of the chooser; with 10 filters, id
        // 3 becomes 7.
        if (filterId > 0) {
            filterId = mFilterChooserMediator.getCount() - filterId;
        }
        String filterType = String.valueOf(filterId);
        click.putKeyValue("filtertype", filterType);
        String musictype = mShotDraft.mMusicInfo != null && !mShotDraft.mMusicInfo.isFromLocal() ? mShotDraft.mMusicInfo.musicId + "" : "";
        click.putKeyValue("musictype", musictype);
        String musicedit = mShotDraft.mMusicClipInfo != null ? "1" : "0";
        click.putKeyValue("musicedit", musicedit);
        click.putKeyValue("movingtype", mShotDraft.mMovingType);
        Hubble.onEvent(click);
    }

    private void reportSwitchFilter( int from) {
        // Sends the current filter's title, or "" when the index is 0 or below.
        String filterType = mFilterIndex <= 0 ? "" : mFilterChooserMediator.getItemTitle(mFilterIndex);
        mReport.reportEditFilterClick(filterType, from, isVideoFromLocal());
    }

    private void saveToDraft() {
        // Copies the current edits into the draft and saves it asynchronously. The callback hops
        // to the UI thread: on success it finishes the activity and notifies the publish finisher,
        // on failure it shows a retry toast and stays open.
        mShotDraft.mTopic = TextUtils.isEmpty(mDefaultTopic) ? "" : mDefaultTopic;
        mShotDraft.mTitle = TextUtils.isEmpty(mTitle) ? "" : mTitle;
        mShotDraft.mMusicInfo = mMusicInfo;
        mShotDraft.mMusicClipInfo = getMusicClipInfo();
        mShotDraft.mMovingType = mMovingType;
        mShotDraft.mType = ShotDraft.TYPE_PREVIEW;
        mShotDraft.mLocationInfo = getUploadLocationInfo();

        mShotDraft.mType = ShotDraft.TYPE_PREVIEW;
        mShotDraft.mDraftType = ShotDraft.DRAFT_MAN;
        // Stores the cover index only when the user picked one; otherwise the default index is
        // saved.
        mShotDraft.mCoverId = mCoverSelected.get() ? mConfig.getIndex() : SdkConfig.DEFAULT_INDEX;
        mShotDraft.mFilterId = mFilterIndex;
        Log.i("wang.log.music", "clip: " + mShotDraft.mMusicClipInfo);
        DraftUtil.saveShotDraft(mShotDraft, new DraftUtil.SaveDraftCallback() {
            @Override
            public void onSaveComplete(final boolean result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            ToastManager.showToast(VideoPublishLocal3Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "保存草稿成功");
                            mSaveVideoToDraft = false;
                            finish();
                            Log.i("xlps.shoft", "xlps ----  finish ");
                            XunleiPublishFinisher.getInstance().notifyonDraft(result);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastManager.showToast(VideoPublishLocal3Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "保存草稿失败,请重试");

                                }
                            });
                        }

                    }

                });
            }
        });
    }

    /**
     * 把渲染生成的视频写入数据库
     *
     * @param outputFile 渲染生成的视频路径
     * @param duration 这个视频时长
     */
    private void insertIntoDatabase(String outputFile, long duration) {

        // Resolves the app name in order: scan config for the output directory and its app info,
        // else this package's label, else a fixed fallback, each wrapped by buildAppName. Runs on
        // the worker thread started by loadExportedVideo.
        AppScanConfigManager scanConfigManager = AppScanConfigManager.getInstance(this);
        AppScanConfig config = null;
        AppInfo appInfo = null;
        String appName = "";
        String packageName = getPackageName();

        File file = new File(outputFile);
        File dir = file.getParentFile();
        if (dir != null) {
            config = scanConfigManager.getConfigForPath(dir.getAbsolutePath());
        }

        if (config != null) {
            appInfo = scanConfigManager.getAppInfoByAppId(config.getAppId());
        }

        if (appInfo != null) {
            appName = appInfo.getAppName();
        } else {
            PackageManager pm = this.getPackageManager();
            try {
                appName = buildAppName(pm.getPackageInfo(this.getPackageName(), 0).applicationInfo.loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(appName)) {
            appName = buildAppName("其他");
        }

        VideoItem videoItem = new VideoItem();
        createVideo(videoItem, file, appName, packageName, duration);

        VideoItemDataUtils utils = new VideoItemDataUtils(VideoItem.class);
        utils.insert(videoItem);
    }

    private String buildAppName(String sourceName) {
        // Repeats the name for both locale keys; e.g. "Foo" gives "zh_cn=Foo&zh_tw=Foo&=".
        return String.format("zh_cn=%s&zh_tw=%s&=", sourceName, sourceName);
    }

    private void createVideo(VideoItem item, File file, String appName, String packageName, long duration) {

        // Fills a new VideoItem from the file's metadata; gcid follows the same replacement rules
        // as loadVideoItem so the later lookup finds matching records.
        item.setAppName(appName);
        item.setFileAbsolutePath(file.getAbsolutePath());
        item.setFileName(file.getName());
        item.setFileSize(file.length());
        item.setGcid(DeviceUtils.calcGcid(file.getAbsolutePath()));

        if (isVideoFromLocal()) {
            item.setGcid(mVideo.gcid);
        }
        if (isVideoFromLocal() && mFrom.equals("draft")) {
            item.setGcid(DeviceUtils.calcGcid(mShotDraft.mVideos.keySet().iterator().next()));
        }
        item.setModifyTime(file.lastModified());
        item.setDuration(duration);

        item.setPackageName(packageName);
    }

    private float mDownX;

    /**
     * Turns horizontal swipes on the overlay into filter changes, at most one per gesture, and
     * single taps into closing the MV panel.
     */
    final GestureDetector detector = new GestureDetector(new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            hideMV();

            mFilterChanged = false;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean isScroll = false;
            float abs_distanceX = Math.abs(distanceX);
            // A swipe counts when |dx| >= 50, it is mostly horizontal, the MV panel is closed and
            // no change happened yet in this gesture. With 10 filters at index 0, distanceX = -60
            // gives -1, which wraps to 9; at index 9, distanceX = 60 gives 10, which wraps to 0.
            if (abs_distanceX >= FILTER_TRIGGER_DISTANCE && !isMVMode() && Math.abs(distanceY) / abs_distanceX < FILTER_TRIGGER_BIAS &&
                    !mFilterChanged) {
                // 向右滑动，上一个滤镜
                if (distanceX < 0) {
                    isScroll = true;
                    mFilterChanged = true;
                    mFilterIndex--;
                    if (mFilterIndex < 0) {
                        mFilterIndex = mFilterNum - 1;
                    }
                    setFilterIndex(mFilterIndex, 0);
                } else { // 向左滑动，下一个滤镜
                    isScroll = true;
                    mFilterChanged = true;
                    mFilterIndex++;
                    if (mFilterIndex >= mFilterNum) {
                        mFilterIndex = 0;
                    }
                    setFilterIndex(mFilterIndex, 0);
                }

                // Mirrors the chosen filter into the shared recorder state, which onPause commits.
                mRecorderStateHelper.setCurrentFilterIndex(mFilterIndex);
            }
            return isScroll;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch re-enables one filter change.
            mFilterChanged = false;
            return false;
        }
    });

    private void getThumbnail(int index) {
        // Picks the cover source: album videos not from a draft use the picked video's path, album
        // drafts use the draft's first video, and recorded projects go through the project Uri and
        // content.
        initThumbnaiHelper();
        if (isVideoFromLocal()) {
            if (!mFrom.equals("draft")) { //在相册中录制并在此发布时的封面
                mThumbnailHelper.getThumbnail(mVideo.path, index, 6);
            } else { //草稿的封面地址需要从发布保存的草稿中得到
                mThumbnailHelper.getThumbnail(mShotDraft.mVideos.keySet().iterator().next(), index, 6);
            }
        } else {// 录制的封面从视频中抽取
            mThumbnailHelper.setIconByQuPai(mProjectUri, index, 6, mProjectContent);
        }
    }

    public String getProjectContent() {
        return mProjectContent;
    }

    /**
     * The music hooks are empty in this class, so their calls from the render and lifecycle paths
     * have an effect only where a subclass overrides them.
     */
    @Override
    protected void startMusic() {

    }

    protected void pauseMusic() {

    }

    @Override
    protected void stopMusic() {

    }

    protected void resumeMusic() {

    }

    protected boolean isMVMode() {
        // Used by onScroll to ignore swipes while the MV panel is open.
        return mMvChooseContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    protected long getVideoDuration() {
        // Player duration truncated to long; falls back to the base value when no player exists
        // yet.
        return mPlayer != null ? (long) mPlayer.getDuration() : super.getVideoDuration();
    }

    @Override
    protected void postLoadData() {
        // Default misc config in place before the UI is built; the permission fragment's result
        // replaces it.
        mMiscConfig = new VideoMiscConfig("", true, false, "");
    }

    @Override
    protected void postInitUI() {
        // 底部工具加入mv
        mBottomOpBar = (LinearLayout) findViewById(R.id.bottom_opbar);
        mMvChooseContainer = (LinearLayout) findViewById(R.id.effect_chooser_container);
        mBtnChooseMv = (TextView) findViewById(R.id.mv);
        mFilterOpLayer = (FrameLayout) findViewById(R.id.filter);
        mFilterNameTv = (TextView) findViewById(R.id.filterName);
        mCancelMvTv = (TextView) findViewById(R.id.xl_mv_cancel);
        mFinishMvTv = (TextView) findViewById(R.id.xl_mv_complete);
        //音乐
        mMusicIcon = (CircleImageView) findViewById(R.id.music_icon);
        mMusicIcon.setBorderWidth(0);
        mIbCamreaPreviewClose = (ImageView) findViewById(R.id.ib_camrea_preview_close);
        mMusicTitle = (TextView) findViewById(R.id.music_title);
        mMusicTitleRaw = (TextView) findViewById(R.id.music_title_raw);

        mHorizontalScrollTipsView = (LinearLayout) findViewById(R.id.horizontal_scroll_tips);
        mReTopBar = (RelativeLayout) findViewById(R.id.re_top_bar);
        TextView know = (TextView) findViewById(R.id.known);
        overlayFrameLayout = (FrameLayout) findViewById(R.id.dynamic_overlay_layout);

        // The swipe tip appears only until the user dismisses it with the known button.
        if (SettingManager.isFirstEnterVideoEdit()) {
            mHorizontalScrollTipsView.setVisibility(View.VISIBLE);
            mHorizontalScrollTipsView.setOnClickListener(this);
            know.setOnClickListener(this);
        } else {
            mHorizontalScrollTipsView.setVisibility(View.GONE);
        }

        mCancelMvTv.setOnClickListener(this);
        mFinishMvTv.setOnClickListener(this);
        mMusicIcon.setOnClickListener(this);
        mIbCamreaPreviewClose.setOnClickListener(this);
        mDraftLy = (LinearLayout) findViewById(R.id.xlps_save_to_draft);
        mDraftLy.setOnClickListener(this);
        mDraftIcon = (ImageView) findViewById(R.id.xlps_draft_icon);
        mDraftTv = (TextView) findViewById(R.id.xlps_draft_tv);

        // Swaps icon and text colour for press feedback and returns false so the click listener
        // still receives the click.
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
        initFilterView();

        refreshMusicInfo(mMusicInfo);
    }

    private void initFilterView() {
        // Builds the filter panel: the icon opens it and the check button commits the highlighted
        // filter. The horizontal list starts with one null entry, setFilterData appends the
        // repository filters later, and tapping an item previews it through setFilterIndex(int).
        mFilterIcon = (TextView) findViewById(R.id.xlps_filter_icon);
        mFilterLy = (FrameLayout) findViewById(R.id.xlps_filter_ly);
        mFilterRecyclerView = (RecyclerView) findViewById(R.id.xlps_filter_recyclerview);
        mSureFilterView = (ImageView) findViewById(R.id.xlps_sure_filter);
        mFilterViewNameTv = (TextView) findViewById(R.id.xlps_name_filter_tv);
        mFilterViewNameTv.setShadowLayer(2F, 1F, 1F, getResources().getColor(R.color.xlps_filter_name_tv_shadow));

        mFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterViewShow();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureSelectFilter(mSelectedFilterIndex, 1);
                onFilterViewHide();
            }
        };
        mSureFilterView.setOnClickListener(listener);

        mFilterLy.setVisibility(View.GONE);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterRecyclerView.setLayoutManager(layoutManager);
        XlpsFilterDivider itemDecoration = new XlpsFilterDivider();
        mFilterRecyclerView.addItemDecoration(itemDecoration);
        ArrayList<AssetInfo> initData = new ArrayList<AssetInfo>();
        initData.add(null);

        XlpsFilterViewAdapter.OnClickItemListener clickItemListener = new XlpsFilterViewAdapter.OnClickItemListener() {

            @Override
            public void onClickItem(int fromPosition, AssetInfo assetInfo) {
                setFilterIndex(fromPosition);
            }
        };
        mFilterAdapter = new XlpsFilterViewAdapter(this, initData, clickItemListener);
        mFilterRecyclerView.setAdapter(mFilterAdapter);
    }

    private void setFilterIndex(int index) {
        // Filter change from the strip: sets both indices and fades the name label over
        // FILTER_ANIM_DURATION, but unlike the two-argument version it neither writes the draft
        // nor reports.
        mSelectedFilterIndex = index;
        mFilterIndex = index;
        // Applying a filter resets the MV chooser to position 0.
        mMVChooserMediator.resetPosition(0);
        mEditorSession.setActiveEditorPage(UIEditorPage.FILTER_EFFECT);
        mFilterChooserMediator.setChecked(index);

        mFilterNameTv.setText(mFilterChooserMediator.getItemTitle(index));
        mFilterNameTv.setAlpha(1.0F);
        mFilterNameTv.animate().alpha(0.0F).setDuration(FILTER_ANIM_DURATION).start();
    }

    protected void setFilterIndex(int index, int from) {
        // Filter change used by swipes and draft restore: besides applying the filter, it stores
        // it in the draft's mFilterId, syncs the strip and reports with from.
        mFilterIndex = index;
        mMVChooserMediator.resetPosition(0);
        mEditorSession.setActiveEditorPage(UIEditorPage.FILTER_EFFECT);
        mFilterChooserMediator.setChecked(index);

        mFilterNameTv.setText(mFilterChooserMediator.getItemTitle(index));
        mFilterNameTv.setAlpha(1.0F);
        mFilterNameTv.animate().alpha(0.0F).setDuration(FILTER_ANIM_DURATION).start();
        mShotDraft.mFilterId = mFilterIndex;
        selectFilterInFilterView();
        Log.i("xlps.filter", "filterIndex: " + index);
        reportSwitchFilter(from);
    }

    private void selectFilterInFilterView() {
        mFilterAdapter.selectFilter(mFilterIndex);

        // Scrolls only when the index lies within the adapter's item count.
        if (mFilterIndex >= 0 && mFilterIndex < mFilterAdapter.getItemCount())
            mFilterRecyclerView.scrollToPosition(mFilterIndex);
    }

    protected void refreshMusicInfo(MusicInfo info) {
        // Shows the music label and cover. Local tracks get a fixed label and icon; Glide loads
        // the poster, with the default icon as placeholder, only for non-local music with a
        // non-empty poster URL.
        if (info != null) {
            //显示label
            if (mMusicTitle != null && mMusicTitleRaw != null) {
                if (!info.isFromLocal()) {
                    mMusicTitle.setText(info.title);
                } else {
                    mMusicTitle.setText(R.string.xlps_local_music);
                    mMusicIcon.setImageResource(R.drawable.xlps_video_raw_audio);
                }
                mMusicTitleRaw.setVisibility(View.GONE);
            } else if (mMusicTitleRaw != null) {
                mMusicTitleRaw.setVisibility(View.VISIBLE);
            }

            //显示头像
            if (!TextUtils.isEmpty(info.posterUrl) && mMusicIcon != null) {
                Log.i("wang.log.music", info.posterUrl);
                if (!mMusicInfo.isFromLocal()) {
                    Glide.with(this)
                            .load(info.posterUrl).placeholder(R.drawable.xlps_video_raw_audio)
                            .into(new GlideDrawableImageViewTarget(mMusicIcon) {
                                @Override
                                public void onResourceReady(GlideDrawable bitmapBitmapDrawable, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    super.onResourceReady(bitmapBitmapDrawable, glideAnimation);
                                    mMusicIcon.setImageDrawable(bitmapBitmapDrawable);
                                }
                            });
                }
            }

        }

    }

    @Override
    protected void initFromIntent(Intent data) {
        mVideo = (ShortVideo) data.getSerializableExtra(EXTRA_SHORT_VIDEO);
        mProjectUri = (Uri) data.getParcelableExtra(EXTRA_VIDEO_PROJECT);
        mProjectContent = data.getStringExtra(EXTRA_VIDEO_PROJECT_CONTENT);
        // equals is called on mFrom, so the "key_from" extra must be present.
        mFrom = data.getStringExtra("key_from");
        if (mFrom.equals("local")) {
            mFromType = "camera";
        } else {
            mFromType = "shoot";
        }
        mMovingType = data.getStringExtra(EXTRA_MOVING_TYPE);
    }

    @Override
    protected void initFromSaveInstance(Bundle savedInstanceState) {
        mVideo = (ShortVideo) savedInstanceState.getSerializable(EXTRA_SHORT_VIDEO);
        mProjectUri = savedInstanceState.getParcelable(EXTRA_VIDEO_PROJECT);
        mTopic = savedInstanceState.getString("topic", "");
    }

    @Override
    protected void saveInstance(Bundle outState) {
        // Only non-null or non-empty values are written, under the keys initFromSaveInstance
        // reads.
        if (mVideo != null) {
            outState.putSerializable(EXTRA_SHORT_VIDEO, mVideo);
        }
        if (mProjectUri != null) {
            outState.putParcelable(EXTRA_VIDEO_PROJECT, mProjectUri);
        }
        if (!TextUtils.isEmpty(mTopic)) {
            outState.putString("topic", mTopic);
        }
    }

    @Override
    public void onAction(int what, int arg, Intent intent) {
        super.onAction(what, arg, intent);
        // Cover result through onAction with arg 2: copies index, total and time offset, and
        // refreshes the thumbnail unless the default index was chosen.
        if (what == REQUEST_CODE_VIDEO_COVER && arg == 2 && intent != null) {
            VideoSliceConfig config = (VideoSliceConfig) intent.getSerializableExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG);
            mConfig.setIndex(config.getIndex());
            if (config.getIndex() != SdkConfig.DEFAULT_INDEX) {
                getThumbnail(config.getIndex());
            }
            mConfig.setTotal(config.getTotal());
            mConfig.setCoverOffset(config.getTime());
            Log.w("xunlei_paishe_sdk", "choose cover with index=" + config.getIndex() + "  timestamp=" + mConfig.getCoverOffset() + " file=" +
                    mConfig.getPath());
        }
        if (what == REQUEST_CODE_VIDEO_PERMISSION && arg == 2 && intent != null) {
            mMiscConfig = (VideoMiscConfig) intent.getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
        }
        // arg 3 from the title field hides the top bar; arg 2 from the edit confirm shows it
        // again.
        if (what == R.id.xlps_title_et && arg == 3) {
            mReTopBar.setVisibility(View.GONE);
        }
        if (what == R.id.xlps_edit_sure && arg == 2) {
            mReTopBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same cover update as onAction, and also records the cover index on the draft.
        if (requestCode == REQUEST_CODE_VIDEO_COVER && resultCode == Activity.RESULT_OK && data != null) {
            VideoSliceConfig config = (VideoSliceConfig) data.getSerializableExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG);
            mConfig.setIndex(config.getIndex());
            mConfig.setTotal(config.getTotal());
            mConfig.setCoverOffset(config.getTime());
            mShotDraft.mCoverId = mConfig.getIndex();
        }
        if (requestCode == REQUEST_CODE_VIDEO_PERMISSION && resultCode == Activity.RESULT_OK && data != null) {
            mMiscConfig = (VideoMiscConfig) data.getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
        }
        // Request code 2 carries a video's duration and path, which go through the same config
        // save, insert and lookup as a finished render; the path extra must be non-null for File.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            long duration = data.getLongExtra("duration", 0);
            String path = data.getStringExtra("path");
            File mExportFile = new File(path);
            loadExportedVideo(duration, mExportFile.getAbsolutePath());
        }
    }

    /**
     * Same MV list loading as setMvlist, run through an AsyncTask instead of a plain thread.
     */
    class LoadDownloadMVTask extends AsyncTask<Void, Void, List<VideoEditBean>> {

        @Override
        protected List<VideoEditBean> doInBackground(Void... params) {
            return ServerResourceManager.getInstance(getApplicationContext()).loadServerMVList(0.5625F);
        }

        @Override
        protected void onPostExecute(List<VideoEditBean> result) {
            if (result != null && result.size() > 0 && mMVChooserMediator != null) {
                mMVChooserMediator.setDownloadMVAsset(result);
            }
        }
    }

    public interface OnDataConsumptionClicked {
        void onClick(boolean clickConfirm);
    }

    private void showDataConsumptionDialog(Activity context, VideoItem item, String title, String topic, final OnDataConsumptionClicked listener) {
        // Asks before uploading over mobile data, showing the item's formatted file size. Confirm
        // calls the listener with true; cancel dismisses the dialog and calls it with false.
        final XunleiAlertDialog dialog = new XunleiAlertDialog(this);
        final String size = SizeFormatter.formatFileSize(context, item.getFileSize());
        dialog.setTitle(R.string.xlps_video_data_consumption_dialog_title);
        dialog.setMessage(String.format(context.getResources().getString(R.string.xlps_video_data_consumption_dialog_message), size));
        dialog.setConfirmButtonText(R.string.xlps_video_data_consumption_confirm);
        dialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(true);
                }
            }
        });
        dialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
        dialog.show();

    }

    private void showLoadingView(boolean isShow) {
        // Any open dialog is closed first, so true replaces it with a new one and false only
        // closes.
        if (mRenderDialog != null && mRenderDialog.isShowing()) {
            mRenderDialog.dismiss();
        }
        if (isShow) {
            mRenderDialog = VideoPublishProgressDialog.show(this, getResources().getString(R.string.xlps_file_rendering), false, null);
        }
    }

    private void initDir() {
        File dir = new File(SdkConfig.getRecorderPath());
        if (!dir.exists()) {
            // mkdir creates only the last directory level.
            dir.mkdir();
        }
    }

    public boolean isVideoFromLocal() {
        // Source rules: "local" is true, "recorder" is false, and "draft" with a draft object uses
        // the draft's flag. Any other value, including null or "draft" without a draft, counts as
        // local.
        if ("local".equals(mFrom)) {
            return true;
        } else if ("recorder".equals(mFrom)) {
            return false;
        } else if ("draft".equals(mFrom) && mShotDraft != null) {
            return mShotDraft.mIsLocalVideo;
        }
        return true;
    }

    public void setThumbnail(Bitmap fileBitmap) {
        mVideoThumbnail = fileBitmap;
    }

    protected void setVideoSilence(boolean silent) {
        // Mutes or unmutes the preview; does nothing before the player exists.
        if (null != mPlayer) {
            mPlayer.getImpl().setSilence(silent);
        }
    }

    /**
     * Field initializers run before onCreate, so this executor exists when initQupaiEditor passes
     * it to EditorAction.
     */
    private final EditorAction.Executor mActionExecutor = new OnEditorActionExecutor();

    /**
     * Fade-out time in milliseconds for the filter name label.
     */
    private static final long FILTER_ANIM_DURATION = 3000;

    private class OnEditorActionExecutor implements EditorAction.Executor {

        @Override
        public void doSwitchPage(UIEditorPage page) {

        }

        /**
         * 按资源类型滚动到对应编辑页的条目
         */
        @Override
        public void doScrollTo(AssetID id) {
            // Asset type 3 scrolls the AUDIO_MIX page and type 7 the MV page; other types are
            // ignored.
            switch (id.type) {
                case 3: {
                    EditParticipant part = mEditorSession.getPart(UIEditorPage.AUDIO_MIX);
                    if (null != part) {
                        part.scrollTo(id);
                    }
                    return;
                }// 音乐
                case 7: {
                    EditParticipant part = mEditorSession.getPart(UIEditorPage.MV);
                    if (null != part) {
                        part.scrollTo(id);
                    }
                    return;
                } // MV
            }
        }

        @Override
        public void doStartDubbing(boolean transaction) {
        }

        @Override
        public void doScrollToGroup(int type, int group) {

        }

        @Override
        public void doUseAsset(int type, int idx, boolean transaction) {
            // Negative indexes are ignored. Types 3 and 9 are applied as music and 7 as an MV; the
            // client is then committed for any type.
            if (idx >= 0) {
                AssetID id = new AssetID(type, idx);
                switch (type) {
                    case 3:
                    case 9: {
                        mEditorSession.useMusic(id, transaction);
                        break;
                    }
                    case 7: {
                        mEditorSession.useMV(id, transaction);
                        break;
                    }
                }
                mClient.commit();
            }
        }

        @Override
        public void doDownload(int type, int idx) {

        }
    }
}
