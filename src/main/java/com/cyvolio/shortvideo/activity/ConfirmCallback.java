package com.cyvolio.shortvideo.activity;

import com.cyvolio.shortvideo.provider.dao.VideoItem;

/**
 * What happens once the user has agreed to upload the local video with the given text.
 */
interface ConfirmCallback {
    void onConfirm(VideoItem item, String topic);
}
