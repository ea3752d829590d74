package com.cyvolio.shortvideo.video;

import java.io.Serializable;

/**
 * What an album page shows above its videos: the album's name, who made it and how many videos
 * it holds.
 */
public class AlbumInfo implements Serializable {

    private final String albumName;
    private final String creatorName;
    private final String creatorAvatarUrl;
    private final int videoCount;

    public AlbumInfo(String albumName, String creatorName, String creatorAvatarUrl, int videoCount) {
        this.albumName = albumName;
        this.creatorName = creatorName;
        this.creatorAvatarUrl = creatorAvatarUrl;
        this.videoCount = videoCount;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorAvatarUrl() {
        return creatorAvatarUrl;
    }

    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public String toString() {
        return albumName + " by " + creatorName + " (" + videoCount + ")";
    }
}
