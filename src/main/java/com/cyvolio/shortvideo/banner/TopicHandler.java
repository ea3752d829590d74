/*
 * Delivers the results of background loads to a VideoHeaderView on the thread whose looper this
 * handler is bound to. Message what 1 carries a topic list and what 2 carries a marquee message
 * list; each is cast from msg.obj and passed to the matching success method. The header is held
 * weakly, and messages are dropped once it has been collected or its activity is finishing.
 */
package com.cyvolio.shortvideo.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.shortvideo.api.message.MarqueeMessageResponse;
import com.cyvolio.shortvideo.api.video.VideoTagSearchResponse;

import java.lang.ref.WeakReference;
import java.util.List;

class TopicHandler extends Handler {

    WeakReference<VideoHeaderView> mHeaderViewRef;

    TopicHandler(VideoHeaderView headerView) {
        mHeaderViewRef = new WeakReference<>(headerView);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoHeaderView headerView = mHeaderViewRef.get();
        // The cast assumes mContext is the Activity that was passed to onCreate.
        if (headerView != null && !((Activity) headerView.mContext).isFinishing()) {
            switch (msg.what) {
                case 1: // 话题列表加载完成
                    headerView.loadTopicListSucceed((List<VideoTagSearchResponse.VideoTagDTO>) msg.obj);
                    break;
                case 2: // 话题消息加载完成
                    headerView.loadMessageListSucceed((List<MarqueeMessageResponse.MarqueeMessage>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
