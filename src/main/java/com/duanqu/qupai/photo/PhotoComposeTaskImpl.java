/*
 * Turns a list of photos into one video by building an ImageFadeScene render task and running it
 * through a RenderTaskManager. Progress and completion from the manager are passed back to the
 * caller's PhotoComposeCallback through a Handler. The constructor sets up the stage host and
 * cache directory and starts the license check. addInputPaths queues the task and records the
 * photo count and per-photo time, and start checks the license before it starts rendering. The
 * callback must be set before rendering begins, because the handler calls it without a null check.
 */
package com.duanqu.qupai.photo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.bean.PhotoModule;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.license.LicenseImpl;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.license.LicenseType;
import com.duanqu.qupai.render.RenderTaskManager;
import com.duanqu.qupai.scene.ImageFadeScene;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupai.track.PhotoComposeTrack;
import com.duanqu.qupainilui.R;
import com.duanqu.qupaisdk.tools.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoComposeTaskImpl implements PhotoComposeTask, RenderTaskManager.OnRenderTaskListener {
    /**
     * Values for Message.what that tell the handler which callback method to call.
     */
    private static final int QUPAI_PHOTO_COMPOSE_PROGRESS = 1001;
    private static final int QUPAI_PHOTO_COMPOSE_COMPLETE = 1002;
    private static final int QUPAI_PHOTO_COMPOSE_ERROR = 1003;
    private StageHost _StageHost;
    private RenderTaskManager _RenderTaskManager;
    private File baseUrl;
    LicenseImpl licenseImpl;
    VideoSessionClient videoSessionClient;
    PhotoComposeCallback photoComposeCallback;
    PhotoComposeTrack photoComposeTrack;
    private int photoListSize = 0;
    private double continuedTime = 0;
    /**
     * The no-argument constructor ties this handler to the Looper of the thread that creates this
     * object, so listener events reach PhotoComposeCallback on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The bundle keys read here must match those written in onRenderTaskProgress and
            // onRenderTaskCompletion.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case QUPAI_PHOTO_COMPOSE_PROGRESS:
                    photoComposeCallback.onProgress(bundle.getInt("progress"));
                    break;
                case QUPAI_PHOTO_COMPOSE_COMPLETE:
                    photoComposeCallback.onComplete(bundle.getLong("duration"));
                    break;
            }

        }
    };

    public PhotoComposeTaskImpl(Context context, VideoSessionClient videoSessionClient) {
        this.videoSessionClient = videoSessionClient;
        _RenderTaskManager = new RenderTaskManager(context.getApplicationContext());
        // Registering this object routes the manager's progress, completion and error events to
        // the onRenderTask methods below.
        _RenderTaskManager.setOnRenderTaskListener(this);
        _StageHost = new StageHost.Builder().addBitmapResolver(new BitmapLoader(context.getApplicationContext())).get();

        // Passed later as a file URI alongside the scene content in addInputPaths.
        baseUrl = StorageUtils.getCacheDirectory(context);

        // The license check starts here, so its result can be queried when start() calls
        // checkLicense.
        updateLicense(context.getApplicationContext());

        photoComposeTrack = new PhotoComposeTrack(context.getApplicationContext());

    }

    /**
     * The invalid, overdue, server-error and closed-network states each return their own error
     * code. Any other state goes on to the function check, which gives
     * ERROR_LICENSE_SERVICE_NEEDBUY when it fails.
     */
    private ReturnCode checkLicense() {
        LicenseType type = licenseImpl.isLicenseCompletion();
        if (LicenseType.normal != type) {
            if (type == LicenseType.normal) {
                return ReturnCode.ERROR_NORMAL;
            } else if (type == LicenseType.invalid) {
                return ReturnCode.ERROR_INVALID;
            } else if (type == LicenseType.overdue) {
                return ReturnCode.ERROR_OVERDUE;
            } else if (type == LicenseType.ServerError) {
                return ReturnCode.ERROR_SERVER;
            } else if (type == LicenseType.CloseNetWork) {
                return ReturnCode.ERROR_CLOSENETWORK;
            }
        }
        if (!licenseImpl.checkLicenseFunction(13)) {
            return ReturnCode.ERROR_LICENSE_SERVICE_NEEDBUY;
        }
        return ReturnCode.SUCCESS;
    }

    private void updateLicense(Context context) {
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        licenseImpl = LicenseImpl.getInstance(context.getApplicationContext());
        licenseImpl.checkLicense();
    }

    /**
     * Builds one render task and queues it, but nothing renders until start(). The list size and
     * continuedTime are kept because onRenderTaskCompletion computes the reported duration from
     * them.
     */
    @Override
    public void addInputPaths(List<PhotoModule> photoList, int w, int h, String outPath, double continuedTime, double transitionDuration) {
        this.photoListSize = photoList.size();
        this.continuedTime = continuedTime;
        RenderTask task = new RenderTask(_StageHost);

        task.setVideoPixelFormat("nv12");
        // Encoder, muxer and file format are applied only when the session provides export
        // options.
        final MovieExportOptions variant = videoSessionClient.getCreateInfo().getMovieExportOptions();
        if (variant != null) {
            task.configureVideo(variant.getVideoEncoderOptions());
            task.configureMuxer(variant.getMuxerOptions());
            task.setFileFormat(variant.getFileFormat());
        }
        task.setContent(new ImageFadeScene().load(w, h, photoList, continuedTime, transitionDuration), null, Uri.fromFile(baseUrl).toString());
        task.setOutputURL(outPath);

        _RenderTaskManager.addTask(task, 1, 100);

    }

    @Override
    public void setPhotoComposeCallback(PhotoComposeCallback callback) {
        this.photoComposeCallback = callback;
    }

    @Override
    public ReturnCode start() {
        ReturnCode state = checkLicense();
        if (state == ReturnCode.SUCCESS) {
            _RenderTaskManager.start();
            photoComposeTrack.track(R.id.qupai_event_photo_compose_start,null);
        }
        return state;
    }

    @Override
    public void stop() {
        _RenderTaskManager.stop();
    }

    @Override
    public void onRenderTaskCompletion(long duration) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("duration", photoListSize * continuedTime * 1000);
        photoComposeTrack.track(R.id.qupai_event_photo_compose_finish, params);
        final Message message = new Message();
        Bundle bundle = new Bundle();
        // The cast truncates, so 3 photos at 0.3333 give 999.9 and the callback receives 999.
        bundle.putLong("duration", (long) (photoListSize * continuedTime * 1000));
        message.setData(bundle);
        message.what = QUPAI_PHOTO_COMPOSE_COMPLETE;
        handler.sendMessage(message);
    }

    @Override
    public void onRenderTaskError(LicenseMessage message) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("error", message);
        msg.setData(bundle);
        msg.what = QUPAI_PHOTO_COMPOSE_ERROR;
        handler.sendMessage(msg);
    }

    @Override
    public void onRenderTaskProgress(int progress) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        msg.setData(bundle);
        msg.what = QUPAI_PHOTO_COMPOSE_PROGRESS;
        handler.sendMessage(msg);
    }
}
