package com.cyvolio.shortvideo.video.player;

/**
 * A screen that plays a video full size and lets the share page of the player report the share
 * target picked.
 */
public interface PlayerCallback extends VideoShareView.ShareItemListener {

    void onShareItemSelected(VideoShareView shareView, int id);

    @Override
    default void onItemSelected(VideoShareView sharePage, int shareType) {
        onShareItemSelected(sharePage, shareType);
    }
}
