/*
 * Publishes a recorded clip through the VideoPublishLocal3Activity flow, carrying the recording
 * project's file URI. launch turns a single clip into a project in the app's external "project"
 * folder. startRecordPublish then starts the activity with the video, the project URI and the
 * topic. Publishing launches a PublishRequest with source "shoot", the workspace's beauty, filter
 * and music flags, the title and the topic. Back runs the inherited loadDataInBackground check
 * first, then lets the current fragment handle it, and otherwise shows a confirm dialog that
 * cancels and finishes.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.launcher.request.PublishRequest;
import com.cyvolio.shortvideo.launcher.ActivityLauncher;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;
import com.duanqu.qupai.minisdk.record.ClipManager;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;

import java.io.File;

public class VideoPublishRecord2Activity extends VideoPublishLocal3Activity {

    /**
     * resultCode is used as the request code; the extras are "short_video", "project" and "topic".
     */
    public static void startRecordPublish(Activity activity, ShortVideo shortVideo, Uri project, String topic, int resultCode) {
        Intent intent = new Intent(activity, VideoPublishRecord2Activity.class);
        intent.putExtra("short_video", shortVideo);
        intent.putExtra("project", project);
        intent.putExtra("topic", topic);

        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * For a clip recorded outside the editor: the clip becomes the one part of a project in the
     * app's project folder, which is handed on as in startRecordPublish.
     */
    public static void launch(Activity activity, ShortVideo shortVideo, String topic, int resultCode) {
        File dir = new File(activity.getExternalFilesDir(null), "project");
        Clip clip = new Clip();
        clip.setPath(shortVideo.path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(shortVideo.path);
            // The duration in milliseconds comes from the media metadata; a parse failure also
            // lands in the catch below.
            clip.setDurationMilli(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (RuntimeException e) {
            // an unreadable clip keeps no length
        }
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing held
        }
        ClipManager clips = new ClipManager();
        clips.setPath(dir.getPath());
        // The clip is registered as a stopped recording, then the project JSON is written under
        // dir, and only after that is its file URI passed on.
        clips.onRecordStop(clip);
        clips.createProjectJson();
        startRecordPublish(activity, shortVideo, Uri.fromFile(Project.getProjectFile(dir)), topic, resultCode);
    }

    /**
     * Cancel only closes the dialog; confirm returns RESULT_CANCELED, calls initEditor and
     * finishes.
     */
    private void finishOrLogin() {
        new CommonDialog.DialogBuilder(this)
        .setTitle(R.string.tip)
        .setMessage(R.string.video_publish_record_hint)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                setResult(RESULT_CANCELED);
                
                initEditor();
                
                finish();
            }
        })
        .create().show();
    }

    private void initEditor() {}

    @Override
    protected void postPublishEvent(VideoItem videoInfo, String info) {
        // Each flag is sent as "1" or "0", and the title and unwrapped topic fill the last two
        // fields.
        int isOrigin = miscConfig.isOrigin() ? 1 : 0;
        int viewPermission = miscConfig.isOnlyToFans() ? 1 : 0;
        ActivityLauncher.launch(this, new PublishRequest(
                UserManager.getInstance(this).getUserId(),
                videoInfo,
                info,
                "shoot",
                String.valueOf(isOrigin),
                String.valueOf(viewPermission),
                workspace.isBeautyEnabled() ? "1" : "0",
                workspace.isFilterEnabled() ? "1" : "0",
                workspace.isMusicEnabled() ? "1" : "0",
                title,
                unwrapTopic(topic)));
    }

    @Override
    public void onBackPressed() {
        // A true result from the inherited loadDataInBackground leads to setupViews. Otherwise the
        // current fragment may consume the back press, and the dialog appears only when none does.
        if (loadDataInBackground()) {
            setupViews();
        } else if (! (currentFragment != null && currentFragment.onBackPressed())) {
            finishOrLogin();
        }
    }

}
