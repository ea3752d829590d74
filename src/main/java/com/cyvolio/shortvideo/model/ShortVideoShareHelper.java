package com.cyvolio.shortvideo.model;

import android.app.Activity;

/**
 * Shares from a user's video list; the same work as {@link CommentController}.
 */
public class ShortVideoShareHelper extends CommentController {

    public ShortVideoShareHelper(Activity activity) {
        super(activity);
    }
}
