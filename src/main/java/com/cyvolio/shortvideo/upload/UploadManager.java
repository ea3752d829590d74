package com.cyvolio.shortvideo.upload;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.VideoCommitRequest;
import com.cyvolio.shortvideo.api.video.VideoCommitResponse;
import com.cyvolio.shortvideo.api.video.VideoUploadRequest;
import com.cyvolio.shortvideo.api.video.VideoUploadResponse;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.provider.ProviderConstants;
import com.cyvolio.shortvideo.provider.UploadItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.UploadItemDao;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.service.FileUploadService;
import com.cyvolio.shortvideo.upload.event.UploadEvent;
import com.cyvolio.shortvideo.upload.event.UploadEventBus;
import com.cyvolio.shortvideo.upload.event.UploadSuccessEvent;
import com.cyvolio.shortvideo.upload.event.VideoUploadEvent;
import com.cyvolio.shortvideo.upload.event.VideoUploadStatusEvent;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.utils.Logger;
import com.michael.corelib.internet.core.NetWorkException;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the uploads of local videos: each becomes an {@link UploadMission} stored as an
 * {@link UploadItem}, and goes ready -> uploading (token from the server, file through
 * {@link QiniuUploader}) -> uploaded -> committed (published) or failed. Missions change state
 * on the main thread through the handler they post to. Pasted links are uploaded by the server;
 * their states are only passed on.
 */
public class UploadManager {

    private static final String TAG = "UploadManager";
    private static final String UPLOAD_METHOD = "sc";

    private static volatile UploadManager instance;

    private final Context context;
    private final Map<Long, UploadMission> missions = new HashMap<Long, UploadMission>();
    private long lastUploadTime;
    private final Uploader uploader;
    private final Handler handler;

    private UploadManager(Context context) {
        this.context = context.getApplicationContext();
        this.uploader = new QiniuUploader(this.context);
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                UploadMission mission;
                synchronized (missions) {
                    mission = missions.get((Long) msg.obj);
                }
                UploadMission.UploadState[] states = UploadMission.UploadState.values();
                if (mission != null && msg.what >= 0 && msg.what < states.length) {
                    mission.changeState(states[msg.what]);
                }
            }
        };
    }

    public static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    public UploadMission upload(VideoItem item, String title) {
        return upload(item, "", title, "", false);
    }

    public UploadMission upload(VideoItem item, String title, boolean showProgress) {
        return upload(item, "", title, "", showProgress);
    }

    public UploadMission upload(VideoItem item, String title, String topic) {
        return upload(item, "", title, topic, false);
    }

    public UploadMission uploadWithDescription(VideoItem item, String description, String title, String topic,
                                               boolean showProgress) {
        return upload(item, description, title, topic, showProgress);
    }

    /**
     * Stores a new upload of the video and starts it. description is kept as the file summary.
     */
    public UploadMission upload(VideoItem item, String description, String title, String topic,
                                boolean showProgress) {
        long uploadTime;
        synchronized (missions) {
            uploadTime = Math.max(System.currentTimeMillis(), lastUploadTime + 1);
            lastUploadTime = uploadTime;
        }
        UploadItem uploadItem = new UploadItem(null, item.getGcid(), null, item.getFileAbsolutePath(),
                description, title, topic, uploadTime, 0, UploadMission.UploadState.created.ordinal());
        new UploadItemDataUtils(UploadItem.class).insert(uploadItem);
        UploadMission mission = new UploadMission(item, uploadItem, handler, null, this);
        synchronized (missions) {
            missions.put(uploadTime, mission);
        }
        FileUploadService.addNotification(context, String.valueOf(uploadTime));
        mission.sendStateMessage(UploadMission.UploadState.ready);
        return mission;
    }

    public UploadMission getMission(long uploadTime) {
        synchronized (missions) {
            return missions.get(uploadTime);
        }
    }

    /** Starts following a pasted link's server-side upload. */
    public void attachTask(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        FileUploadService.addNotification(context, taskId);
        updateState(taskId, UploadMission.UploadState.created);
    }

    /** Passes on a state of a pasted link's server-side upload. */
    public void updateState(String taskId, UploadMission.UploadState state) {
        UploadEventBus.getInstance().post(new UploadEvent(taskId, state.ordinal(), UploadEvent.createExternalBundle()));
    }

    /** Asks the server where to upload, then sends the file. */
    void onMissionReady(final UploadMission mission) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                VideoItem video = mission.getVideoItem();
                mission.verifyGcid();
                String gcid = video.getGcid();
                File file = new File(video.getFileAbsolutePath());
                if (TextUtils.isEmpty(gcid) || !file.exists()) {
                    mission.sendStateMessage(UploadMission.UploadState.failed);
                    return;
                }
                mission.getUploadItem().setGcid(gcid);
                String token = requestToken(gcid, file, mission.getUploadItem().getTitle());
                if (token == null) {
                    mission.sendStateMessage(UploadMission.UploadState.failed);
                    return;
                }
                mission.setUploadToken(token);
                mission.getUploadItem().setToken(token);
                mission.sendStateMessage(UploadMission.UploadState.uploading);
                startTransfer(mission, gcid, token);
            }
        });
    }

    private String requestToken(String gcid, File file, String title) {
        VideoUploadRequest.RequestFileItem fileItem = new VideoUploadRequest.RequestFileItem();
        fileItem.gcid = gcid;
        fileItem.size = file.length();
        fileItem.path = file.getAbsolutePath();
        fileItem.createTime = file.lastModified();
        fileItem.title = title;
        List<VideoUploadRequest.RequestFileItem> files = new ArrayList<>();
        files.add(fileItem);
        VideoUploadRequest request = new VideoUploadRequest();
        request.uploadMethod = UPLOAD_METHOD;
        request.files = VideoUploadRequest.buildRequestFileItem(files);
        try {
            VideoUploadResponse response = InternetUtil.request(context, request);
            if (response != null && response.data != null && response.data.length > 0
                    && !TextUtils.isEmpty(response.data[0].token)) {
                return response.data[0].token;
            }
        } catch (NetWorkException e) {
            Logger.e(TAG, "token request failed: " + e.getMessage());
        }
        return null;
    }

    private void startTransfer(final UploadMission mission, String gcid, String token) {
        final long missionId = mission.getUploadItem().getUploadTime();
        Bundle extras = QiniuUploader.buildBundle(gcid, token, missionId);
        uploader.upload(mission.getVideoItem().getFileAbsolutePath(),
                new Uploader.ProgressListener() {
                    @Override
                    public void onProgress(String gcid, String filePath, Long id, int percent) {
                        mission.setProgress(percent);
                        EventBus.getDefault().post(new VideoUploadStatusEvent(percent));
                    }
                },
                new Uploader.CompleteListener() {
                    @Override
                    public void onComplete(String gcid, String filePath, Long id, int result) {
                        // The uploader answers 1 for a finished transfer, 2 for a failed one.
                        mission.sendStateMessage(result == 1 ? UploadMission.UploadState.uploaded
                                : UploadMission.UploadState.failed);
                    }
                },
                new Uploader.CancelChecker() {
                    @Override
                    public boolean isCancelled(String gcid, String filePath, Long id) {
                        return mission.isCancelled() || mission.isStopped();
                    }
                }, extras);
    }

    /** No compression step runs here; the original file is uploaded. */
    void onMissionCompressing(UploadMission mission) {
        mission.sendStateMessage(UploadMission.UploadState.uploading);
    }

    void onMissionCompressed(UploadMission mission) {
        Logger.d(TAG, "compressed " + mission.getUploadItem().getUploadTime());
    }

    /** Publishes the uploaded file. */
    void onMissionUploaded(final UploadMission mission) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                UploadItem item = mission.getUploadItem();
                File file = new File(item.getFileAbsolutePath());
                VideoCommitRequest.RequestFileItem fileItem = new VideoCommitRequest.RequestFileItem();
                fileItem.gcid = item.getGcid();
                fileItem.path = item.getFileAbsolutePath();
                fileItem.size = file.length();
                fileItem.createTime = file.lastModified();
                fileItem.title = item.getTitle();
                fileItem.uploadMethod = UPLOAD_METHOD;
                Long duration = mission.getVideoItem().getDuration();
                fileItem.length = duration == null ? 0L : duration / 1000L;
                List<VideoCommitRequest.RequestFileItem> files = new ArrayList<>();
                files.add(fileItem);
                VideoCommitRequest request = new VideoCommitRequest();
                request.uploadMethod = UPLOAD_METHOD;
                request.files = VideoCommitRequest.buildRequestFileItem(files);
                boolean ok = false;
                String error = null;
                try {
                    VideoCommitResponse response = InternetUtil.request(context, request);
                    if (response != null && response.data != null && response.data.length > 0) {
                        error = response.data[0].error;
                        ok = TextUtils.isEmpty(error);
                        if (ok && response.newPoint > 0) {
                            UserSession.getInstance().updateGold(response.point);
                        }
                    }
                } catch (NetWorkException e) {
                    error = e.getMessage();
                }
                if (!ok) {
                    EventBus.getDefault().post(new VideoUploadEvent(10003, error));
                }
                mission.sendStateMessage(ok ? UploadMission.UploadState.committed : UploadMission.UploadState.failed);
            }
        });
    }

    void onMissionCommitted() {
        UserSession.getInstance().incrementUploadCount();
        EventBus.getDefault().post(new VideoUploadEvent(0, null));
        EventBus.getDefault().post(new UploadSuccessEvent());
    }

    /** Saves the upload's state and progress. */
    void updateUploadItem(final UploadItem item) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(UploadItemDao.Properties.UploadState.columnName, item.getUploadState());
                values.put(UploadItemDao.Properties.UploadProgress.columnName, item.getUploadProgress());
                values.put(UploadItemDao.Properties.Gcid.columnName, item.getGcid());
                values.put(UploadItemDao.Properties.Token.columnName, item.getToken());
                context.getContentResolver().update(
                        ProviderConstants.getContentUri(ProviderConstants.UPLOAD_ITEM_PATH), values,
                        UploadItemDao.Properties.UploadTime.columnName + "=?",
                        new String[]{String.valueOf(item.getUploadTime())});
            }
        });
    }
}
