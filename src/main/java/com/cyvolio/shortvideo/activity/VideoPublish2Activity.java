/*
 * Prepares and starts the upload of a local video file. The Intent or saved state supplies a
 * ShortVideo whose videoUrl becomes videoPath. fetchTopics then loads the matching VideoItem, any
 * earlier UploadItem and the VideoWorkSpace, and posts a PublishDoneEvent whose main-thread
 * handler enables the publish button that initSubViews disabled. A publish click checks the file,
 * a recent upload and the network, then sends a PublishRequest, stores the checkbox choices in the
 * workspace and hands the item to UploadManager, asking first on a mobile network. Choosing a new
 * cover returns a VideoSliceConfig under request code 101, which reloads the thumbnail and is
 * written into the workspace.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.model.ImageLoader;
import com.cyvolio.shortvideolib.model.thumbnail.VideoResourceDecoder;
import com.cyvolio.shortvideolib.model.thumbnail.VideoThumbDecoder;
import com.cyvolio.shortvideo.provider.UploadItemDataUtils;
import com.cyvolio.shortvideo.provider.VideoItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.stat.ActivityLauncher;
import com.cyvolio.shortvideo.stat.event.HomeRequest;
import com.cyvolio.shortvideo.stat.event.PublishRequest;
import com.cyvolio.shortvideo.upload.MiscConfigManager;
import com.cyvolio.shortvideo.upload.UploadManager;
import com.cyvolio.shortvideo.upload.UploadMission;
import com.cyvolio.shortvideo.upload.VideoCategory;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.upload.VideoWorkSpace;
import com.cyvolio.shortvideo.upload.VideoWorkSpaceManager;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.FileSizeFormatter;
import com.cyvolio.shortvideo.utils.GcidUtil;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.TextCleaner;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.VideoFrameLayout;
import com.cyvolio.shortvideo.video.VideoSliceConfig;
import com.cyvolio.shortvideo.view.ThumbTransformation;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class VideoPublish2Activity extends VideoPublishBaseActivity {

    private static final String TAG = VideoPublish2Activity.class.getSimpleName();

    /**
     * Fetched in onCreate from UploadManager.getInstance and used by both upload paths in
     * onPublishClick.
     */
    private UploadManager uploader;
    private FrameLayout coverLayout;
    /**
     * Taken from ShortVideo.videoUrl in initWithIntent or initWithBundle. It stays null when no
     * ShortVideo was passed, and onCreate then finishes with a toast.
     */
    private String videoPath;
    /**
     * First record found for this video by gcid, else by path. It is null when neither lookup
     * finds one, which makes loadDataAsync return false.
     */
    private UploadItem uploadItem;
    /**
     * Null until loadVideoData finds a row for videoPath. While it is null, a publish click passes
     * the checks but starts no upload.
     */
    private VideoItem videoItem;
    /**
     * Per-video edit state fetched in loadVideoData. The publish click and the cover result write
     * the origin, fans-only and thumbnail choices into it.
     */
    private VideoWorkSpace workSpace;

    /**
     * Called with true only from the dialog's confirm button. Cancel never calls it, so no upload
     * starts on that path.
     */
    public interface UploadConfirmListener {
        void onConfirm(boolean success);
    }

    /**
     * Shows the mobile-data warning with the video's formatted file size in the message. Both
     * buttons also report the choice through onPublishAction as "upload" or "cancel".
     */
    private void showDataConsumptionDialog(final Activity context, final VideoItem videoItem,
                                           final String title,
                                           final UploadConfirmListener uploadConfirmListener) {
        final String fileSizeFormatted = FileSizeFormatter.format(context, videoItem.getFileSize());
        final String alertMessag = String.format(context.getResources()
                .getString(R.string.video_data_consumption_dialog_message), fileSizeFormatted);

        new CommonDialog.DialogBuilder(context)
                .setTitle(R.string.video_data_consumption_dialog_title)
                .setMessage(alertMessag)
                .setPositiveButton(R.string.video_data_consumption_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // The null check lets a caller show the dialog without wiring an upload to
                        // it.
                        if (uploadConfirmListener != null)
                            uploadConfirmListener.onConfirm(true);

                        onPublishAction(VideoPublish2Activity.this.videoItem, title, "upload");
                    }
                })
                .setNegativeButton(R.string.video_data_consumption_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        onPublishAction(VideoPublish2Activity.this.videoItem, title, "cancel");
                    }
                })
                .create().show();
    }

    private void onPublishAction(VideoItem videoItem, String title, String action) {
    }

    private void onVideoItemReady(VideoItem videoItem) {
    }

    /**
     * Decodes one frame of the video with Glide into the preview image. index and total pick the
     * frame through VideoThumbDecoder, and ThumbTransformation is applied before display.
     */
    private void loadThumbnail(String videoPath, int index, int total) {
        ImageView imageView = videoShowView.getThumbView();

        ImageLoader.ThumbSize thumbSize = new ImageLoader.ThumbSize(index, total);
        ImageLoader.ThumbOptions options = new ImageLoader.ThumbOptions(thumbSize,
                Glide.get((Context) this).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);
        // Keys the Glide cache by path and frame, so picking another frame does not reuse the old
        // bitmap. For "/v.mp4" with index 3 of 10, the key is "/v.mp4index3total10".
        String cacheKey = videoPath + "index" + index + "total" + total;
        Glide.with(this)
                .load(videoPath)
                .asBitmap()
                .videoDecoder(new VideoResourceDecoder(new VideoThumbDecoder(options.size.index, options.size.total, 0, 0), options.pool, options.format))
                .signature(new StringSignature(cacheKey))
                .transform(new BitmapTransformation[]{new ThumbTransformation(this)})
                .placeholder(R.drawable.default_video_bg)
                .into(imageView);
    }

    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    private void insertText(VideoItem videoItem, String text) {
    }

    @Override
    protected void onPublishClick(View view) {
        // Handles the topic, publish and cover-edit clicks. Each failed check ends its case with
        // break, so no later step of the publish case runs.
        switch (view.getId()) {
            case R.id.topic:
                // Opens tag search with request code 100, passing the video's gcid and package
                // name.
                VideoTagSearchActivity.start(this, 100, videoItem.getGcid(), videoItem.getPackageName());
                break;
            case R.id.publish:
                // The title is read from the input box and passed through TextCleaner.clean before
                // it goes into the request and the upload.
                final String title = TextCleaner.clean(inputEditText.getText().toString());

                //文件存在判断
                if (!fileExists(videoPath)) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                    break;
                }

                //同步存在判断
                if (loadDataAsync()) {
                    // Reached when loadDataAsync finds an upload of this video that is under 24
                    // hours old and did not fail, so publishing is refused within that window.
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.upload_video_forbidden, Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                    break;
                }

                //联网检测
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.no_network_tip, Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                    break;
                }

                // Null when loadVideoData found no row or has not run yet. The click then does
                // nothing further.
                if (videoItem != null) {
                    // The PublishRequest is sent before the network type is checked, so it goes
                    // out even if the mobile-data dialog is later cancelled.
                    sendPublishRequest(videoItem, title);

                    //缓存修改过的状态
                    workSpace.setOrigin(originCheckbox.isChecked() ? 1 : 0);
                    // Together with the origin flag above, the checkbox state is cached as 1 or 0
                    // in the workspace before any upload begins.
                    workSpace.setOnlyToFans(watchableCheckbox.isChecked() ? 1 : 0);

                    //网络状态判断，是否支持上传
                    if (NetworkUtils.isMobileNetwork(getApplicationContext())) {
                        // On a mobile network the upload waits for the user's confirmation in the
                        // data-consumption dialog.
                        showDataConsumptionDialog(this, videoItem, title, new UploadConfirmListener() {
                            @Override
                            public void onConfirm(boolean success) {
                                // The listener is only called with true, so this guard ties the
                                // upload to an explicit confirmation.
                                if (!success) return;

                                // The mobile path calls the three-argument upload with true. The
                                // non-mobile branch below uses the two-argument form.
                                uploader.upload(videoItem, title, true);
                                ToastUtils.show(getApplicationContext(), R.string.uploading_video);

                                // Runs only after upload has been called, so the screen closes or
                                // asks for login after the upload request.
                                checkFansThreshold();
                            }
                        });

                    } else {
                        uploader.upload(videoItem, title);
                        ToastUtils.show(getApplicationContext(), R.string.uploading_video);

                        checkFansThreshold();
                    }
                }
                break;
            case R.id.edit_cover:
                // Request code 101 is the one onActivityResult handles, returning the chosen
                // VideoSliceConfig. initViews runs right after the launch, not after the result.
                VideoThumbEditActivity.start(this, shortVideo, 101);
                initViews();
                break;
        }
    }

    /**
     * Users who are not logged in are sent to login and this screen stays open. Logged-in users
     * get RESULT_OK and the activity finishes.
     */
    private void checkFansThreshold() {
        UserManager userManager = UserManager.getInstance(this);
        if (!userManager.isLoggedIn()) {
            DensityUtil.startLogin(this);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * True only when an upload record exists, is less than 24 hours old (1000*60*60*24 =
     * 86,400,000 ms) and its state is not the failed ordinal. A record from two hours ago in any
     * other state blocks publishing. The same record after 25 hours, or one marked failed, does
     * not.
     */
    private boolean loadDataAsync() {
        return uploadItem != null
                && (System.currentTimeMillis() - uploadItem.getUploadTime()) < 1000*60*60*24
                && uploadItem.getUploadState() != UploadMission.UploadState.failed.ordinal();
    }

    /**
     * The source field is "shoot" when the item's package name equals the cn_sybedor_android
     * category name, and "next" otherwise. The check uses the field videoItem, but the request
     * carries the parameter.
     */
    protected void sendPublishRequest(VideoItem videoItem, String title) {

        // The checkbox states are sent as the strings "1" or "0".
        int isOrigin = (originCheckbox.isChecked() ? 1 : 0);
        int onlyToFans = (watchableCheckbox.isChecked() ? 1 : 0);

        if(this.videoItem != null
                && !TextUtils.isEmpty(this.videoItem.getPackageName())
                && this.videoItem.getPackageName().equals(VideoCategory.cn_sybedor_android.getName())) {
            ActivityLauncher.launch(this, new PublishRequest(
                    UserManager.getInstance(this).getUserId(), videoItem, title, "shoot", String.valueOf(isOrigin),
                    String.valueOf(onlyToFans), "", "", "", "",""));

        } else {
            ActivityLauncher.launch(this, new PublishRequest(
                    UserManager.getInstance(this).getUserId(), videoItem, title, "next", String.valueOf(isOrigin),
                    String.valueOf(onlyToFans), "", "", "", "",""));
        }
    }

    /**
     * Runs from fetchTopics. If nothing matches videoPath it returns early, leaving videoItem null
     * and posting no PublishDoneEvent, so the publish button stays disabled.
     */
    private void loadVideoData() {

        VideoItemDataUtils videoItemDataUtils = new VideoItemDataUtils(VideoItem.class);
        UploadItemDataUtils uploadItemDataUtils = new UploadItemDataUtils(UploadItem.class);

        List<VideoItem> videoItemList = videoItemDataUtils.loadByPath(videoPath);

        if (videoItemList.isEmpty()) {
            Logger.log(TAG, "something wrong happened, leave it be!");
            return;
        }

        // When several rows share the path, the first one returned is used.
        videoItem = videoItemList.get(0);

        // A missing gcid is computed from the file and set on the item, so the upload lookup below
        // can use it.
        if (TextUtils.isEmpty(videoItem.getGcid()))
            videoItem.setGcid(GcidUtil.computeGcid(videoItem.getFileAbsolutePath()));

        List<UploadItem> uploadItemList = null;
        // If the gcid is still empty, the gcid lookup is skipped and only the path lookup runs.
        if (!TextUtils.isEmpty(videoItem.getGcid()))
            uploadItemList = uploadItemDataUtils.loadByGcid(videoItem.getGcid());

        // Falls back to matching by path when the gcid lookup gave nothing. uploadItem stays null
        // if this also finds nothing.
        if (uploadItemList == null || uploadItemList.isEmpty()) {
            uploadItemList = uploadItemDataUtils.loadByPath(videoPath);

            if (uploadItemList != null && !uploadItemList.isEmpty())
                uploadItem = uploadItemList.get(0);

        } else {
            uploadItem = uploadItemList.get(0);
        }

        // The workspace is keyed by path with the local video type. onPublishClick and
        // onActivityResult write to it, so both depend on this having run.
        workSpace = VideoWorkSpaceManager.getInstance(this).getWorkSpace(videoPath, VideoWorkSpaceManager.VideoType.local);

        onVideoItemReady(videoItem);

        // Signals that the data is ready. The main-thread handler then enables publishing.
        EventBus.getDefault().post(new PublishDoneEvent());
    }

    private void initViews() {
        ActivityLauncher.launch(this, new HomeRequest());
    }

    /**
     * Prefills the title, shows the cover button and disables publishing until the video data has
     * loaded. The playback callback then toggles the cover overlay.
     */
    @Override
    protected void initSubViews() {

        String topic = getTopicFromPath(videoPath);
        // The topic taken from the file name is only appended when DimenUtil.charCount gives 5 or
        // more.
        if (DimenUtil.charCount(topic) >= 5) {
            inputEditText.append(topic);
        }

        coverLayout = (FrameLayout) findViewById(R.id.edit_cover);
        if (coverLayout != null) {
            coverLayout.setVisibility(View.VISIBLE);

            // The layout's id is R.id.edit_cover, so sending the click through onPublishClick
            // opens the cover editor.
            coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    onPublishClick(view);
                }
            });
        }
        // Re-enabled by onEventMainThread once loadVideoData posts PublishDoneEvent.
        publishButton.setEnabled(false);

        // Playback events toggle the cover overlay. It is shown on end and pause, and
        // hidden on start, restart and resume. On end, playback is also stopped.
        videoContainer.setPlayPageCallback(new VideoFrameLayout.PlayPageCallbackAdapter() {

            @Override
            public void onEnded() {
                super.onEnded();
                coverLayout.setVisibility(View.VISIBLE);
                videoContainer.stopPlaying();
            }

            @Override
            public void onStarted() {
                super.onStarted();
                coverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onRestarted() {
                super.onRestarted();
                coverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPaused() {
                super.onPaused();
                coverLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResumed() {
                super.onResumed();
                coverLayout.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Returns an empty string when the file is missing. Otherwise it returns
     * DimenUtil.titleFromFileName of the file name.
     */
    private String getTopicFromPath(String path) {
        File file = new File(path);
        if (file.exists()) {
            return DimenUtil.titleFromFileName(file.getName());
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the cover editor's result (code 101) is handled, and only on RESULT_OK with data.
        if (requestCode == 101
                && resultCode == RESULT_OK
                && data != null) {

            VideoSliceConfig videoSliceConfig = (VideoSliceConfig) data.getSerializableExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG);
            // The preview switches to the chosen frame of the path the editor returned.
            loadThumbnail(videoSliceConfig.getPath(), videoSliceConfig.getIndex(), videoSliceConfig.getTotal());

            // Records the chosen frame's index, total and time in the workspace, and marks the
            // thumbnail as changed.
            workSpace.setThumbIndex(videoSliceConfig.getIndex());
            workSpace.setThumbTotal(videoSliceConfig.getTotal());
            workSpace.setThumbTime(((long) videoSliceConfig.getTime()));
            workSpace.setThumbChanged(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check relies on videoPath, which only initWithIntent and initWithBundle assign in
        // this class. An empty or missing path shows a toast and finishes.
        if (TextUtils.isEmpty(videoPath) || !fileExists(videoPath)) {
            Toast toast = Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
            finish();
        }

        // finish() does not return, so uploader is still fetched when the check fails.
        uploader = UploadManager.getInstance(this);
    }

    /**
     * Handles the PublishDoneEvent posted by loadVideoData. It runs on the main thread, so the
     * button can be changed directly.
     */
    public void onEventMainThread(final PublishDoneEvent pushEvent) {
        publishButton.setEnabled(true);
    }

    @Override
    protected void onTagClick(View view, String title) {
        insertText(videoItem, title);
    }

    @Override
    protected VideoMiscConfig getMiscConfig() {
        // The config is looked up per videoPath.
        MiscConfigManager configManager = MiscConfigManager.getInstance(this);
        return configManager.getConfig(videoPath);
    }

    @Override
    protected void fetchTopics() {
        // Loads the video, upload and workspace data through loadVideoData.
        loadVideoData();
    }

    /**
     * Carries no data. Posting it alone marks loadVideoData as done.
     */
    public static class PublishDoneEvent {
        public PublishDoneEvent() {

        }
    }

    @Override
    protected void initWithIntent(Intent intent) {
        // Reads the "short_video" extra. Without it, videoPath stays null and onCreate finishes.
        shortVideo = (ShortVideo) intent.getSerializableExtra("short_video");
        if (shortVideo != null) {
            videoPath = shortVideo.videoUrl;
        }
    }

    @Override
    protected void initWithBundle(Bundle savedInstanceState) {
        // Restores the ShortVideo that saveExtraState stored under the same key.
        shortVideo = (ShortVideo) savedInstanceState.getSerializable("short_video");
        if (shortVideo != null) {
            videoPath = shortVideo.videoUrl;
        }
    }

    @Override
    protected void saveExtraState(Bundle outState) {
        // Saved only when present, so initWithBundle may get null and leave videoPath unset.
        if (shortVideo != null) {
            outState.putSerializable("short_video", shortVideo);
        }
    }
}
