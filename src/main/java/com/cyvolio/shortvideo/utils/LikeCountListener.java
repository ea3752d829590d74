package com.cyvolio.shortvideo.utils;

/**
 * Told when the liked-topic list changes: its count, and a like given or taken back. A listener
 * that shows neither keeps the log lines below.
 */
public interface LikeCountListener {

    default void onCountChanged(int count) {
        Logger.d("LikeCountListener", "count " + count);
    }

    default void onLikeChanged(boolean isLike) {
        Logger.d("LikeCountListener", "liked " + isLike);
    }
}
