package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import cn.sybedor.android.R;

/**
 * A round user head picture with the badge of the user's type in its lower right corner.
 *
 * <p>Types 7 (host), 8 (original), 9 (god) and 10 (goddess) have a badge; every other type shows
 * none.
 */
public class AvatarView extends FrameLayout {

    private static final int DEFAULT_BADGE_DP = 14;

    private SimpleDraweeView avatar;
    private ImageView typeBadge;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        avatar = new SimpleDraweeView(context);
        GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
        hierarchy.setRoundingParams(RoundingParams.asCircle());
        hierarchy.setPlaceholderImage(R.drawable.default_head_icon);
        hierarchy.setFailureImage(R.drawable.default_head_icon);
        addView(avatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        typeBadge = new ImageView(context);
        typeBadge.setVisibility(GONE);
        int size = dp(DEFAULT_BADGE_DP);
        addView(typeBadge, new LayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * An empty url shows the default head picture.
     */
    public void setAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            setAvatar(R.drawable.default_head_icon);
        } else {
            avatar.setImageURI(Uri.parse(url));
        }
    }

    /**
     * A null uri shows the default head picture.
     */
    public void setAvatar(Uri uri) {
        if (uri == null) {
            setAvatar(R.drawable.default_head_icon);
        } else {
            avatar.setImageURI(uri);
        }
    }

    public void setAvatar(int resId) {
        avatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
    }

    public void setUserType(int type) {
        int iconRes;
        switch (type) {
            case 7:
                iconRes = R.drawable.icon_host_own;
                break;
            case 8:
                iconRes = R.drawable.icon_vip_own;
                break;
            case 9:
                iconRes = R.drawable.icon_god_own;
                break;
            case 10:
                iconRes = R.drawable.icon_goddess_own;
                break;
            default:
                iconRes = 0;
                break;
        }
        if (iconRes == 0) {
            typeBadge.setVisibility(GONE);
        } else {
            typeBadge.setImageResource(iconRes);
            typeBadge.setVisibility(VISIBLE);
        }
    }

    /**
     * Draws a ring of the given width (dp) round the picture; the drawable lies behind it.
     */
    public void setBorder(int widthDp, int drawableRes) {
        int width = dp(widthDp);
        avatar.setPadding(width, width, width, width);
        avatar.setBackgroundResource(drawableRes);
    }

    /**
     * Badge size in dp.
     */
    public void setUserTypeSize(int widthDp, int heightDp) {
        LayoutParams params = (LayoutParams) typeBadge.getLayoutParams();
        params.width = dp(widthDp);
        params.height = dp(heightDp);
        typeBadge.setLayoutParams(params);
    }
}
