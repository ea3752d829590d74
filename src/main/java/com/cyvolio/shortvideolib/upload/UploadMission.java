/*
 * Tracks one video upload as a state machine over UploadState. transit does not change state
 * itself: it posts a Handler message whose what is the target state's ordinal and whose obj is the
 * upload time. onTransit runs the side effect for the target state, records that state, and calls
 * update, which persists the state and progress through VideoUploadManager and broadcasts them
 * through UploadMonitorAgent. Pause, cancel, failure and delete states raise the shared canceled
 * flag, and entering created clears it. The upload time acts as the mission's identifier in
 * messages, monitor content and notifications.
 */
package com.cyvolio.shortvideolib.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.XunleiUploadMission;
import com.cyvolio.shortvideolib.service.FileUploadService;
import com.cyvolio.shortvideolib.provider.dao.UploadItem;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.upload.monitor.UploadMonitorAgent;
import com.cyvolio.shortvideolib.upload.monitor.UploadMonitorContent;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.DeviceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class UploadMission {
    private static final String TAG = UploadMission.class.getSimpleName();

    private VideoItem mVideoItem;
    private UploadItem mUploadItem;
    private Handler mHandler;

    private String mThumbnailToken;
    /**
     * The thumbnail state is tracked apart from the main state and is only changed through
     * setThumbnailState.
     */
    private UploadState mThumbnailState = UploadState.created;

    private UploadState mState;
    private String mToken;
    private VideoUploadManager mVideoUploadManager;
    /**
     * Both flags are AtomicBooleans so they can be set and read from different threads without
     * extra locking.
     */
    private AtomicBoolean mDataAllowed;
    private AtomicBoolean mCanceled;
    private UploadMonitorAgent mAgent;
    private String mFrom;
    private String mCompressedPath;

    public XunleiUploadMission mOutMission;

    public String mMovingType;
    public String mMovingclass;
    public String mMovingId;
    public String mVideoId;
    public String mEffectId;
    public String mFilterType;
    public String mMultiscreentype;

    public UploadMission(VideoItem item, UploadItem uploadItem, Handler handler, String token, VideoUploadManager videoUploadManager) {
        this.mVideoItem = item;
        this.mUploadItem = uploadItem;
        this.mHandler = handler;
        mState = UploadState.created;
        mToken = token;
        this.mVideoUploadManager = videoUploadManager;
        mAgent = UploadMonitorAgent.getInstance();

        mDataAllowed = new AtomicBoolean(false);
        mCanceled = new AtomicBoolean(false);

        // This stays empty until setCompressedPath is called.
        mCompressedPath = "";
    }

    public String getCompressedPath() {
        return mCompressedPath;
    }

    public String getFrom() {
        return mFrom;
    }

    public UploadState getState() {
        return mState;
    }


    public UploadState getThumbnailState() {
        return mThumbnailState;
    }

    public String getThumbnailToken() {
        return mThumbnailToken;
    }

    public String getToken() {
        return mToken;
    }

    public UploadItem getUploadItem() {
        return mUploadItem;
    }

    public VideoItem getVideoItem() {
        return mVideoItem;
    }


    public boolean isCanceled() {
        return mCanceled.get();
    }

    public boolean isDataAllowed() {
        return mDataAllowed.get();
    }

    /**
     * Broadcasts the current state ordinal together with the progress already stored on the upload
     * item, keyed by the upload time as a string.
     */
    private void notifyState() {
        Bundle bundle = UploadMonitorContent.buildProgress(mUploadItem.getUploadProgress());
        UploadMonitorContent monitorContent = new UploadMonitorContent(
                String.valueOf(mUploadItem.getUploadTime()),
                mState.ordinal(),
                bundle);
        mAgent.handleMonitorContent(monitorContent);
    }

    /**
     * Cancelling is handled the same as pausing: it only raises the canceled flag.
     */
    public void onCancel() {
        onPaused();
    }

    private void onCommitted() {
        mVideoUploadManager.clearCache();
    }

    private void onCompress() {
        mVideoUploadManager.doCompress(this);
    }

    /**
     * Starts the upload notification for this mission, and clears the canceled flag so that a
     * re-created mission can run again.
     */
    private void onCreated() {
        Log.v("upload_debug", "启动FileUploadService " );
        FileUploadService.addNotification(XunleiShortVideoSdkImpl.getApplicationContext(), String.valueOf(mUploadItem.getUploadTime()));

        mCanceled.set(false);
    }

    private void onDeleted() {
        mCanceled.set(true);
    }

    private void onFailed() {
        mCanceled.set(true);
    }

    private void onFailedBlackList() {
        onFailed();
    }

    private void onForceDeleted() {
        mCanceled.set(true);
    }

    public void onPaused() {
        mCanceled.set(true);
    }

    private void onReady() {
        mVideoUploadManager.schedule(this);
    }

    /**
     * The side effect runs before mState changes, so each handler still sees the previous state.
     * onUploading relies on this to start the upload only when coming from compressing. invalid
     * has no case, so it only logs through the default branch, yet it is still assigned below.
     */
    public void onTransit(UploadState nextState) {
        switch (nextState) {
            case committed:
                onCommitted();
                break;
            case created:
                onCreated();
                break;
            case ready:
                onReady();
                break;
            case paused:
                onPaused();
                break;
            case canceled:
                onCancel();
                break;
            case uploaded:
                onUploaded();
                break;
            case compressing:
                onCompress();
                break;
            case uploading:
                onUploading();
                break;
            case failed:
                onFailed();
                break;
            case failedBlackList:
                onFailedBlackList();
                break;
            case deleted:
                onDeleted();
                break;
            case forceDeleted:
                onForceDeleted();
                break;
            default:
                DebugLog.d(TAG, "unsupported state from:" + mState.name() + " to:" + nextState.name());
                break;
        }
        mState = nextState;
        // Every transition, including an unsupported one, rewrites and broadcasts the state with
        // the unchanged stored progress.
        update(mUploadItem.getUploadProgress());

    }

    private void onUploaded() {
        mVideoUploadManager.commit(this);
    }

    /**
     * If the upload item has no gcid, one is computed from the video file and stored on the video
     * item. The actual upload starts only on the step from compressing; from any other state, only
     * the state changes.
     */
    public void onUploading() {
        if(TextUtils.isEmpty(mUploadItem.getGcid())) {
            String gcid = DeviceUtils.calcGcid(mVideoItem.getFileAbsolutePath());
            mVideoItem.setGcid(gcid);
        }

        if(mState == UploadState.compressing) {
            mVideoUploadManager.doUpload(this);
        }
    }

    public void setCompressedPath(String path) {
        mCompressedPath = path;
    }

    public void setDataAllowed(boolean allowed) {
        mDataAllowed.set(allowed);
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setThumbnailState(UploadState state) {
        mThumbnailState = state;
    }

    public void setThumbnailToken(String token) {
        mThumbnailToken = token;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * The receiving Handler gets the state only as an ordinal in msg.what, so it has to map it
     * back through UploadState.values(). The upload time in msg.obj tells it which mission the
     * message is for.
     */
    public void transit(UploadState nextState) {
        Message msg = mHandler.obtainMessage();
        msg.what = nextState.ordinal();

        msg.obj = mUploadItem.getUploadTime();

        mHandler.sendMessage(msg);
    }

    /**
     * The state is written into the upload item as an ordinal along with the progress, saved
     * through updateData, and only then broadcast.
     */
    public void update(int progress) {
        mUploadItem.setUploadState(mState.ordinal());
        mUploadItem.setUploadProgress(progress);
        mVideoUploadManager.updateData(mUploadItem);

        notifyState();
    }

    /**
     * Compression progress is broadcast with the current state but is never written to the upload
     * item, so the stored progress is left unchanged.
     */
    public void updateCompress(int progress) {
        Bundle bundle = UploadMonitorContent.buildProgress(progress);
        UploadMonitorContent monitorContent = new UploadMonitorContent(
                String.valueOf(mUploadItem.getUploadTime()),
                mState.ordinal(),
                bundle);
        mAgent.handleMonitorContent(monitorContent);
    }

    /**
     * Ordinals are stored in UploadItem and used as Handler message codes, so reordering or
     * inserting constants changes the meaning of saved and queued values.
     */
    public enum UploadState {
        invalid,//失效
        created,
        ready,
        compressing, //压缩
        uploading,
        paused,
        canceled,
        uploaded,
        committed,
        deleted,
        forceDeleted,
        failed,
        failedBlackList
    }
}
