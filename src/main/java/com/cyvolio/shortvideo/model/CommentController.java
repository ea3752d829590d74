package com.cyvolio.shortvideo.model;

import android.app.Activity;
import android.content.Intent;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.share.ShareInfo;
import com.cyvolio.shortvideo.video.ShortVideo;

/**
 * Shares from the comment and full-screen players through {@link ShareHelper}. Channels are the
 * platform index 0 wechat, 1 moments, 2 QQ, 3 Qzone, 4 Weibo.
 */
public class CommentController {

    /** The reasons a video can be reported for (a string-array) and the reason codes of its rows. */
    public static final int reportTitles = R.array.array_report_reason;
    public static final int[] reportValues = {1, 2, 3, 4, 5};

    private final ShareHelper shareHelper;

    public CommentController(Activity activity) {
        this.shareHelper = new ShareHelper(activity);
    }

    public void init() {
        shareHelper.initShareSdks();
    }

    /** Hands the share SDKs' results back to them. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareHelper.onTencentActivityResult(requestCode, resultCode, data);
        shareHelper.onWeiboActivityResult(requestCode, resultCode, data);
    }

    public void share(ShortVideo video, int channel, boolean fullscreen, String pageSource, String tag) {
        if (channel < 0 || channel >= ShareHelper.platformNameIds.length) {
            return;
        }
        shareHelper.shareVideo(video, ShareHelper.platformNameIds[channel], fullscreen, pageSource, tag, "");
    }

    public void share(ShareContent content, int channel) {
        ShareInfo info = new ShareInfo();
        info.setShareUrl(content.getUrl());
        info.setTitle(content.getTitle());
        info.setImageUrl(content.getImageUrl());
        shareHelper.shareWebpageToPlatform(info, channel);
    }
}
