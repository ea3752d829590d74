package com.cyvolio.shortvideo.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.CheckBox;

import com.cyvolio.shortvideo.model.MobileDataConfig;
import com.cyvolio.shortvideo.video.ShortVideoItemView;
import com.cyvolio.shortvideo.video.player.PlayerManager;

/**
 * "Go on" in the mobile-data dialog: keeps the box's choice to play on mobile data without asking
 * and plays the video from the screen's position.
 */
class GoldDialogListener implements DialogInterface.OnClickListener {

    private final VideoCommentActivity activity;
    private final CheckBox checkbox;
    private final ShortVideoItemView itemView;
    private final Uri uri;
    private final String title;

    GoldDialogListener(VideoCommentActivity activity, CheckBox checkbox, ShortVideoItemView itemView,
            Uri uri, String title) {
        this.activity = activity;
        this.checkbox = checkbox;
        this.itemView = itemView;
        this.uri = uri;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MobileDataConfig.setEnabled(checkbox.isChecked());
        PlayerManager.getInstance().savePosition(activity.position);
        activity.videoFrame.playVideo(itemView, uri, activity.position, title, -1, true);
    }
}
