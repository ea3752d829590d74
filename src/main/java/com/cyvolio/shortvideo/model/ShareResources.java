package com.cyvolio.shortvideo.model;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.cyvolio.shortvideo.common.utils.AppContext;
import com.cyvolio.shortvideo.share.ShareHelper;

/**
 * The share platforms' names and icons (see {@link ShareHelper}), and the platform the user
 * shared to last, whose icon the players show on their share button.
 */
public class ShareResources {

    public static final int[] SHARE_TEXTS = ShareHelper.platformNameIds;
    public static final int[] SHARE_ICONS = ShareHelper.platformIconIds;
    public static final int[] shareTexts = SHARE_TEXTS;
    public static final int[] shareIcons = SHARE_ICONS;

    private static final String PREFS = "share_resources";
    private static final String KEY_TYPE = "last_share_type";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The platform index shared to last (0 wechat before any share). */
    public static int getShareType() {
        int type = prefs().getInt(KEY_TYPE, 0);
        return type >= 0 && type < SHARE_ICONS.length ? type : 0;
    }

    public static void setShareType(int type) {
        prefs().edit().putInt(KEY_TYPE, type).apply();
    }

    /** Shows the last platform's icon on a share button. */
    public static void setShareIcon(ImageView icon) {
        if (icon != null) {
            icon.setImageResource(SHARE_ICONS[getShareType()]);
        }
    }

    public static void prepareIcon(ImageView icon) {
        setShareIcon(icon);
    }

    /** A short pulse of the share button. */
    public static void animateIcon(ImageView icon) {
        if (icon == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(icon, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(icon, "scaleY", 1f, 1.3f, 1f));
        set.setDuration(400);
        set.start();
    }

    /**
     * Remembers the chosen platform and moves its icon from the grid cell (left, top) onto the
     * share button.
     */
    public static void animateIcon(ImageView icon, int left, int top, ImageView from, int shareType) {
        setShareType(shareType);
        if (icon == null) {
            return;
        }
        float dx = left - icon.getLeft();
        float dy = top - icon.getTop();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(icon, "translationX", dx, 0f),
                ObjectAnimator.ofFloat(icon, "translationY", dy, 0f));
        set.setDuration(400);
        set.start();
    }
}
