package com.cyvolio.shortvideolib.activity.xlmedia;

/**
 * Control surface shared by players. Implementers must match these method names as written,
 * including destory.
 */
public interface XlpsPlayer {
    /**
     * 开启播放器
     *
     * @param enableSound 表示开启声音
     */
    void start(boolean enableSound);

    /**
     * 暂停播放器
     */
    void pause();

    /**
     * 结束播放器
     */
    void stop();

    /**
     * 播放器销毁
     */
    void destory();

    /**
     * 恢复播放器
     */
    void resume();

    /**
     * 将资源定位到特定位置，和seek方法相同
     */
    void seekTo(int position, int seekType);
}
