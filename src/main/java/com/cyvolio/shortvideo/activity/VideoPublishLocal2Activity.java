/*
 * Publishes a video file stored on the device. The ShortVideo comes from the intent or saved state
 * under "short_video", and its videoUrl is the file path. loadData copies the misc config for that
 * path, then finds the VideoItem, its UploadItem and the local workspace, and posts a
 * DataLoadedEvent that enables the publish button. Fragment and activity results update the
 * workspace thumbnail and replace the misc config. A publish tap checks the file and the network
 * and launches a PublishRequest. The upload then starts at once, or on mobile data after a
 * confirmation dialog, and the activity returns RESULT_OK or sends the user to login.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.launcher.request.PublishRequest;
import com.cyvolio.shortvideo.launcher.ActivityLauncher;
import com.cyvolio.shortvideo.fragment.VideoEditMiscFragment;
import com.cyvolio.shortvideo.fragment.VideoEditThumbFragment;
import com.cyvolio.shortvideo.fragment.VideoEditTitleFragment;
import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.provider.UploadItemDataUtils;
import com.cyvolio.shortvideo.provider.VideoItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.upload.VideoCategory;
import com.cyvolio.shortvideo.upload.VideoMiscConfig;
import com.cyvolio.shortvideo.upload.VideoWorkSpaceManager;
import com.cyvolio.shortvideo.upload.MiscConfigManager;
import com.cyvolio.shortvideo.upload.UploadManager;
import com.cyvolio.shortvideo.upload.VideoWorkSpace;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.GcidUtil;
import com.cyvolio.shortvideo.utils.NetworkUtils;
import com.cyvolio.shortvideo.utils.FileSizeFormatter;
import com.cyvolio.shortvideo.utils.TextCleaner;
import com.cyvolio.shortvideo.utils.ToastUtils;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.VideoSliceConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class VideoPublishLocal2Activity extends VideoPublishBase2Activity {

    private static final String logTag = VideoPublishLocal2Activity.class.getSimpleName();

    /**
     * First upload record matched by gcid, otherwise by path; stays null when neither lookup finds
     * one.
     */
    private UploadItem uploadItem;

    /**
     * First media record for videoPath; while it is null a publish tap does nothing.
     */
    private VideoItem videoItem;

    /**
     * Local workspace for videoPath; holds the thumbnail choice and the origin and fans-only flags
     * written at publish time.
     */
    private VideoWorkSpace workSpace;

    /**
     * Taken from ShortVideo.videoUrl; stays unset when no ShortVideo was supplied.
     */
    private String videoPath;

    private UploadManager uploader;

    /**
     * Posted once loading has found a video item; onEventMainThread reacts by enabling the publish
     * button.
     */
    public static class DataLoadedEvent {
    }

    /**
     * True when anything, a file or a directory, exists at the path.
     */
    private boolean fileExists(String videoPath) {
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * A logged-out user is sent to login and the activity stays; otherwise it returns RESULT_OK
     * and closes.
     */
    private void setupViews() {
        if (!UserManager.getInstance(this).isLoggedIn()) {
            DensityUtil.startLogin(this);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Runs on whatever thread calls loadData. When the path lookup is empty it returns early,
     * leaving videoItem and workSpace unset and posting no event, so the publish button stays
     * disabled.
     */
    private void loadDataInBackground() {
        VideoItemDataUtils videoUtils = new VideoItemDataUtils(VideoItem.class);
        UploadItemDataUtils uploadUtils = new UploadItemDataUtils(UploadItem.class);
        List<VideoItem> items = null;
        List<UploadItem> uploads = null;
        items = videoUtils.loadByPath(videoPath);
        if (items.isEmpty()) {
            Logger.log(logTag, "something wrong happened, leave it be!");
            return;
        }
        videoItem = items.get(0);

        // A missing gcid is computed from the file and kept on the item, so the gcid lookup below
        // can use it.
        if (TextUtils.isEmpty(videoItem.getGcid())) {
            videoItem.setGcid(GcidUtil.computeGcid(videoItem.getFileAbsolutePath()));
        }

        if (!TextUtils.isEmpty(videoItem.getGcid())) {
            uploads = uploadUtils.loadByGcid(videoItem.getGcid());
        }
        // Lookup order: by gcid first, then by path when the gcid is empty or matches no upload.
        if (uploads != null && !uploads.isEmpty()) {
            uploadItem = uploads.get(0);
        } else {
            uploads = uploadUtils.loadByPath(videoPath);
            if (uploads != null && !uploads.isEmpty()) {
                uploadItem = uploads.get(0);
            }
        }

        // The workspace is keyed by the file path as a local video.
        workSpace = VideoWorkSpaceManager.getInstance(this).getWorkSpace(videoPath,
                VideoWorkSpaceManager.VideoType.local);

        onItemReady(videoItem);

        // Posted last, after videoItem and workSpace are set, so a publish tap after the button is
        // enabled finds both.
        EventBus.getDefault().post(new DataLoadedEvent());
    }

    private void onItemReady(VideoItem item) {}

    /**
     * THUMB_CHANGE_REQUEST_CODE returns a thumbnail choice and PERMISSION_REQUEST_CODE returns
     * misc settings, both with result code 2. Null data ends handling.
     */
    @Override
    public void handleFragmentResult(int fragmentRequestCode, int resultCode, Intent data) {
        super.handleFragmentResult(fragmentRequestCode, resultCode, data);

        if (fragmentRequestCode == THUMB_CHANGE_REQUEST_CODE
                && resultCode == 2) {
            if (data == null) {
                return;
            }

            VideoSliceConfig config = (VideoSliceConfig) data
                    .getSerializableExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG);

            // Copies the chosen frame's index, total and time into the workspace and marks the
            // thumbnail changed; the time is cast to long.
            workSpace.setThumbIndex(config.getIndex());
            workSpace.setThumbTotal(config.getTotal());
            workSpace.setThumbTime((long) config.getTime());
            workSpace.setThumbChanged(true);
        }

        if (fragmentRequestCode == PERMISSION_REQUEST_CODE
                && resultCode == 2) {
            if (data == null) {
                return;
            }

            // Replaces miscConfig with the fragment's returned config, which the next publish tap
            // reads.
            miscConfig = (VideoMiscConfig) data
                    .getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
        }
    }

    @Override
    protected void readVideoFromIntent(Intent intent) {
        // videoPath follows the ShortVideo's videoUrl; without a ShortVideo it is left unset.
        shortVideo = (ShortVideo) intent.getSerializableExtra("short_video");
        if (shortVideo != null) {
            videoPath = shortVideo.videoUrl;
        }
    }

    @Override
    protected void restoreVideo(Bundle savedInstanceState) {
        shortVideo = (ShortVideo) savedInstanceState.getSerializable("short_video");
        if (shortVideo != null) {
            videoPath = shortVideo.videoUrl;
        }
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.publish:
                // Null parts become "" so the join never contains "null"; topic "#cats" and title
                // "fun" give "#catsfun" before cleaning.
                if (topic == null) {
                    topic = "";
                }
                if (title == null) {
                    title = "";
                }

                final String info = TextCleaner.clean(topic + title);
                // Checks run in order: missing file, then no network, then a missing video item,
                // which does nothing at all.
                if (!fileExists(videoPath)) {
                    Toast.makeText(getApplicationContext(), R.string.file_not_exist,
                            Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.no_network_tip,
                            Toast.LENGTH_SHORT).show();
                } else if (videoItem != null) {
                    // The PublishRequest is launched first, then the misc flags are written to the
                    // workspace as 1 or 0 before any upload starts.
                    openNextStep(videoItem, info);

                    workSpace.setOrigin(miscConfig.isOrigin() ? 1 : 0);
                    workSpace.setOnlyToFans(miscConfig.isOnlyToFans() ? 1 : 0);

                    // On mobile data the upload waits for the dialog; only a confirm uploads with
                    // the cleaned info and a true flag, and a cancel leaves the activity open.
                    if (NetworkUtils.isMobileNetwork(getApplicationContext())) {
                        confirmDataUsage(
                                this,
                                videoItem,
                                title,
                                topic,
                                new DataUsageCallback() {
                                    @Override
                                    public void onDecision(boolean decision) {
                                        if (decision) {
                                            uploader.uploadWithDescription(videoItem,
                                                    info,
                                                    title, topic, true);
                                            ToastUtils.show(getApplicationContext(),
                                                    R.string.uploading_video);

                                            setupViews();
                                        }
                                    }
                                });

                    } else {
                        // Other networks upload straight away with title and topic, without the
                        // cleaned info.
                        uploader.upload(videoItem,title, topic);

                        ToastUtils.show(getApplicationContext(),
                                R.string.uploading_video);

                        setupViews();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called with true on confirm; the cancel button does not call it.
     */
    public interface DataUsageCallback {

        void onDecision(boolean decison);
    }

    /**
     * Puts the formatted file size into the dialog message. Confirm calls the callback and then
     * onItemUpdated with "upload"; cancel only calls onItemUpdated with "cancel". Both use the
     * activity's videoItem field, not the parameter.
     */
    private void confirmDataUsage(Activity activity, VideoItem videoItem, final String title,
            final String topic, final DataUsageCallback callback) {
        long size = videoItem.getFileSize();
        String sizeText = FileSizeFormatter.format(activity, size);

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(activity)
                .setTitle(R.string.video_data_consumption_dialog_title)
                .setMessage(String.format(activity.getResources().getString(R.string.video_data_consumption_dialog_message), sizeText))
                .setPositiveButton(R.string.video_data_consumption_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onDecision(true);
                                }
                                onItemUpdated(VideoPublishLocal2Activity.this.videoItem, topic + title, "upload");
                            }
                        }).setNegativeButton(R.string.video_data_consumption_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onItemUpdated(VideoPublishLocal2Activity.this.videoItem, topic + title, "cancel");
                            }
                        });

        builder.create().show();
    }

    private void onItemUpdated(VideoItem videoItem, String desc, String umengAction) {}

    /**
     * The source is "shoot" when the item's package name matches VideoCategory.cn_sybedor_android,
     * and "next" otherwise. Flags are sent as "1" or "0".
     */
    protected void openNextStep(VideoItem videoInfo, String info) {
        int isOrigin = miscConfig.isOrigin() ? 1 : 0;
        int viewPermission = miscConfig.isOnlyToFans() ? 1 : 0;
        // Tests the activity's videoItem field rather than videoInfo; when called from
        // onViewClicked they are the same object.
        if (videoItem != null
                && !TextUtils.isEmpty(videoItem.getPackageName())
                && videoItem.getPackageName().equals(
                        VideoCategory.cn_sybedor_android.getName())) {
            // Both branches send the flags as "1" or "0" followed by five empty strings.
            ActivityLauncher.launch(this, new PublishRequest(
                    UserManager.getInstance(this).getUserId(),
                    videoInfo,
                    info,
                    "shoot",
                    String.valueOf(isOrigin),
                    String.valueOf(viewPermission), "", "", "", "", ""));
        } else {
            ActivityLauncher.launch(this, new PublishRequest(UserManager.getInstance(this).getUserId(), videoInfo, info,
                    "next", String.valueOf(isOrigin), String.valueOf(viewPermission), "", "", "", "", ""));
        }
    }

    /**
     * Codes: TITLE_REQUEST_TITLE edits the topic, TITLE_EDIT_REQUEST_CODE the title,
     * THUMB_CHANGE_REQUEST_CODE the thumbnail and PERMISSION_REQUEST_CODE misc settings. Unknown
     * codes return null.
     */
    @Override
    protected Fragment createFragment(int fragmentRequestCode) {
        Fragment fragment = null;
        switch (fragmentRequestCode) {
            case TITLE_REQUEST_TITLE:
                fragment = VideoEditTitleFragment.newTopicInstance(unwrapTopic(topic), "","",
                        fragmentRequestCode);
                break;
            case TITLE_EDIT_REQUEST_CODE:
                fragment = VideoEditTitleFragment.newPublishInstance(title, "","", fragmentRequestCode);
                break;
            case THUMB_CHANGE_REQUEST_CODE:
                fragment = VideoEditThumbFragment.newInstance(shortVideo,
                        fragmentRequestCode, workSpace != null ? workSpace.getThumbIndex() : 0);
                break;
            case PERMISSION_REQUEST_CODE:
                // The fragment receives a copy, so miscConfig itself changes only when a result
                // comes back.
                VideoMiscConfig copyConfig = VideoMiscConfig.copy(miscConfig);
                fragment = VideoEditMiscFragment.newInstance(shortVideo, copyConfig,
                        fragmentRequestCode);
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    protected void saveState(Bundle outState) {
        // Only the ShortVideo is saved; restoreVideo reads it back under the same key.
        if (shortVideo != null) {
            outState.putSerializable("short_video", shortVideo);
        }
    }

    @Override
    protected void initPlayer() {
        // getFileType gives the file's base name, or "" for a missing file; it is appended to the
        // title view only when DimenUtil.getTextLength reports 5 or more.
        String title = getFileType(videoPath);
        if (DimenUtil.getTextLength(title) >= 5) {
            titleView.append(title);
        }

        File videoFile = new File(videoPath);
        // Plays the local file in a loop with the loading indicator on.
        videoView.setContentUri(Uri.fromFile(videoFile));
        videoView.setLoopedPlay(true);
        videoView.setLoadingEnable(true);
    }

    @Override
    protected void loadData() {
        miscConfig = MiscConfigManager.getInstance(this).getConfigByPath(videoPath);
        // miscConfig holds the result of VideoMiscConfig.copy, not the object the manager
        // returned.
        miscConfig = VideoMiscConfig.copy(miscConfig);

        loadDataInBackground();
    }

    @Override
    protected void onActivityResult(int fragmentRequestCode, int resultCode, Intent data) {
        super.onActivityResult(fragmentRequestCode, resultCode, data);

        // Same updates as handleFragmentResult, for activity results that return RESULT_OK instead
        // of result code 2.
        if (fragmentRequestCode == THUMB_CHANGE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            VideoSliceConfig config = (VideoSliceConfig) data
                    .getSerializableExtra(VideoSliceConfig.VIDEO_SLICE_CONFIG);

            workSpace.setThumbIndex(config.getIndex());
            workSpace.setThumbTotal(config.getTotal());
            workSpace.setThumbTime((long) config.getTime());
            workSpace.setThumbChanged(true);
        }

        if (fragmentRequestCode == PERMISSION_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            miscConfig = (VideoMiscConfig) data
                    .getSerializableExtra(VideoMiscConfig.VIDEO_MISC_CONFIG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held back until the DataLoadedEvent: a tap before then finds no video item and does nothing.
        publishButton.setEnabled(false);

        // An empty path or a missing file shows a toast and finishes; the uploader is still
        // fetched afterwards.
        if (TextUtils.isEmpty(videoPath) || !fileExists(videoPath)) {
            Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();

            finish();
        }
        
        uploader = UploadManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pauses playback after the base teardown; onPause and onResume pause and resume it in the
        // same way.
        videoView.pause();
    }

    /**
     * Delivered on the main thread by EventBus for each DataLoadedEvent.
     */
    public void onEventMainThread(DataLoadedEvent event) {
        publishButton.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        videoView.resume();
    }

    /**
     * resultCode is used as the request code for startActivityForResult; the topic goes under
     * "topic".
     */
    public static void start(Activity activity, ShortVideo shortVideo, String topic,
            int resultCode) {
        Intent intent = new Intent(activity, VideoPublishLocal2Activity.class);
        intent.putExtra("short_video", shortVideo);
        intent.putExtra("topic", topic);

        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Returns DimenUtil's base name for an existing file and "" otherwise.
     */
    private String getFileType(String videoPath) {
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            return DimenUtil.getBaseName(videoFile.getName());
        } else {
            return "";
        }
    }
}
