package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cn.sybedor.android.R;

/**
 * The follow button of a user page: "Follow" until the user is followed, then "Following" and
 * selected.
 */
public class FollowButton extends TextView {

    private boolean followed;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setFollowed(false);
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
        setSelected(followed);
        setText(followed ? R.string.follow_button_followed : R.string.follow_button_follow);
    }

    public boolean isFollowed() {
        return followed;
    }
}
