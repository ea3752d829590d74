/*
 * Shows up to three star users' avatars in three fixed child image slots of this frame layout.
 * setList stores the list and walks slot indices 0 to 2. For each slot it looks up the view id,
 * gets the matching user through the capped count, and loads that user's avatar URL into the slot.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvolio.shortvideo.user.StarUser;

import java.util.List;

public class UserTopStarView extends FrameLayout {

    /**
     * Caps both the number of slots that get bound and the count that getStar treats as valid.
     */
    private static int maxCount = 3;

    private List<StarUser> stars;

    public UserTopStarView(Context context) {
        this(context, null);
    }

    public UserTopStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserTopStarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private StarUser getStar(int index) {
        int count = getCount();
        // Example: with a five-user list the count is 3, so index 3 or above gives null even
        // though the list holds more users.
        return (count == 0 || index >= count) ? null : stars.get(index);
    }

    private void bindStarView(int index, View v) {
        SimpleDraweeView view = null;
        if (v != null && v instanceof SimpleDraweeView) {
            view = (SimpleDraweeView) v;
        }
        if (view != null) {
            StarUser user = getStar(index);
            if (user != null) {
                // A slot with no matching user, or whose view is not a SimpleDraweeView, is left
                // as it was, so a shorter list keeps any older avatar in its unused slots.
                view.setImageURI(user.avatarUrl);
            }
        }
    }

    private int getViewId(int index) {
        int id = -1;
        switch (index) {
            case 0:
                id = R.id.user_star_top1;
                break;
            case 1:
                id = R.id.user_star_top2;
                break;
            case 2:
                id = R.id.user_star_top3;
                break;
            default:
                // Indices outside 0..2 give -1.
                break;
        }
        return id;
    }

    private int getCount() {
        int val = stars == null ? 0 : stars.size();
        return val > maxCount ? maxCount : val;
    }

    public void setList(List<StarUser> list) {
        // A null or empty list is ignored, leaving the earlier list and images in place.
        if (list != null && !list.isEmpty()) {
            stars = list;
            for (int i = 0; i < maxCount; i++) {
                bindStarView(i, findViewById(getViewId(i)));
            }
        }
    }
}
