/*
 * Publishes a freshly recorded video through VideoPublish2Activity. A publish launches a
 * PublishRequest with source "shoot" and the two checkbox states. Back always asks for
 * confirmation, and confirming returns RESULT_CANCELED, deletes the recording on a background
 * thread and finishes.
 */
package com.cyvolio.shortvideo.activity;

import android.content.DialogInterface;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.launcher.request.PublishRequest;
import com.cyvolio.shortvideo.launcher.ActivityLauncher;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.utils.BackgroundTask;
import com.cyvolio.shortvideo.view.dialog.CommonDialog;

import java.io.File;

public class VideoPublishRecordActivity extends VideoPublish2Activity {

    /**
     * Cancel keeps the user on the screen; confirm sets RESULT_CANCELED, queues the file deletion
     * and finishes without waiting for it.
     */
    private void initViews() {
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
                loadDataAsync();
                finish();
            }
        })
        .create().show();
    }

    /**
     * Deletes the file at shortVideo.path off the main thread, so it may still exist for a moment
     * after finish.
     */
    private void loadDataAsync() {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(shortVideo.path);
                file.delete();
            }
        });
    }

    @Override
    protected void sendPublishRequest(VideoItem videoInfo, String info) {
        // Checkbox states become "1" or "0"; five empty strings fill the remaining request fields.
        int isOrigin = originCheckbox.isChecked() ? 1 : 0;
        int viewPermission = watchableCheckbox.isChecked() ? 1 : 0;
        ActivityLauncher.launch(this, new PublishRequest(
                UserManager.getInstance(this).getUserId(),
                videoInfo,
                info,
                "shoot",
                String.valueOf(isOrigin),
                String.valueOf(viewPermission), "", "", "", "" , ""));
    }

    /**
     * Back never closes the screen directly; it always goes through the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        initViews();
    }
    
}
