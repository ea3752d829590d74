package com.cyvolio.shortvideo.activity;

import android.view.View;
import android.widget.Toast;

import com.cyvolio.shortvideo.R;
import com.cyvolio.shortvideo.provider.dao.VideoItem;

/**
 * "Publish": an external video is published in the background; a local one must still exist, must
 * not have been uploaded in the last day, and is uploaded once the user confirms the data it
 * takes. Either way a signed-out user is then asked to sign in, a signed-in one returns.
 */
class PublishClickListener implements View.OnClickListener {

    private final VideoPublishActivity activity;

    PublishClickListener(VideoPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();
        final String content = activity.editPublish.getText().toString().trim();
        if ("external".equals(activity.type)) {
            activity.startBackgroundUpload(content);
            activity.checkLoginAndFinish();
            return;
        }
        if (activity.path == null || !activity.fileExists(activity.path)) {
            Toast.makeText(activity, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity.videoItem == null) {
            activity.loadUploadState();
        }
        if (activity.videoItem == null) {
            Toast.makeText(activity, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity.isUploadedRecently()) {
            Toast.makeText(activity, R.string.upload_video_forbidden, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showUploadConfirmDialog(activity, activity.videoItem, content, new ConfirmCallback() {
            @Override
            public void onConfirm(VideoItem item, String topic) {
                activity.uploader.upload(item, topic);
                activity.publishLocalVideo(item, topic);
                activity.checkLoginAndFinish();
            }
        });
    }
}
