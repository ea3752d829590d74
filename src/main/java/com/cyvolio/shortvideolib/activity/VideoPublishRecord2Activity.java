/*
 * Runs the publish screen for a recorded video on top of VideoPublishLocal3Activity, adding
 * background music, location tagging and draft handling. Music reaches the screen from edit data,
 * a draft or the music picker, may be downloaded and clipped, and is then played by a MusicPlayer
 * that is kept in step with the video preview. Location starts as a GPS fix, becomes location info
 * from XlpsLocationManager, and may be replaced by the user's choice in XlpsLocationActivity. The
 * music methods share mMusicInfo, mClipPath, mHadClipMusic and mIsClippingMusic. The location
 * methods share mGps, mLocationInfo and mLastSelectedLocation. initFromIntent fills this state
 * before postInitUI builds the location view, and onResume starts the first location request.
 */
package com.cyvolio.shortvideolib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupaiui.common.XunleiAlertDialog;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.ui.XunleiStickerActivity;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.music.MusicPlayer;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.OkHttpClientManager;
import com.cyvolio.shortvideolib.api.music.clip.mp3.Mp3Helper;
import com.cyvolio.shortvideolib.hubble.data.RecordPageReport;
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
import com.cyvolio.shortvideolib.upload.XlpsEditData;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.view.dialog.VideoPublishProgressDialog;

import java.io.File;
import java.util.List;

import okhttp3.Request;

/**
 * Lifecycle hooks and the music hooks of the base class are overridden here, while draft, title,
 * filter and clip-view state such as mShotDraft, mFrom and mClipView come from the base class.
 */
public class VideoPublishRecord2Activity extends VideoPublishLocal3Activity {

    private static final String TAG = VideoPublishRecord2Activity.class.getSimpleName();

    /**
     * Longest location label shown unchanged; setLocationTv cuts anything longer.
     */
    private static final int LOCATION_LENGTH_LIMIT = 7;
    /**
     * Request code for XlpsLocationActivity, matched in onActivityResult so the result is routed
     * to handleChooseLocationResult.
     */
    private static final int REQUEST_CODE_LOCATION = 1024;

    /**
     * Intent key for the XlpsEditData extra, written by the Fragment launcher and read back in
     * initExtraEditData.
     */
    private static final String EXTRA_EDIT_DATA = "extra_edit_data";

    /**
     * Manual location inputs: initTestLocView prefills them from mGps, and the confirm button
     * turns them into a new mGps.
     */
    private Button mTestLocSure;
    private EditText mTestLocLng;
    private EditText mTestLocLat;
    private EditText mTestLocCode;
    private EditText mTestLocName;

    /**
     * Download progress dialog, created on first progress by showDownLoadDialog and reset to null
     * on dismissal so the next download builds a fresh one.
     */
    private VideoPublishProgressDialog mRenderDialog;

    private boolean mIsTest = false;

    private LinearLayout mTestLocLy;

    /**
     * Set while the background clip thread runs; startMusic returns early while it is true, so
     * playback starts only once the clip is written.
     */
    private boolean mIsClippingMusic = false;

    private LinearLayout mLocationLy;
    private ImageView mLocationIcon;
    private TextView mLocationTv;
    /**
     * Latest candidate list from the location service, passed to XlpsLocationActivity so the user
     * can pick from it.
     */
    private XlpsLocationInfo mLocationInfo;
    /**
     * Coordinates used for location lookups and uploads, set by a GPS fix, a chosen location or
     * the manual inputs.
     */
    private XlpsGps mGps;
    /**
     * Location the user picked or that was picked automatically; null means none yet, which makes
     * onResume request one and makes getUploadLocationInfo fall back to bare GPS.
     */
    private XlpsLocationInfo mLastSelectedLocation;
    /**
     * Tracks the request cycle: LOADING while a request runs, LOADED on a non-null result,
     * UNLOADED on failure.
     */
    private XlpsLocationState mLocationState = XlpsLocationState.UNLOADED;
    /**
     * Cleared after the first onResume, so the automatic location request runs at most once per
     * activity instance.
     */
    private boolean mIsFirstTimeEnterActivity = true;
    private XlpsEditData mEditData;
    private MusicPlayer mMusicPlayer;

    /**
     * Lets onProceessVideo align the music to the first nonzero frame time once, and it treats
     * later returns to frame 0 as loops.
     */
    private boolean mIsFirstTime = true;

    /**
     * Launches from a draft without a project Uri or content; initFromIntent picks those up from
     * the draft when key_from is "draft".
     */
    public static void startActivity(Context context, ShotDraft shotDraft, ShortVideo shortVideo, String from) {
        Intent intent = new Intent(context, VideoPublishRecord2Activity.class);
        intent.putExtra("short_video", shortVideo);
        intent.putExtra("key_from", from);
        intent.putExtra("video_draft", shotDraft);
        context.startActivity(intent);
    }

    /**
     * Launches for a result with a project Uri, topic and content but no draft or edit data.
     */
    public static void startActivityForResult(Activity activity, ShortVideo shortVideo, Uri projectUri, String topic, int requestCode, String content) {
        Intent intent = new Intent(activity, VideoPublishRecord2Activity.class);
        intent.putExtra("short_video", shortVideo);
        intent.putExtra("project", projectUri);
        intent.putExtra("content", content);
        intent.putExtra("topic", topic);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment launcher that also passes the moving type and XlpsEditData, so the result goes back
     * to the fragment.
     */
    public static void startActivityForResult(Fragment fragment, ShotDraft shotDraft, ShortVideo shortVideo, Uri projectUri, int requestCode, String content, String from, String movingType, XlpsEditData editData) {
        Intent intent = new Intent(fragment.getContext(), VideoPublishRecord2Activity.class);
        intent.putExtra("short_video", shortVideo);
        intent.putExtra("project", projectUri);
        intent.putExtra("key_from", from);
        intent.putExtra("content", content);
        intent.putExtra("video_draft", shotDraft);
        intent.putExtra("movingtype", movingType);
        intent.putExtra(EXTRA_EDIT_DATA, editData);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the closing screen slides out to the right with no enter
        // animation.
        overridePendingTransition(0, R.anim.xlps_slide_right);
        Log.i("wang.log.save", "finish ===============     ");
    }

    private void cancelPublish() {
    }

    /**
     * Starts playback of the draft's clip by rebuilding it from the full track, or plays the full
     * track when there is no clip info but a local path is set.
     */
    private void checkClip() {
        Log.i("wang.log.music", "checkClip: " + mShotDraft.mMusicClipInfo);
        if (mShotDraft != null && mShotDraft.mMusicClipInfo != null) {
            mLastClipMusicStartTime = mShotDraft.mMusicClipInfo.getClipStartTime();
            mClipPath = mShotDraft.mMusicClipInfo.getClipPath();
            // Flags are set before the thread starts, so startMusic calls made during clipping do
            // nothing and the stale clip is not played.
            mIsClippingMusic = true;
            mHadClipMusic = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Clips an 18 * 1000 window from the saved start, e.g. a start of 5000 gives
                    // an end of 23000, and writes it to mClipPath.
                    Mp3Helper.clip(mMusicInfo.localPath, mClipPath, (int) mLastClipMusicStartTime, (int) (mLastClipMusicStartTime + 18 * 1000));
                    mIsClippingMusic = false;
                    mHadClipMusic = true;
                    // Called from the worker thread only after both flags flip, so startMusic
                    // takes the mHadClipMusic branch and plays mClipPath.
                    startMusic();
                }
            }).start();
        } else if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.localPath)) {
            mHadClipMusic = false;
            startMusic();
        }
    }

    /**
     * Shows a centered toast and returns false when there is no connection; both location requests
     * return early on false.
     */
    private boolean checkInternet() {
        if (!NetworkUtils.hasInternet(this)) {
            ToastManager.showCenterToast(this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "无网络连接");
            return false;
        }
        return true;
    }

    /**
     * Exceptions from dismissing are caught and printed, so a dismissal after the window is gone
     * does not crash the screen.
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
     * Makes sure the track is on disk, then hands over to checkClip, either right away or once the
     * download succeeds.
     */
    private void downloadMusic(final MusicInfo musicInfo) {

        final String musicLocalMd5 = MusicConfigHelper.getFileMD5String(musicInfo.musicId);
        // A local MD5 that differs from the server MD5 means the file is missing or stale, so it
        // is fetched again as audio.mp3 in the track's directory.
        if (!musicLocalMd5.equals(musicInfo.md5)) {
            MusicNetManager.getInstance().downLoadMusic(musicInfo.url, MusicConfigHelper.getMusicDirByMusicId(musicInfo.musicId), "audio.mp3", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dimissDownloadDialog();
                    ToastManager.showCenterToast(VideoPublishRecord2Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                }

                @Override
                public void onProgress(long total, long current) {
                    Log.d(TAG, "onProgress total=" + total + ",current=" + current);
                    // Turns the byte counts into a percent, e.g. 512 of 2048 gives 25, for the
                    // progress dialog.
                    showDownLoadDialog((int) (current * 100 / total));
                }

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse=" + response);
                    dimissDownloadDialog();
                    // The callback returns the saved file path, which becomes localPath before
                    // checkClip reads it.
                    musicInfo.localPath = response;
                    checkClip();
                }
            });
        } else {
            // The file is already current, so any open dialog is closed and the known path is used
            // with no network call.
            dimissDownloadDialog();
            musicInfo.localPath = MusicConfigHelper.getMusicPathByMusicId(musicInfo.musicId);
            checkClip();
        }

    }

    /**
     * Resets the label to its prompt and stops the loading animation; setLocationTv also lands
     * here for empty text.
     */
    private void getLocationFail() {
        mLocationTv.setText(R.string.xlps_where_are_you);
        mLocationIcon.clearAnimation();
        mLocationIcon.setActivated(false);
    }

    private void goToLocationActivity() {
        // Deactivated before leaving so the icon is not left in the requesting state when the
        // picker returns.
        mLocationIcon.setActivated(false);
        XlpsLocationActivity.startActivityForResult(this, REQUEST_CODE_LOCATION, mLastSelectedLocation, mLocationInfo);
        overridePendingTransition(R.anim.xlps_slide_left, 0);
    }

    /**
     * A null intent or a missing location_info extra resets the label. Otherwise the pick becomes
     * mLastSelectedLocation and its GPS becomes mGps.
     */
    private void handleChooseLocationResult(Intent data) {
        if (data == null) {
            getLocationFail();
        } else {
            XlpsLocationInfo location = (XlpsLocationInfo) data.getSerializableExtra("location_info");
            if (location == null) {
                getLocationFail();
            } else {
                mLastSelectedLocation = location;
                mGps = location.getGps();
                if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_NOT_SHOW) {
                    // The empty string makes setLocationTv fall through to getLocationFail, so a
                    // hidden location shows the prompt text.
                    setLocationTv("");
                } else if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_CITY) {
                    setLocationTv(mLastSelectedLocation.getCityName());
                } else if (mLastSelectedLocation.getType() == XlpsLocationType.LOCATION_UNIVERSITY) {
                    // A university pick with an empty list leaves the label as it was, but the
                    // selection and GPS are still stored.
                    if (!isEmptyList(mLastSelectedLocation.getUniversities())) {
                        setLocationTv(location.getUniversities().get(0).getLocationName());
                    }
                }
                // The draft is auto-saved after each location change.
                tryAutoSaveDraftForMI7();
                Log.i("xlps_location", "select location:" + XlpsLocationInfo.toJsonString(location));
            }
        }
    }

    /**
     * Copies music, topic and clip info from the edit data; for draft launches initFromIntent
     * overwrites these afterwards.
     */
    private void initExtraEditData() {
        mEditData = (XlpsEditData) getIntent().getSerializableExtra(EXTRA_EDIT_DATA);
        if (mEditData != null) {
            mMusicInfo = mEditData.mMusicInfo;
            mTopic = mEditData.mTopic;
            mExtraMusicClipInfo = mEditData.mMusicClipInfo;
        }
    }

    /**
     * Requires setContentView to have run, which postInitUI provides. It also shows any location
     * restored from a draft.
     */
    private void initLocationView() {
        mLocationLy = (LinearLayout) findViewById(R.id.xlps_publish_location);
        mLocationIcon = (ImageView) findViewById(R.id.xlps_location_icon);
        mLocationTv = (TextView) findViewById(R.id.xlps_location_tv);
        mLocationLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the title is being edited, the picker opens only after the keyboard-hide
                // callback, so the title is confirmed first.
                if (mIsTitleEditing) {
                    sureTitleClick(new KeyBoardListener() {
                        @Override
                        public void onHide() {
                            goToLocationActivity();
                        }
                    });
                } else {
                    goToLocationActivity();
                }
            }
        });
        initViewWithLastLocation();
    }

    /**
     * Dereferences mGps right away, so it needs a fix to exist before it is called.
     */
    private void initTestLocView() {
        mTestLocLy = (LinearLayout) findViewById(R.id.xlps_test_loc_ly);
        mTestLocLng = (EditText) findViewById(R.id.xlps_test_loc_lng);
        mTestLocLat = (EditText) findViewById(R.id.xlps_test_loc_lat);
        mTestLocCode = (EditText) findViewById(R.id.xlps_test_loc_citycode);
        mTestLocName = (EditText) findViewById(R.id.xlps_test_loc_cityname);

        mTestLocCode.setText("" + mGps.getCityCode());
        mTestLocName.setText(mGps.getCityName());
        mTestLocLat.setText("" + mGps.getLatitude());
        mTestLocLng.setText("" + mGps.getLongitude());
        mTestLocSure = (Button) findViewById(R.id.xlps_test_loc_sure);
        mTestLocSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lngStr = mTestLocLng.getText().toString();
                String latStr = mTestLocLat.getText().toString();
                String codeStr = mTestLocCode.getText().toString();
                String name = mTestLocName.getText().toString();
                // Any empty field stops the update with a toast, and mGps is kept.
                if (TextUtils.isEmpty(lngStr) || TextUtils.isEmpty(latStr) || TextUtils.isEmpty(codeStr) || TextUtils.isEmpty(name)) {
                    ToastManager.showCenterToast(VideoPublishRecord2Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "输入不能为空");
                } else {
                    // Bad numbers throw NumberFormatException, which the catch turns into a toast
                    // with mGps unchanged; on success the lookup is re-run with the typed
                    // coordinates.
                    try {
                        double lng = Double.parseDouble(lngStr);
                        double lat = Double.parseDouble(latStr);
                        int code = Integer.parseInt(codeStr);
                        XlpsGps gps = new XlpsGps();
                        gps.setGps(lng, lat);
                        gps.setCityInfo(code, name);
                        mGps = gps;
                        requestLocationInfo();
                        mTestLocLy.setVisibility(View.GONE);
                    } catch (Exception e) {
                        ToastManager.showCenterToast(VideoPublishRecord2Activity.this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "输入数据有误");
                    }
                }
            }
        });
    }

    /**
     * Shows the label for a location restored from a draft and reuses its GPS. A university type
     * with no universities falls through to the next checks and shows nothing new.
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

    /**
     * A chosen location is uploaded as is. Without one but with a valid fix, a LOCATION_NOT_SHOW
     * wrapper carries just the GPS. Otherwise null is returned.
     */
    @Override
    protected XlpsLocationInfo getUploadLocationInfo() {
        XlpsLocationInfo info = mLastSelectedLocation;
        if (info == null && XlpsGps.isValidGps(mGps)) {
            info = new XlpsLocationInfo();
            info.setType(XlpsLocationType.LOCATION_NOT_SHOW);
            info.setGps(mGps);
        }
        return info;
    }

    @Override
    protected void initFromIntent(Intent intent) {
        super.initFromIntent(intent);
        // Edit data is read first, so a draft launch below overrides its music and clip info.
        initExtraEditData();
        mShotDraft = (ShotDraft) getIntent().getSerializableExtra("video_draft");
        // Default clip output path, replaced by the draft's own clip path when the draft has clip
        // info.
        mClipPath = MusicConfigHelper.getClipMusicPath();
        if (TextUtils.equals(mFrom, "draft") && mShotDraft != null) {  //草稿
            mMusicInfo = mShotDraft.mMusicInfo;
            mExtraMusicClipInfo = mShotDraft.mMusicClipInfo;
            mProjectUri = Uri.parse(mShotDraft.mJsonPath);
            mProjectContent = mShotDraft.mProjectContent;
            // An empty moving type from an old draft defaults to "n".
            mMovingType = TextUtils.isEmpty(mShotDraft.mMovingType) ? "n" : mShotDraft.mMovingType;
            mTitle = mShotDraft.mTitle;
            mDefaultTopic = mShotDraft.mTopic;
            if (mShotDraft.mMusicClipInfo != null) {
                mClipPath = mShotDraft.mMusicClipInfo.getClipPath();
                mLastClipMusicStartTime = mShotDraft.mMusicClipInfo.getClipStartTime();
            }
            mLastSelectedLocation = mShotDraft.mLocationInfo;
            // Runs after mMusicInfo is taken from the draft, so a missing track is downloaded or
            // dropped before the UI needs it.
            tryDownLoadMusicFromDraft();
        }

        // Covers music from the edit data or the draft. It stays skipped when
        // tryDownLoadMusicFromDraft cleared a missing local track.
        if (mMusicInfo != null) {
            refreshMusicInfo(mMusicInfo);
        }

        if (mShotDraft != null && mShotDraft.mMusicClipInfo != null) {
            Log.i("xlps.clip", "clipInfo: ------ " + mShotDraft.mMusicClipInfo.getClipPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Music picker result: a non-null track replaces the current one, and an empty result
        // resumes what was playing before.
        if (requestCode == REQUESST_CODE_CATEGORY) {  //选择音乐
            if (data != null) {
                MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("music_info");
                if (musicInfo != null) {
                    // The clip state is reset only when a different local file replaces one with a
                    // path, so re-picking the same track keeps its clip start.
                    if (mMusicInfo != null && !TextUtils.isEmpty(mMusicInfo.localPath) && !mMusicInfo.localPath.equals(musicInfo.localPath)) {
                        mHadClipMusic = false;
                        mLastClipMusicStartTime = 0;
                        Log.i("wang.log.music", "music: ::::::  changed ----- ");
                    }
                    this.mMusicInfo = musicInfo;
                    refreshMusicInfo(mMusicInfo);
                    playMusic();
                    reportSelectMusic(musicInfo);
                    mClipViewBtn.setVisibility(View.VISIBLE);
                    // For drafts the new track is written into the draft and the old clip info is
                    // cleared, so a saved draft does not pair the new track with the old clip.
                    if (TextUtils.equals(mFrom, "draft") && mShotDraft != null) {
                        mShotDraft.mChangeMusicInfo = musicInfo;
                        mShotDraft.mMusicInfo = mMusicInfo;
                        mShotDraft.mMusicClipInfo = null;
                        Log.i("wang.log.music", "music: ::::::  " + mMusicInfo.localPath);
                    }
                    tryAutoSaveDraftForMI7();
                }
            } else {
                if (mMusicInfo != null) {
                    playMusic();
                } else {
                    setVideoSilence(false);
                }
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) { //选择地点
            handleChooseLocationResult(data);
        }

    }

    /**
     * Back closes the topmost layer in this order: music clip view, filter panel, title keyboard,
     * MV mode. Only then does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (mClipView.isShowing()) {
            mClipView.stop();
            onClipMusicFinish();
            startMusic();
        } else if (mFilterLy.getVisibility() == View.VISIBLE) {
            sureSelectFilter(mSelectedFilterIndex, 1);
            onFilterViewHide();
        } else if (mIsTitleEditing) {
            //  关闭软键盘
            sureTitleClick(null);
        } else if (isMVMode()) {
            hideMV();
        } else {
            // Leaving first asks the fragment listener; a true return means it handled back.
            // mSaveVideoToDraft is cleared so onPause deletes the auto-saved draft.
            if (onFragmentBackListener == null || !onFragmentBackListener.onBack()) {
                mSaveVideoToDraft = false;
                if (TextUtils.equals(mFrom, "draft")) {  //草稿
                    // A non-local draft goes back to the sticker screen with the draft. A
                    // local-video draft asks through the dialog.
                    if (mShotDraft != null && !mShotDraft.mIsLocalVideo) {
                        XunleiStickerActivity.startSelf(this, mShotDraft);
                        finish();
                    } else {
                        showCancelPublishDialog();
                    }
                } else {
                    // Non-draft exits return the current music and clip info with RESULT_CANCELED
                    // so the caller can keep the selection.
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    extras.putSerializable("music_info", mMusicInfo);
                    extras.putSerializable("music_clip_info", getMusicClipInfo());
                    intent.putExtras(extras);
                    setResult(RESULT_CANCELED, intent);
                    cancelPublish();
                    finish();
                }
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and clip view are released only if they were created.
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
        }
        Log.i("wang.log.save", "onDestroy    ");
        if (mClipView != null) {
            mClipView.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("wang.log.save", "keyCode: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for another screen keeps an auto-saved draft; after back, with the flag cleared,
        // the auto-saved draft is deleted.
        if (mSaveVideoToDraft) {
            autoSaveDraft();
        } else {
            DraftUtil.deleteAutoSavedDraft();
        }

    }

    /**
     * A frame time of 0 after the first sync means the video looped, so the music restarts too,
     * unless the clip view is open. The first nonzero time seeks the music to it, e.g. 1.5 seeks
     * to 1500.
     */
    @Override
    protected void onProceessVideo(ProjectPlayer player, float currentFrameTime, float duration) {
        if (mMusicPlayer != null && currentFrameTime == 0 && !mIsFirstTime && !mClipView.isShowing()) {
            Log.d("", "onProceessVideo seek to 0");
            mMusicPlayer.seek(0);
        } else if (mMusicPlayer != null && currentFrameTime > 0 && mIsFirstTime) {
            mMusicPlayer.seek((int) (currentFrameTime * 1000));
            mIsFirstTime = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume, so only a back press leaves it false for the next pause.
        mSaveVideoToDraft = true;
        // The automatic request runs only on the first resume and only when no location came from
        // a draft.
        if (mIsFirstTimeEnterActivity && mLastSelectedLocation == null) {
            requestLocationInfo();
        }
        mIsFirstTimeEnterActivity = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("wang.log.save", "onStop ===============     ");
    }

    @Override
    protected void pauseMusic() {
        if (mMusicPlayer != null) {
            mMusicPlayer.pause();
        }
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        initLocationView();
    }

    /**
     * Null and empty lists count the same, which callers use to choose between university and city
     * labels.
     */
    private boolean isEmptyList(List<XlpsUniversity> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Plays the full track, not the clip, and only when a local path is known.
     */
    private void playMusic() {
        if (mMusicInfo != null && mMusicInfo.localPath != null) {
            playMusic(mMusicInfo.localPath);
        }
    }

    /**
     * The player is created lazily on first use. An empty path still creates it but plays nothing.
     */
    private void playMusic(String path) {
        if (mMusicPlayer == null) {
            mMusicPlayer = new MusicPlayer();
        }
        if (!TextUtils.isEmpty(path)) {
            // The video is muted before the track starts so the two sounds do not overlap.
            setVideoSilence(true);
            mMusicPlayer.playUrl(path, true);
        }
    }

    private void reportSelectMusic(MusicInfo musicInfo) {
        // A null track is reported as id "0" and name "none".
        String musicId = "0";
        String musicName = "none";
        if (musicInfo != null) {
            musicId = musicInfo.musicId + "";
            musicName = musicInfo.title;
        }
        new RecordPageReport().reportSelectMusicClick("2", musicId, musicName);
    }

    /**
     * Two-stage request: a GPS fix first, then a location-info lookup with it. Without a
     * connection neither stage runs and the label is left as it was.
     */
    private void requestLocationInfo() {
        if (checkInternet()) {
            updateRequestingView();
            mLocationState = XlpsLocationState.LOADING;
            XlpsLocationManager.getInstance().getLocationGps(new XlpsGpsResponseListener() {
                @Override
                public void onFail(XlpsGpsError code) {
                    Log.i("xlps_location", "request gps fail :code=" + code.getErrorCode() + " msg=" + code.getErrorMsg());
                    getLocationFail();
                    mLocationState = XlpsLocationState.UNLOADED;
                }

                @Override
                public void onSuccess(XlpsGps gps) {
                    // The fix is stored before the second stage because requestLocationInfoWithGps
                    // reads mGps.
                    mGps = gps;
                    requestLocationInfoWithGps();
                }
            }, XlpsLocationManager.From.EDIT_PAGE);
        }
    }

    /**
     * A failed lookup resets the label and state. A null result resets the label but leaves the
     * state at LOADING.
     */
    private void requestLocationInfoWithGps() {
        if (checkInternet()) {
            XlpsLocationListener listener = new XlpsLocationListener() {
                @Override
                public void onFail(XlpsLocationError error) {
                    Log.i("xlps_location", "fail request location: code=" + error.getErrorCode() + "  msg=" + error.getErrorMsg() + "  type=" + error.getType());
                    setLocationTv(null);
                    mLocationState = XlpsLocationState.UNLOADED;
                }

                @Override
                public void onSuccess(XlpsLocationInfo locationInfo) {
                    if (locationInfo == null) {
                        Log.i("xlps_location", "request locationinfo is null");
                        setLocationTv(null);
                    } else {
                        mLocationState = XlpsLocationState.LOADED;
                        mLocationInfo = locationInfo;
                        // A user pick is never overwritten. Only when none exists is a copy of the
                        // result auto-selected.
                        if (mLastSelectedLocation == null) {
                            mLastSelectedLocation = XlpsLocationInfo.clone(locationInfo);
                            if (!isEmptyList(mLastSelectedLocation.getUniversities())) {
                                XlpsUniversity university = mLastSelectedLocation.getUniversities().get(0);
                                // Only the first university is kept, e.g. three candidates become
                                // a one-element LOCATION_UNIVERSITY pick, and with none it becomes
                                // LOCATION_CITY.
                                mLastSelectedLocation.getUniversities().clear();
                                mLastSelectedLocation.getUniversities().add(university);
                                mLastSelectedLocation.setType(XlpsLocationType.LOCATION_UNIVERSITY);
                            } else {
                                mLastSelectedLocation.setType(XlpsLocationType.LOCATION_CITY);
                                mLastSelectedLocation.getUniversities().clear();
                            }
                            // The label is taken from the uncut result, matching the university or
                            // city just chosen.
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
                public void hasMoreLocation(boolean hasMore) {

                }
            };
            XlpsLocationManager.getInstance().getLocationInfo(mGps, listener);
        }
    }

    /**
     * Texts over the limit keep LOCATION_LENGTH_LIMIT - 1 characters plus "...", e.g. a
     * 10-character name becomes 6 characters and "..." for 9 in all. Exactly 7 characters are
     * shown whole.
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
     * Cancel deletes the draft and closes; confirm only closes with RESULT_CANCELED and the music
     * info, keeping the draft.
     */
    private void showCancelPublishDialog() {
        XunleiAlertDialog xunleiAlertDialog = new XunleiAlertDialog(this);
        xunleiAlertDialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mShotDraft != null) {
                    // A local-video draft is removed while its temp files are kept. Any other
                    // draft is deleted in full and the screen closes only in the delete callback.
                    if (mShotDraft.mIsLocalVideo) {
                        finish();
                        DraftUtil.deleteDraftNotDeleteTemp(mShotDraft);
                    } else {
                        DraftUtil.deleteDraft(mShotDraft, new DraftUtil.DeleteDraftCallback() {
                            @Override
                            public void onDelete(ShotDraft shotDraft) {
                                finish();
                            }
                        });
                    }
                }
            }
        });

        xunleiAlertDialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putSerializable("music_info", mMusicInfo);
                intent.putExtras(extras);
                setResult(RESULT_CANCELED, intent);
                cancelPublish();
                finish();
            }
        });

        xunleiAlertDialog.setTitle(R.string.xlps_tip);
        xunleiAlertDialog.setMessage(R.string.xlps_video_publish_record_hint);
        xunleiAlertDialog.setConfirmButtonText("确定");
        xunleiAlertDialog.show();
    }


    /**
     * Created on first call with a percent display and white progress color. Exceptions such as a
     * finished activity are caught and printed.
     */
    private void showDownLoadDialog(int percent) {
        try {
            if (mRenderDialog == null) {
                mRenderDialog = VideoPublishProgressDialog.show(this, getResources().getString(R.string.xlps_file_load_music), false, null);
                mRenderDialog.setShouldDrawPrecent(true);
                mRenderDialog.setProgressColor(Color.parseColor("#FFFFFF"));
            }
            // Progress only moves forward, so late or repeated callbacks with lower values do not
            // move the bar back.
            if (mRenderDialog.getProgress() < percent) {
                mRenderDialog.setProgress(percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showTestLocView() {
        mTestLocLy.setVisibility(View.VISIBLE);
    }

    @Override
    protected void resumeMusic() {
        // A stopped player resumes where it was; otherwise startMusic decides what to play.
        if (mMusicPlayer != null && mMusicPlayer.getHasStop()) {
            mMusicPlayer.resume();
        } else {
            startMusic();
        }
    }

    /**
     * Picks what to play: nothing while clipping or while the clip view is open, the clipped file
     * once clipping is done, or the full track if its file exists.
     */
    @Override
    protected void startMusic() {
        if (mIsClippingMusic) {
            return;
        }
        if (mClipView != null && mClipView.isShowing()) {
            return;
        }
        if (mHadClipMusic) {
            playMusic(mClipPath);
            Log.i("wang.log.music", "start music: had clip");
        } else {
            if (mMusicInfo != null && FileUtil.isFileExisted(mMusicInfo.localPath)) {
                playMusic(mMusicInfo.localPath);
                Log.i("wang.log.music", "start music:  " + mMusicInfo.localPath);
            }
        }
    }

    @Override
    protected void stopMusic() {
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
        }
    }

    /**
     * For draft music: no local path means download. A path whose file is gone means drop it for a
     * local track or download it again for an online one. A present file needs nothing.
     */
    private void tryDownLoadMusicFromDraft() {
        if (mMusicInfo != null) {
            if (TextUtils.isEmpty(mMusicInfo.localPath)) {
                downloadMusic(mMusicInfo);
            } else if (!new File(mMusicInfo.localPath).exists()) {
                if (mMusicInfo.isFromLocal()) {
                    // A track picked from the device cannot be fetched again, so the draft's music
                    // is cleared and refreshMusicInfo is skipped later.
                    mMusicInfo = null;
                } else {
                    downloadMusic(mMusicInfo);
                }
            }
        }
    }

    private void tryPlayDMFromDraft() {
        if (mMusicInfo != null) {
            // Falls back to the full track when no clip has been made or the clip file is missing,
            // and clears mHadClipMusic so startMusic will not use the missing file.
            if (!mHadClipMusic || TextUtils.isEmpty(mClipPath) || !new File(mClipPath).exists()) {  // 没进行裁剪

                mHadClipMusic = false;
                playMusic();
            }
        }
    }

    private void updateRequestingView() {
        // The active icon and spinner show a request in progress; setLocationTv and
        // getLocationFail clear both.
        mLocationIcon.setActivated(true);
        Animation progress = AnimationUtils.loadAnimation(this, R.anim.xlps_progress);
        progress.setInterpolator(new LinearInterpolator());
        mLocationIcon.startAnimation(progress);
        mLocationTv.setText(R.string.xlps_loading_location);
    }
}
