/*
 * Tracks one video upload as a small state machine. A caller passes a target state to changeState,
 * which runs that state's side effect, stores the new state, then saves the item and posts a
 * progress event. The side effects reach the UploadManager through callbacks for ready,
 * compressing, compressed, uploaded and committed, and they set the stopped flag on pause, cancel,
 * deletion and failure. sendStateMessage does not change state: it posts a Message carrying the
 * target state's ordinal and the item's upload time to the Handler. That upload time is the
 * mission's key in events, messages and notifications.
 */
package com.cyvolio.shortvideo.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.service.FileUploadService;
import com.cyvolio.shortvideo.upload.event.UploadEvent;
import com.cyvolio.shortvideo.upload.event.UploadEventBus;
import com.cyvolio.shortvideo.utils.GcidUtil;
import com.cyvolio.shortvideo.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class UploadMission {

    /**
     * Ordinals of these constants are sent as Message.what, put into UploadEvent and stored
     * through setUploadState, so reordering or inserting constants changes the numbers receivers
     * and stored items see.
     */
    public static enum UploadState {
        invalid, created, ready, compressing, uploading, paused, canceled, uploaded, committed, deleted, forceDeleted, failed, failedBlackList
    }
    private static final String TAG = UploadMission.class.getSimpleName();
    private String uploadToken;
    private VideoItem videoItem;  // 原始的 VideoItem
    private Handler handler;
    private UploadManager listener;

    private String extraInfo;
    private UploadState state;
    private UploadItem uploadItem;  // 当前上传的 UploadItem
    private UploadEventBus uploadEventBus;
    /**
     * Atomic flags can be read and written from different threads without locking; stopped is set
     * by pause, cancel, deletion and failure and cleared only when the mission moves back to
     * created.
     */
    private AtomicBoolean cancelled;
    private AtomicBoolean stopped;

    public UploadMission(VideoItem item, UploadItem uPItem, Handler handler, String uploadToken, UploadManager listener) {
        videoItem = item;
        uploadItem = uPItem;
        this.handler = handler;
        state = UploadState.created;
        this.uploadToken = uploadToken;
        this.listener = listener;
        uploadEventBus = UploadEventBus.getInstance();
        cancelled = new AtomicBoolean(false);
        stopped = new AtomicBoolean(false);
        // Starts empty rather than null, so getExtraInfo returns null only if setExtraInfo is
        // given null.
        extraInfo = "";
    }

    /**
     * The event is keyed by the upload time as a string and carries the ordinal of the state held
     * at call time, which after changeState is the new state.
     */
    private void notifyProgress() {
        Bundle bundle = UploadEvent.createProgressBundle(uploadItem.getUploadProgress());
        UploadEvent event = new UploadEvent(
                String.valueOf(uploadItem.getUploadTime()),
                state.ordinal(), bundle);
        uploadEventBus.post(event);
    }

    /**
     * Runs on a move to created: calls FileUploadService.addNotification keyed by the upload time,
     * then clears stopped so isStopped reports false.
     */
    private void removeUploadService() {
        FileUploadService.addNotification(ShortVideoApplication.getInstance(),
                String.valueOf(uploadItem.getUploadTime()));
        stopped.set(false);
    }

    private void notifyReady() {
        listener.onMissionReady(this);
    }

    private void notifyCompressing() {
        listener.onMissionCompressing(this);
    }

    /**
     * Sets stopped and reports "failed"; the black-list failure goes through here too, so both
     * report the same result string.
     */
    private void markFailed() {
        stopped.set(true);
        UploadReporter.reportResult(this, "failed");
    }

    private void markFailedBlackList() {
        markFailed();
    }

    private void markForceDeleted() {
        stopped.set(true);
    }

    private void markDeleted() {
        stopped.set(true);
    }

    /**
     * The "ok" report is sent before onMissionCommitted, so it is made even if that callback
     * throws.
     */
    private void markCommitted() {
        UploadReporter.reportResult(this, "ok");
        listener.onMissionCommitted();
    }

    private void notifyUploaded() {
        listener.onMissionUploaded(this);
    }

    /**
     * The emptiness check reads the gcid on uploadItem while the computed value is written to
     * videoItem. onMissionCompressed fires only if state is still compressing; when reached from
     * changeState(uploading) the state field has not been updated yet, so a
     * compressing-to-uploading move triggers it.
     */
    public void verifyGcid() {
        if (TextUtils.isEmpty(uploadItem.getGcid())) {
            String gcid = GcidUtil.computeGcid(videoItem.getFileAbsolutePath());
            videoItem.setGcid(gcid);
        }
        if (state == UploadState.compressing) {
            listener.onMissionCompressed(this);
        }
    }

    /**
     * Writes the current state's ordinal and the given progress into the UploadItem, saves it
     * through the manager, then posts a progress event; changeState passes the item's own progress
     * so a bare state change is still saved and broadcast.
     */
    public void setProgress(int progress) {
        uploadItem.setUploadState(state.ordinal());
        uploadItem.setUploadProgress(progress);
        listener.updateUploadItem(uploadItem);
        notifyProgress();
    }

    /**
     * The target state travels as its ordinal and the upload time as obj; this mission's state
     * field is untouched until changeState is called.
     */
    public void sendStateMessage(UploadState newState) {
        Message msg = handler.obtainMessage();
        msg.what = newState.ordinal();
        msg.obj = uploadItem.getUploadTime();
        handler.sendMessage(msg);
    }

    public void setUploadToken(String token) {
        uploadToken = token;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled.set(cancelled);
    }

    public void pause() {
        stopped.set(true);
    }

    /**
     * The side effect runs before state is reassigned, so helpers such as verifyGcid still see the
     * previous state. Only invalid has no case; it falls to default, which logs the move and still
     * stores it.
     */
    public void changeState(UploadState newState) {
        switch (newState) {
        case created:
            removeUploadService();
            break;
        case ready:
            notifyReady();
            break;
        case compressing:
            notifyCompressing();
            break;

        case uploading:
            verifyGcid();
            break;
        case paused:
            pause();
            break;
        case canceled:
            cancel();
            break;
        case uploaded:
            notifyUploaded();
            break;
        case committed:
            markCommitted();
            break;
        case deleted:
            markDeleted();
            break;
        case forceDeleted:
            markForceDeleted();
            break;
        case failed:
            markFailed();
            break;
        case failedBlackList:
            markFailedBlackList();
            break;
        default:
            Logger.log(TAG, "unsupported state from:" +  state.name() +
                    " to:" + newState.name());
            break;
        }
        // Assigned after the side effect and before setProgress, so the saved item and posted
        // event carry the new state's ordinal.
        state = newState;
        setProgress(uploadItem.getUploadProgress());
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    public void cancel() {
        pause();
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }
    public UploadItem getUploadItem() {
        return uploadItem;
    }

    public String getUploadToken() {
        return uploadToken;
    }
    public UploadState getState() {
        return state;
    }
    public boolean isCancelled() {
        return cancelled.get();
    }
    public boolean isStopped() {
        return stopped.get();
    }
    public String getExtraInfo() {
        return extraInfo;
    }

}
