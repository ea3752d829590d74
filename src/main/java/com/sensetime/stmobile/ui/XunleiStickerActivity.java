/*
 * Runs the short-video shooting screen: one container swaps between a local-video chooser fragment
 * and a recorder fragment, and a sticker picker and a beauty-filter panel slide in over them.
 * onCreate reads the intent extras (music, music id, draft, topic), builds the views, then fetches
 * and downloads music; the resulting MusicInfo, with its localPath filled in, is handed to the
 * recorder fragment. sTabPosition records which tab is shown and drives the back key, the volume
 * keys, the re-show in onResume and the state saved in onPause. Camera, audio and storage
 * permissions decide whether the recorder or an empty placeholder fragment fills the container.
 * Overlay state is kept in mIsShowingPickFragment, in mCameraFilterFragment (non-null while the
 * filter panel exists) and in mTipView (non-null while the sticker tip is attached).
 */
package com.sensetime.stmobile.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.XunleiRecorderStateHelper;
import com.common.dialogs.CommonConfirmDialog;
import com.common.loading.RoundProgressBar;
import com.common.log.AppLogger;
import com.common.voicepermission.DeviceInfoUtil;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.sensetime.stmobile.display.XlpsCameraFilterManager;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.ui.picksticker.StickerInfoChangeListener;
import com.sensetime.stmobile.ui.picksticker.XlpsFirstUsedStickTipView;
import com.sensetime.stmobile.ui.picksticker.XunleiNewPickStickFragment;
import com.sensetime.stmobile.utils.FileUtils;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsBaseActivity;
import com.cyvolio.shortvideolib.XunleiPublishFinisher;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.OkHttpClientManager;
import com.cyvolio.shortvideolib.activity.music.data.ResultCallback;
import com.cyvolio.shortvideolib.fragment.ChooseVideoFragment;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.PermissionHelper;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.view.XLLoadIngView;
import com.cyvolio.shortvideolib.view.dialog.VideoPublishProgressDialog;

import java.io.File;
import java.util.HashMap;

import okhttp3.Request;

/**
 * Description 贴纸管理类
 */
public class XunleiStickerActivity extends XlpsBaseActivity implements View.OnClickListener,
        XlpsCameraFilterFragment.OnFragmentInteractionListener, XlpsSeperateScreenDialog.OnSelectListener,
        XunleiStickerView.StickerViewListener, StickerInfoChangeListener {

    private static final String TAG = XunleiStickerActivity.class.getSimpleName();

    /**
     * Intent extra keys; handleIntent reads MUSIC_INFO, MUSIC_ID, VIDEO_DRAFT and TOPIC, and the
     * startSelf overloads write them.
     */
    public static final String MUSIC_INFO = "music_info";
    public static final String MUSIC_ID = "music_id";
    public static final String MUSIC_CLIP_INFO = "music_clip_info";
    public static final String VIDEO_DRAFT = "video_draft";
    public static final String TOPIC = "topic";

    /**
     * REQUEST_CODE_PERMISSIONS tags the runtime permission request that onRequestPermissionsResult
     * matches; REQUEST_CODE_VIDEO_PUBLISH is matched in onActivityResult, where an OK result
     * finishes this activity.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 100;
    public static final int REQUEST_CODE_VIDEO_PUBLISH = 101;
    private String mTopic;

    /**
     * Non-null exactly while the first-use sticker tip overlay is attached to mRoot;
     * hidePickStickerFragment checks it first, so a back press removes the tip before it closes
     * the panel.
     */
    XlpsFirstUsedStickTipView mTipView;

    // 底部标签切换
    public static final int CHOOSE_TAB = 0;
    public static final int RECORD_TAB = 1;

    /**
     * The fl_upload_container view that showLocalVideo and showCamera fill with the chooser,
     * recorder or placeholder fragment.
     */
    private View mContainerView;
    private ChooseVideoFragment mChooseVideoFragment;
    /**
     * Created lazily by createRecordeFragment. onDiyClick, onClickPortrait, hideFilterFragment and
     * the dialog callbacks use it without a null check, so they must only be reached after the
     * record tab has built it.
     */
    private XunleiRecorderFragment mRecordVideoFragment;
    /**
     * Registered in onCreate and unregistered in onDestroy with this same reference.
     */
    private XunleiPublishFinisher.PublishedListener mPublishedListener;

    private FragmentManager mFragmentManager;

    /**
     * Hosts XunleiNewPickStickFragment; it slides in and out in showPickstickerFragment and
     * hidePickStickerFragment.
     */
    private View mActionContainer;
    /**
     * Hosts XlpsCameraFilterFragment; it slides in and out in showFilterFragment and
     * hideFilterFragment.
     */
    private View mFilterContainer;

    // 贴纸收藏相关
    private XunleiNewPickStickFragment mPickStickFragment;
    /**
     * Made visible together with the sticker panel; onClick uses a tap on it to close the panel.
     */
    private View mBackContainer;
    /**
     * Stays true for the 240 ms hide animation, so a second hide request in that window neither
     * starts another animation nor removes the fragment twice.
     */
    private boolean isHidingFilterFragment;
    // 美颜滤镜相关
    private XlpsCameraFilterFragment mCameraFilterFragment;
    /**
     * onBackPressed calls this only when it is an instance of XunleiRecorderFragment.
     */
    private BackPressedListener mBackPressedListener;
    /**
     * Set to true as soon as the show animation starts and back to false in
     * hidePickStickerFragment; the show method and the back key both check it.
     */
    private boolean mIsShowingPickFragment;

    /**
     * Starts at RECORD_TAB, so the first initBottomTab follows the permission and recorder path;
     * onPause saves it to XunleiRecorderStateHelper.
     */
    private int sTabPosition = RECORD_TAB;

    private ShotDraft mShotDraft;
    private MusicInfo mMusicInfo;

    private RelativeLayout mRoot;
    /**
     * Holds -1 when the intent has no MUSIC_ID extra, and loadMusic then does nothing.
     */
    private long mMusicId;
    /**
     * Set to true in onRequestPermissionsResult when every requested permission was granted.
     */
    private boolean mNeedShowRecordTabInResume = false;

    private FrameLayout mLoadingly;   //加载图层
    private XLLoadIngView mLoadingBar;
    private TextView mFirstInTipTv; //加载图层提示文字
    /**
     * showCamera puts this in the container while permissions are missing, in place of the
     * recorder.
     */
    private Fragment mEmptyFragment;  //空白的代替fragment

    /**
     * Music loading progress dialog; showDownLoadDialog creates it lazily and dimissDownloadDialog
     * nulls it, so the next download opens a fresh dialog.
     */
    private VideoPublishProgressDialog mRenderDialog;
    // 保存草稿相关
    private CommonConfirmDialog mDeleteDialog;
    /**
     * Full-screen progress overlay driven by showScreenProgress, updateScreenProgress and
     * hideScreenProgress.
     */
    private RelativeLayout mScreenLoadingLy;
    private RoundProgressBar mScreenLoadingBar;
    /**
     * 请求权限
     */

    private String[] mPermissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Defers to PermissionHelper. When everything is granted it shows the record tab. When
     * permissions are denied it asks the system with REQUEST_CODE_PERMISSIONS, and the answer
     * arrives in onRequestPermissionsResult. The onUserOnceDenied path opens the permission
     * settings dialog instead.
     */
    private void checkPermission() {

        PermissionHelper.doWithPermissionChecked(this, mPermissions, new PermissionHelper.CheckTipCallback2() {
            @Override
            public void onPermissionDenied(String[] permissions) {
                PermissionHelper.requestPermissions(XunleiStickerActivity.this, REQUEST_CODE_PERMISSIONS, permissions);
            }

            @Override
            public void onPermissionGranted() {
                switchTab(RECORD_TAB);
            }

            @Override
            public void onUserOnceDenied(String[] permissions) {
                PermissionHelper.showPermSetDialog(XunleiStickerActivity.this, true,permissions);
            }
        });
    }
    /**
     * Copies the current mMusicInfo, mShotDraft and mTopic into a new recorder, so it has to run
     * after handleIntent has set them.
     */
    private XunleiRecorderFragment createRecordeFragment(){
        XunleiRecorderFragment fragment = new XunleiRecorderFragment();
        fragment.setMusicFilePath(mMusicInfo);
        fragment.setVideoDraft(mShotDraft);
        fragment.setTopic(mTopic);
        return fragment;
    }

    /**
     * 处理各种传入的value
     */
    private void handleIntent() {
        // Reads the extras: a missing MUSIC_ID becomes -1, and missing MUSIC_INFO or TOPIC stay
        // null.
        Intent intent = getIntent();
        mMusicInfo = (MusicInfo) intent.getSerializableExtra(MUSIC_INFO);
        mMusicId = intent.getLongExtra(MUSIC_ID, -1);
        mTopic = intent.getStringExtra(TOPIC);
        //有草稿
        mShotDraft  = (ShotDraft) intent.getSerializableExtra(VIDEO_DRAFT);
        // A draft takes priority over the MUSIC_INFO extra. If the draft's music was changed,
        // mChangeMusicInfo is used; otherwise the draft's original mMusicInfo is used.
        if(mShotDraft != null){
            if(!mShotDraft.isChangeMusicInfo()){
                mMusicInfo = mShotDraft.mMusicInfo;
            }else{
                mMusicInfo = mShotDraft.mChangeMusicInfo;
            }
            // The draft may point at a music file that is no longer on disk, so it is downloaded
            // again when needed.
            tryDownLoadMusicFromDraft();
        }
    }

    /**
     * setContentView must come before any findViewById. initBottomTab may already commit the first
     * tab fragment into the inflated container.
     */
    private void initUI() {
        setContentView(R.layout.xlps_activity_sticker);
        mRoot = (RelativeLayout) findViewById(R.id.xunlei_activity_xunelei_sticker);
        initBottomTab();
        initLoadingView();
        initAction();
    }

    private void initAction() {
        mBackContainer = findViewById(R.id.xlps_back_container);
        mBackContainer.setOnClickListener(this);
        mActionContainer = findViewById(R.id.xlps_action_fragment_container);
        mFilterContainer = findViewById(R.id.xlps_filter_fragment_container);
    }

    /**
     * Picks the first tab. The record branch creates the recorder only when no permission is
     * lacking; otherwise it asks for permissions first.
     */
    private void initBottomTab() {
        mContainerView = findViewById(R.id.fl_upload_container);
        // 设置ApplicationContext
        if (XunleiShortVideoSdkImpl.getApplicationContext() == null) {
            XunleiShortVideoSdkImpl.setApplicationContext(getApplicationContext());
        }
        mFragmentManager = getSupportFragmentManager();
        mChooseVideoFragment = new ChooseVideoFragment();
        // setOnClickListener with null still makes a view clickable, so the container takes the
        // taps and they do not reach views behind it.
        if (sTabPosition == CHOOSE_TAB){
            switchTab(CHOOSE_TAB);
            mContainerView.setOnClickListener(null);
        }else {
            // HTC 设备直接请求权限
            if(DeviceInfoUtil.isHtc() && PermissionHelper.needCheckPermission()){
                requestPermissions(mPermissions, REQUEST_CODE_PERMISSIONS);
            }
            //有权限
            else if(havePermissions() == 0) {
                // Created here before switchTab, so showCamera reuses this instance rather than
                // making a new one.
                mRecordVideoFragment = createRecordeFragment();
                switchTab(RECORD_TAB);
            } else {
                //无权限
                checkPermission();
            }
        }
    }
    //是否有未授权权限
    public int havePermissions(){
        // Returns 0 when no runtime check is needed or when nothing is lacking, and 1 otherwise;
        // every caller compares the result with 0. For example, with CAMERA not granted,
        // lackPermissions holds one entry and the method returns 1.
        if(PermissionHelper.needCheckPermission()){
            String[] lackPermissions = PermissionHelper.lackPermissions(this,mPermissions);
            if(lackPermissions == null|| lackPermissions.length==0){
                return 0;
            }else{
                return 1;
            }
        }
        return 0;
    }

    private void initLoadingView() {
        mLoadingly = (FrameLayout) findViewById(R.id.loading_layout);
        mLoadingBar = (XLLoadIngView) findViewById(R.id.roundProgressBar_loading);
        // The empty listener makes the loading layer clickable, so taps are consumed while it is
        // visible and never reach the views under it.
        mLoadingly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mScreenLoadingBar = (RoundProgressBar) findViewById(R.id.xlps_screen_progress);
        mScreenLoadingLy = (RelativeLayout) findViewById(R.id.xlps_screen_loading_layout);
        // Passing null still marks the layout clickable, so it blocks touches to the screen behind
        // while it is shown.
        mScreenLoadingLy.setOnClickListener(null);
    }

    /**下载音乐*/
    private void downloadMusic(final MusicInfo musicInfo){
        // Compares the MD5 of the cached file for this musicId with the expected md5 from the
        // MusicInfo. A mismatch downloads the file again as audio.mp3 in that music's directory; a
        // match reuses the cached path.
        String md5 = MusicConfigHelper.getFileMD5String(musicInfo.musicId);
        if(!md5.equals(musicInfo.md5)){
            MusicNetManager.getInstance().downLoadMusic(musicInfo.url, MusicConfigHelper.getMusicDirByMusicId(musicInfo.musicId), "audio.mp3", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // When the download fails, the progress dialog is closed and a retry toast is
                    // shown. localPath is not changed.
                    dimissDownloadDialog();
                    ToastManager.showCenterToast(XunleiStickerActivity.this,
                            ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                }

                @Override
                public void onResponse(final String str) {
                    Log.d(TAG, "onResponse=" + str);
                    dimissDownloadDialog();
                    // Both callers pass the same object as mMusicInfo. If the recorder does not
                    // exist yet, a recorder made later by createRecordeFragment still receives the
                    // filled-in localPath.
                    musicInfo.localPath = str;
                    if(mRecordVideoFragment != null){
                        mRecordVideoFragment.setMusicFilePath(musicInfo);
                    }
                }

                @Override
                public void onProgress(long total, long current) {
                    Log.d(TAG, "onProgress total=" + total + ",current=" + current);
                    // Integer percentage in long arithmetic. For example, 512 of 2048 bytes gives
                    // 512*100/2048 = 25. showDownLoadDialog ignores values that are not higher
                    // than the current one.
                    showDownLoadDialog((int)(current*100/total));
                }
            });
        }else{
            dimissDownloadDialog();
            // The MD5 matched, so the file already on disk is used, with no network call.
            musicInfo.localPath = MusicConfigHelper.getMusicPathByMusicId(musicInfo.musicId);
            if(mRecordVideoFragment != null){
                mRecordVideoFragment.setMusicFilePath(musicInfo);
            }
        }

    }
    private void tryDownLoadMusicFromDraft() {
        // Nothing to fetch when there is no music or when it came from local storage.
        if(mMusicInfo == null || mMusicInfo.isFromLocal()){
            return;
        }
        // A download happens when no path is recorded, or when the recorded file has since been
        // deleted.
        if(TextUtils.isEmpty(mMusicInfo.localPath)){
            downloadMusic(mMusicInfo);
        }else {
            File file = new File(mMusicInfo.localPath);
            if(!file.exists()){
                downloadMusic(mMusicInfo);
            }
        }
    }

    private void dimissDownloadDialog() {
       // Can be called repeatedly. Once nulled, later calls do nothing, and any exception from
       // dismiss is caught and printed.
       try {
           if (mRenderDialog != null) {
               mRenderDialog.dismiss();
               mRenderDialog = null;
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**请求音乐信息*/
    private void loadMusic(){
        // -1 is handleIntent's default when the intent had no MUSIC_ID.
        if(mMusicId == -1){
            return;
        }
        // Shows the dialog at 0% before the info request, so the user sees loading while the
        // metadata arrives.
        showDownLoadDialog(0);
        //获取背景音乐信息后需要去下载音乐
        MusicNetManager.getInstance().getMusicInfoById(mMusicId, new ResultCallback<MusicInfo>() {
            @Override
            public void onResponse(final MusicInfo musicInfo) {
                // runOnUiThread makes sure the dialog, the toast and mMusicInfo are touched on the
                // UI thread, whatever thread the callback runs on.
                XunleiStickerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A response with no url cannot be downloaded, so it is reported as music
                        // not found.
                        if (musicInfo != null &&!TextUtils.isEmpty(musicInfo.url)) {
                            // Replaces mMusicInfo, so a recorder created later also receives this
                            // fetched info.
                            mMusicInfo = musicInfo;
                            downloadMusic(musicInfo);

                        }else {
                            ToastManager.showCenterToast(XunleiStickerActivity.this,
                                    ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "找不到该音乐");
                            dimissDownloadDialog();
                        }
                    }
                });
            }
            @Override
            public void onError() {
                XunleiStickerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDownloadDialog();
                        ToastManager.showCenterToast(XunleiStickerActivity.this,
                                ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                    }
                });
            }
        });
    }


    private void showDownLoadDialog(int progress) {
        try {
            // The dialog is built on the first call only, with percentage drawing turned on and a
            // white progress color.
            if (null == mRenderDialog) {
                mRenderDialog = VideoPublishProgressDialog.show(this, this.getResources().getString(R.string.xlps_file_load_music), false, null);
                mRenderDialog.setShouldDrawPrecent(true);
                mRenderDialog.setProgressColor(Color.parseColor("#FFFFFF"));
            }

            // Progress never goes back. With the dialog at 40, a report of 30 is ignored and a
            // report of 55 moves it to 55.
            if(mRenderDialog.getProgress() < progress){
                mRenderDialog.setProgress(progress);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and flags are set before initUI calls setContentView;
        // requestWindowFeature has to be called before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 解析传入的MusicInfo
        handleIntent();
        // handleIntent runs first because initUI may create the recorder from mMusicInfo.
        // loadMusic runs afterwards, so its download callback can find a recorder that already
        // exists.
        initUI();
        loadMusic();
        registerPublishedFinish();

        Hubble.onEvent("shoot_page_expo",new HashMap<String, String>());
    }

    /**
     * XunleiPublishFinisher builds the listener for this activity and registers it; onDestroy
     * unregisters the same instance.
     */
    private void registerPublishedFinish() {
        mPublishedListener = XunleiPublishFinisher.getPublishedListener(this);
        XunleiPublishFinisher.getInstance().registerPublishedListener(mPublishedListener);
    }

    @Override
    public void finish() {
        // Closes the save-draft dialog so it does not outlive the activity. The exit animation is
        // then overridden with a slide-down.
        if(mDeleteDialog != null){
            mDeleteDialog.dismiss();
        }
        super.finish();
        overridePendingTransition(0, R.anim.xlps_slide_down);
    }

    /**
     * Public tab switch. showLocalVideo already sets sTabPosition to CHOOSE_TAB, and it is set
     * here as well.
     */
    public void changeTabToLocalVideo() {
        switchTab(CHOOSE_TAB);
        sTabPosition = CHOOSE_TAB;
    }

    public void changeTabToRecorder() {
        switchTab(RECORD_TAB);
        sTabPosition = RECORD_TAB;
    }

    private void showLocalVideo() {
        // commitAllowingStateLoss lets this run from lifecycle callbacks such as onResume even
        // after state was saved, where a plain commit would throw. If mChooseVideoFragment is
        // null, nothing is committed, but the tab still switches to CHOOSE_TAB.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mChooseVideoFragment != null) {
            transaction.replace(R.id.fl_upload_container, mChooseVideoFragment);
            transaction.commitAllowingStateLoss();
        }
        sTabPosition = CHOOSE_TAB;
        mContainerView.setOnClickListener(null);
    }

    private void showCamera() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Permissions are checked every time, so once they are granted, the next onResume swaps
        // the placeholder for the recorder.
        if(havePermissions() == 0){
            if (mRecordVideoFragment == null) {
                mRecordVideoFragment = createRecordeFragment();
                mRecordVideoFragment.setMusicFilePath(mMusicInfo);
                mRecordVideoFragment.setVideoDraft(mShotDraft);
            }
            transaction.replace(R.id.fl_upload_container, mRecordVideoFragment);
        }else{
            if(mEmptyFragment == null){
                mEmptyFragment = new Fragment();
            }
            // Without permissions the container shows a blank fragment, so no recorder is placed
            // in it.
            transaction.replace(R.id.fl_upload_container, mEmptyFragment);
        }
        transaction.commitAllowingStateLoss();
        sTabPosition = RECORD_TAB;
    }

    private void switchTab(int index) {
        // RECORD_TAB shows the camera; any other index shows the local-video chooser.
        if (RECORD_TAB == index) {
            showCamera();
        } else {
            showLocalVideo();
        }
    }

    public static void startSelf(Context context, MusicInfo musicInfo) {
        startSelf(context, musicInfo, null);
    }

    public static void startSelf(Context context, MusicInfo musicInfo, String topic) {
        // The intent is built with the application context; the caller's context starts it. The
        // topic is added only when it is non-empty.
        Intent intent = new Intent(context.getApplicationContext(), XunleiStickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MUSIC_INFO, musicInfo);
        if(!TextUtils.isEmpty(topic)){
            intent.putExtra(TOPIC,topic);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startSelf(Context context, long musicId) {
        startSelf(context, musicId, null);
    }

    public static void startSelf(Context context, long musicId, String topic) {
        // Only the id is passed; onCreate's loadMusic then fetches the MusicInfo and downloads the
        // file.
        Intent intent = new Intent(context.getApplicationContext(), XunleiStickerActivity.class);
        intent.putExtra(MUSIC_ID, musicId);
        if(!TextUtils.isEmpty(topic)){
            intent.putExtra(TOPIC,topic);
        }
        context.startActivity(intent);
    }

    public static void startSelf(Context context,ShotDraft draft){
        // Opens the screen from a draft; handleIntent takes the music from the draft and may
        // download it again.
        Intent intent = new Intent(context.getApplicationContext(), XunleiStickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(VIDEO_DRAFT, draft);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void showLoadingView(boolean show) {
        // Shows or hides the loading layer and its spinner together, and starts or stops the
        // spinner's animation to match.
        if (show) {
            mLoadingly.setVisibility(View.VISIBLE);
            mLoadingBar.setVisibility(View.VISIBLE);
            mLoadingBar.startLoading();
        } else {
            mLoadingly.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.GONE);
            mLoadingBar.stopLoading();
        }

    }

    /**
     * 显示美颜滤镜
     */
    public void showFilterFragment() {
        // The filter fragment is added only when absent. A non-null mCameraFilterFragment is what
        // onBackPressed, isShowingFilterFragment and canShowFocusTip treat as "filter panel open".
        if (mCameraFilterFragment == null) {
            mCameraFilterFragment = XlpsCameraFilterFragment.newInstance();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.xlps_filter_fragment_container, mCameraFilterFragment);
            transaction.commitAllowingStateLoss();
        }
        mFilterContainer.setVisibility(View.VISIBLE);
        // Slides the container up from one full height of itself below its place to its resting
        // spot, over 240 ms with acceleration.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(240);
        animation.setInterpolator(new AccelerateInterpolator());
        mFilterContainer.startAnimation(animation);
    }

    /**
     * 隐藏美颜滤镜
     */
    private void hideFilterFragment() {
        // The guard ignores calls while a hide animation is already running.
        if (!isHidingFilterFragment) {
            isHidingFilterFragment = true;
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(240);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide-down ends, the container is hidden and the fragment removed
                    // and nulled, so the next showFilterFragment adds a new one.
                    mFilterContainer.setVisibility(View.GONE);
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.remove(mCameraFilterFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    mCameraFilterFragment = null;
                    isHidingFilterFragment = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFilterContainer.startAnimation(animation);
            // The recorder is told right away, at the start of the slide-down, not when it ends.
            mRecordVideoFragment.onHideCameraFilter();
        }
    }

    /**
     * 隐藏贴纸选择图层
     */
    public void hidePickStickerFragment() {

        // While the first-use tip is showing, this call only removes the tip and leaves the panel
        // open.
        if (mTipView != null) {

            hideStickerTip();

        }else {
            // Detaches the picker as download listener, pairing with the registration in
            // showPickstickerFragment.
            XlpsActionManager.getInstance().setActionDownloadListener(null);
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(240);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The back area and the container are hidden only once the slide-down ends, so
                    // the animation stays visible.
                    mBackContainer.setVisibility(View.GONE);
                    mActionContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mActionContainer.startAnimation(animation);
            mPickStickFragment.hideDiyTip();
            // The recorder is notified and the flag cleared right away, while the animation is
            // still running.
            onPickFragmentDismiss();
            mIsShowingPickFragment = false;

            hideStickerTip();

        }
    }

    // 切换到左右分屏
    @Override
    public void onClickPortrait() {
        // Reached through XlpsSeperateScreenDialog.OnSelectListener and forwarded to the recorder,
        // which must already exist.
        mRecordVideoFragment.intoLRScreen();
    }

    // 切换到上下分屏
    @Override
    public void ontClickLandscape() {
        mRecordVideoFragment.intoUDScreen();
    }

    public void showPickstickerFragment() {

        // Ignores calls while the panel is already open.
        if(!mIsShowingPickFragment)
        {
            // Unlike the filter fragment, the picker is created once and kept across hides.
            // Reopening it only restores the last page index stored by XlpsActionManager.
            if (mPickStickFragment == null) {
                mPickStickFragment = new XunleiNewPickStickFragment();
                mPickStickFragment.setStickerChangeListener(this);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.xlps_action_fragment_container, mPickStickFragment);
                transaction.commitAllowingStateLoss();
            }else {
                mPickStickFragment.setCurrentFragment(XlpsActionManager.getInstance().getLastPageIndex());
            }
            // The picker gets action download events while it is visible; hidePickStickerFragment
            // clears this.
            XlpsActionManager.getInstance().setActionDownloadListener(mPickStickFragment);
            mBackContainer.setVisibility(View.VISIBLE);
            mActionContainer.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(240);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The first-use tip is attached only after the slide-in finishes.
                    showStickerTip();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mActionContainer.startAnimation(animation);
            // Set before the animation ends, so a quick back press can already close the panel.
            mIsShowingPickFragment = true;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the record tab, the volume keys change the music stream with the system UI and a
        // sound, and they are consumed. Other keys, or any key on the other tab, fall through to
        // the default handling.
        if (sTabPosition == RECORD_TAB) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode){
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        // Back is handled in priority order: leave the chooser for the recorder, close the sticker
        // panel, close the filter panel, let the recorder handle it, and only then run the default
        // behavior.
        if (sTabPosition == CHOOSE_TAB) {
            changeTabToRecorder();
        } else if (mIsShowingPickFragment) {
            hidePickStickerFragment();
        } else if (mCameraFilterFragment != null) {
            hideFilterFragment();
        } else if(mBackPressedListener != null && mBackPressedListener instanceof  XunleiRecorderFragment) {
            mBackPressedListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isShowingPickFragment() {
        return mIsShowingPickFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 视频发布结束，退出贴纸页面
        if(requestCode == REQUEST_CODE_VIDEO_PUBLISH && resultCode == RESULT_OK) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back area acts, and only while the sticker panel is open.
        if (v.getId() == R.id.xlps_back_container && mIsShowingPickFragment) {
            hidePickStickerFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The exit flag is cleared before finishing, so it ends only one activity instance.
        if (XunleiShortVideoSdkImpl.getInstance().isNeedExited()) {
            XunleiShortVideoSdkImpl.getInstance().setNeedExited(false);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 拷贝一些模型文件
        FileUtils.copyModelFilesAsync();
        DebugLog.i("xlps", "stickerActivity onResume");
        // Both branches re-run switchTab for the current tab. This replaces the container's
        // fragment on every resume and re-checks permissions for the camera.
        if(sTabPosition == CHOOSE_TAB){
            switchTab(sTabPosition);
        }else{
            switchTab(RECORD_TAB);
            DebugLog.i("xlps", "stickerActivity onResume  over ----- ");

        }
    }

    public void hideScreenProgress(){
        // Hides the overlay and resets it to 0, so the next showScreenProgress starts empty.
        mScreenLoadingLy.setVisibility(View.GONE);
        mScreenLoadingBar.setProgress(0);
    }

    public void updateScreenProgress(int progress){
        mScreenLoadingBar.setProgress(progress);
    }

    public void showScreenProgress(){
        mScreenLoadingLy.setVisibility(View.VISIBLE);
        mScreenLoadingBar.setProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current tab and commits the helper's state on every pause.
        XunleiRecorderStateHelper.getInstance().setTabId(sTabPosition);
        XunleiRecorderStateHelper.getInstance().commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open music dialog. It also unregisters the publish listener, tears down the
        // action manager and resets the filter index to 0, so the next session starts on the first
        // filter.
        dimissDownloadDialog();
        XunleiPublishFinisher.getInstance().unRegisterPublishedListener(mPublishedListener);
        XlpsActionManager.getInstance().onDestroy();
        XlpsCameraFilterManager.getInstance().setCurrentFilterIndex(0);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Any interaction reported by the filter fragment closes the panel; the Uri is ignored.
        hideFilterFragment();
    }

    @Override
    public void onDiyClick(XlpsActionItem sticker) {
        // Forwards a DIY sticker click to the recorder, which must already exist.
        mRecordVideoFragment.onDiyClick(sticker);
    }

    public boolean isShowingFilterFragment() {
        // Stays true during the hide animation, because the field is nulled only when that
        // animation ends.
        return mCameraFilterFragment != null;
    }

    public void setBackPressedListener(BackPressedListener listener){
        this.mBackPressedListener = listener;
    }

    /**
     * Asked on back in the second stage of a split-screen shot that has recorded clips: confirm
     * goes back to the first stage, the other button saves the draft and leaves.
     */
    public void showScreenBackDlg() {
        XlpsScreenBackDialog dialog = new XlpsScreenBackDialog(this);
        dialog.setListener(new XlpsScreenBackDialog.DialogOnClickListener() {
            @Override
            public void onClick(Integer buttonId) {
                // The button ids are boxed Integers, so they are compared with equals.
                if (XlpsScreenBackDialog.BTN_ID_1.equals(buttonId)) {
                    mRecordVideoFragment.backToFirstStage();
                } else if (XlpsScreenBackDialog.BTN_ID_2.equals(buttonId)) {
                    mRecordVideoFragment.manualSaveAndFinish();
                }
            }
        });
        dialog.show();
    }

    public void showSelectScreenModeDialog(){
        // The activity implements this dialog's OnSelectListener; onClickPortrait and
        // ontClickLandscape pass the choice to the recorder.
        XlpsSeperateScreenDialog srDialog = new XlpsSeperateScreenDialog(this);
        srDialog.show();
    }

    public void showDeleteVideoDialog(){
        // Cancel ("不保存") deletes the clips and finishes; confirm ("保存") saves the draft and
        // finishes. Both turn off setSaveVideoToDraft, report n or y, and clear mDeleteDialog.
        mDeleteDialog = new CommonConfirmDialog(this);
        mDeleteDialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mRecordVideoFragment.deleteAndFinish();
                mRecordVideoFragment.hubbleShootVideoStatus("cancel");
                mRecordVideoFragment.setSaveVideoToDraft(false);
                EditPageReport.reportUncompleteVideoClick("n");
                mDeleteDialog = null;
            }
        });
        mDeleteDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mRecordVideoFragment.manualSaveAndFinish();
                mRecordVideoFragment.setSaveVideoToDraft(false);
                EditPageReport.reportUncompleteVideoClick("y");
                mDeleteDialog = null;
            }
        });
        mDeleteDialog.setTitle(R.string.xlps_tip);
        mDeleteDialog.setConfirmButtonText("保存");
        mDeleteDialog.setCancelButtonText("不保存");
        mDeleteDialog.setMessage(R.string.xlps_video_publish_record_hint);
        mDeleteDialog.show();
    }

    public void showDeleteVideoPartyDialog() {
        // A local dialog, not tracked by finish. Confirm deletes the recorded part and reports
        // cancel; the cancel button only closes it.
        CommonConfirmDialog deleteDialog = new CommonConfirmDialog(this);
        deleteDialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mRecordVideoFragment.deletePartVideo();
                mRecordVideoFragment.hubbleShootVideoStatus("cancel");
            }
        });
        deleteDialog.setTitle(R.string.xlps_tip);
        deleteDialog.setConfirmButtonText("确定");
        deleteDialog.setMessage(R.string.xlps_video_delete_tip);
        deleteDialog.show();
    }

    @Override
    public void onStickerInfoChange(XlpsActionItem last,XlpsActionItem sticker) {
        // The recorder receives `last`, while the picker receives both items to update its
        // selection.
        mRecordVideoFragment.setCurrentStickerInfo(last);
        mPickStickFragment.onStickerChanged(last,sticker);
    }

    private void hideStickerTip(){

        // Removing the tip also clears the helper's need-tip flag, so showStickerTip will not add
        // it again. The picker's DIY tip is then shown in its place.
        if(mTipView != null){
            mTipView.stopAnimationg();
            mRoot.removeView(mTipView);
            XunleiRecorderStateHelper.getInstance().setNeedStickerTip(false);
            mTipView = null;
            if (mPickStickFragment != null)
            mPickStickFragment.showDiyTip();
        }
    }

    private void showStickerTip(){

        AppLogger.log(TAG, "showStickerTip-------------------------------");
        // The tip is added only when the helper says it is still needed and XlpsActionManager
        // reports that actions exist.
        if(!XunleiRecorderStateHelper.getInstance().isNeedStickerTip()){
            AppLogger.log(TAG, "showStickerTip-------------------------------" + "!XunleiRecorderStateHelper.getInstance().isNeedStickerTip()");
            return;
        }

        if(!XlpsActionManager.getInstance().existAction()){
            AppLogger.log(TAG, "showStickerTip-------------------------------" +"!XlpsActionManager.getInstance().existAction()");
            return;
        }

        mTipView = new XlpsFirstUsedStickTipView(this);
        mTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStickerTip();
            }
        });

        // A full-size overlay on mRoot; tapping anywhere on it removes it through hideStickerTip.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mTipView.setLayoutParams(param);
        mRoot.addView(mTipView);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // Starts as true and turns false on any denied result. For example, results of
                // [GRANTED, DENIED, GRANTED] give false and open the settings dialog for the
                // permissions still lacking. Empty arrays leave it true.
                boolean hasAllGranted = true;
                for (int i = 0; i <permissions.length; i++) {
                    Log.i("tester.log.peresult", ":  "+grantResults[i]);
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        hasAllGranted = false;
                    }
                }
                if(hasAllGranted){
                    mNeedShowRecordTabInResume = true;
                }else{
                    PermissionHelper.showPermSetDialog(this, false,PermissionHelper.lackPermissions(this,permissions));
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DebugLog.i("tester.log.windowFocus", "  window focus:  "+hasFocus);
        // Focus changes reach the recorder only on the record tab and only after the recorder
        // exists.
        if(sTabPosition == RECORD_TAB && mRecordVideoFragment!=null){
            mRecordVideoFragment.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 贴纸界面关闭
     */
    public void onPickFragmentDismiss() {
        // Called from hidePickStickerFragment; the recorder must already exist.
        mRecordVideoFragment.onStickerPageDismiss();
    }
    /**
     * 是否能显示对焦框
     */
    @Override
    public boolean canShowFocusTip() {
        // The focus tip is allowed only when no countdown is running and no filter fragment is
        // present, including during its hide animation.
        return !mRecordVideoFragment.isCountdowning() && mCameraFilterFragment == null;
    }
}
