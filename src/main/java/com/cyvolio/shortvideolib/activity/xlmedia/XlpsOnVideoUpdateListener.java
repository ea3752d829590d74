/*
 * Hands over the player after its video is replaced, so callers can re-register their listeners.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

/**
 * Class Desc: 视频更新接口，当播放器被重新设置视频时，原有的监听会失效，所以需要用户重新操作
 */
public interface XlpsOnVideoUpdateListener {
    void onVideoUpdate(XlpsXlMediaPlayer player);
}
