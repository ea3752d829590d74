package com.cyvolio.shortvideo.user.event;

/**
 * The result of liking a comment: result 0 on success.
 */
public class PraiseCommentEvent {
    public int result;
    public long commentId;
}
