/*
 * Downloads the media for an Opening on a background worker. start() packs the Opening into an
 * intent, and onHandleIntent, which IntentService runs off the main thread one intent at a time,
 * checks that downloading is allowed, creates the target directory and hands off to downloadVideo
 * or downloadImage. A video is first resolved to a play URL through VideoApi, then saved under
 * openVideoDir and named by its videoId. An image is fetched straight from imageUrl into
 * openImageDir as "img" plus the opening's id. On failure the partial file is deleted, and on
 * success OpeningManager records the result.
 */
package com.cyvolio.shortvideo.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.api.video.VideoApi;
import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.utils.FileUtils;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.operation.open.Opening;
import com.cyvolio.shortvideo.operation.open.OpeningManager;

import java.io.File;

public class FileDownloadService extends IntentService {

    public FileDownloadService() {
        super("FileDownloadService");
    }

    /**
     * Only the action string and the serialized Opening travel in the intent; onHandleIntent
     * ignores any other action.
     */
    public static void start(Context context, Opening opening) {
        Intent intent = new Intent(context, FileDownloadService.class);
        intent.setAction("action_open_file");
        intent.putExtra("opening", opening);
        context.startService(intent);
    }

    private void downloadImage(Opening opening, File imageFile) {
        boolean result;
        result = FileUtils.downloadFile(opening.imageUrl, imageFile.getAbsolutePath());
        // A failed download leaves no partial file behind, so the image name is recorded only once
        // the file is complete.
        if (!result) {
            FileUtils.deleteRecursively(new File(imageFile.getAbsolutePath()));
        } else {
            OpeningManager.getInstance(getApplicationContext()).updateImageName(opening, imageFile.getName());
        }
    }

    private void downloadVideo(Opening opening, String openVideoFile) {
        try {
            VideoApi videoApi = HttpClientManager.getInstance(getApplicationContext()).getDefaultRetrofit()
                    .create(VideoApi.class);
            // The call runs synchronously on the worker thread; any network or parse exception is
            // caught below, and the opening then stays unsaved.
            VideoResponse response = videoApi.queryVideo(opening.videoId, null, null, null, "1", "1.3").executeBody();
            // Only a response with code 0 and a non-empty playUrl leads to a download; anything
            // else is just logged.
            if (response != null && response.code == 0 && !TextUtils.isEmpty(response.playUrl)) {
                LogUtils.verbose("FileDownloadService", "download playUrl:" + response.playUrl);
                boolean result = FileUtils.downloadFile(response.playUrl, openVideoFile);
                if (!result) {
                    FileUtils.deleteRecursively(new File(openVideoFile));
                } else {
                    // Length and gcid come from the API response, so they are copied into the
                    // opening and saved only after the file has been fully written.
                    opening.length = response.length;
                    opening.gcid = response.gcid;
                    OpeningManager.getInstance(getApplicationContext()).save(opening);
                }
            } else {
                LogUtils.verbose("FileDownloadService", "open video or image url is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        // When downloads aren't allowed, the intent is dropped rather than kept for later.
        boolean isRunning = ConnectivityUtils.isDownloadAllowed(getApplicationContext());
        if (action.equals("action_open_file")) {
            if (!isRunning) {
                return;
            }
            Opening opening = (Opening) intent.getSerializableExtra("opening");
            if (opening == null) {
                LogUtils.verbose("FileDownloadService", "open video or image  must not be null");
                return;
            }
            // An opening that is neither video nor image is ignored, and if the directory can't be
            // created the download is skipped silently.
            if (opening.isOpenVideo()) {
                File videoDir = new File(AppConfig.openVideoDir);
                boolean result = FileUtils.ensureDirectory(videoDir);
                if (result) {
                    // For example, videoId 42 gives openVideoDir/42, so every download for the
                    // same video targets the same path.
                    File VideoFile = new File(videoDir, String.valueOf(opening.videoId));
                    downloadVideo(opening, VideoFile.getAbsolutePath());
                }
            } else if (opening.isOpenImage()) {
                File imageDir = new File(AppConfig.openImageDir);
                boolean result = FileUtils.ensureDirectory(imageDir);
                if (result) {
                    File imageFile = new File(imageDir, "img" + opening.id);
                    downloadImage(opening, imageFile);
                }
            }
        }
    }
}
