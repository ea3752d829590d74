/*
 * Callback contract notified when a comment panel has been dismissed.
 */
package com.cyvolio.shortvideo.fragment;

public interface CommentDismissListener {
    void onCommentDismissed();
}
