package com.cyvolio.shortvideo.video.player;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.model.ShareResources;

/**
 * A screen that plays a video full size and lets the share page of the player report the share
 * target picked, as the id of its share item (R.id.share_wechat, share_moments, share_qq,
 * share_qzone; other targets pass their platform name id).
 */
public interface PlayerCallback extends VideoShareView.ShareItemListener {

    int[] SHARE_ITEM_IDS = {R.id.share_wechat, R.id.share_moments, R.id.share_qq, R.id.share_qzone};

    void onShareItemSelected(VideoShareView shareView, int id);

    @Override
    default void onItemSelected(VideoShareView sharePage, int shareType) {
        int id = shareType;
        for (int i = 0; i < ShareResources.SHARE_TEXTS.length && i < SHARE_ITEM_IDS.length; i++) {
            if (ShareResources.SHARE_TEXTS[i] == shareType) {
                id = SHARE_ITEM_IDS[i];
            }
        }
        onShareItemSelected(sharePage, id);
    }
}
