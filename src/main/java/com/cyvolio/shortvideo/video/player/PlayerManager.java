package com.cyvolio.shortvideo.video.player;

import android.net.Uri;

import com.cyvolio.android.shortvideo.ShortVideoTask;
import com.cyvolio.shortvideo.video.ShortVideoItemView;

/**
 * Keeps track of the one video that plays at a time, app-wide: the player view, the list row it
 * plays for, what it plays and from where. Whoever starts a video registers it here first, after
 * release() has stopped the one before.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private SimpleVideoView videoView;
    private ShortVideoItemView itemView;
    private Uri uri;
    private boolean wifiPre;
    private boolean autoPlay;
    private ShortVideoTask.STATUS taskStatus;
    private long position;

    private PlayerManager() {
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void setVideoView(SimpleVideoView videoView) {
        this.videoView = videoView;
    }

    public SimpleVideoView getPlayer() {
        return videoView;
    }

    public void setItemView(ShortVideoItemView itemView) {
        this.itemView = itemView;
    }

    public ShortVideoItemView getCurrentView() {
        return itemView;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Whether the video was fetched ahead over wifi before it was played.
     */
    public void setWifiPre(boolean wifiPre) {
        this.wifiPre = wifiPre;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The state of the download task that feeds the player; null when it plays straight from
     * the network.
     */
    public void setStatus(ShortVideoTask.STATUS status) {
        this.taskStatus = status;
    }

    public boolean hasTask() {
        return taskStatus != null;
    }

    public ShortVideoTask.STATUS getTaskStatus() {
        return taskStatus;
    }

    public void savePosition(long position) {
        this.position = position;
    }

    /**
     * Where the last released video stopped, or the position saved since.
     */
    public long getPosition() {
        return position;
    }

    /**
     * Stops the registered player, keeping its position for getPosition(), and forgets it.
     */
    public void release() {
        if (videoView != null) {
            if (videoView.hasPlayer() && !videoView.isReleased()) {
                position = videoView.getCurrentPosition();
            }
            videoView.release();
            videoView = null;
        }
    }

    /**
     * Stops whatever plays and forgets the row it played for.
     */
    public void stopAll() {
        release();
        itemView = null;
    }

    /**
     * Back to nothing registered, ready for a new video.
     */
    public void reset() {
        stopAll();
        uri = null;
        wifiPre = false;
        autoPlay = false;
        taskStatus = null;
        position = 0;
    }
}
