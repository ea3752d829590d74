package com.cyvolio.shortvideo.utils;

import com.cyvolio.shortvideo.video.AlbumInfo;

/**
 * Told when an album's details have loaded. A listener that shows none keeps the log line below.
 */
public interface AlbumInfoListener {

    default void onAlbumInfoLoaded(AlbumInfo info) {
        Logger.d("AlbumInfoListener", "album loaded " + info);
    }
}
