/*
 * One-time tip overlay for music: it shows a pulsing circle and hides itself on any tap. Hiding
 * stores true under key_first_use_music in EffectPreferences. setLocation shifts the inner
 * container so that callers can line the tip up with another view.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.EffectPreferences;
import com.cyvolio.shortvideolib.R;

/**
 * Description: 首次使用音乐提示view
 */

public class XlpsFirstUsedMusicTipView extends FrameLayout {

    private ScaleCircleImageView mScaleCircleImageView;
    private RelativeLayout mReContainer;

    public XlpsFirstUsedMusicTipView(@NonNull Context context) {
        super(context);
        initUI(context);
    }

    public XlpsFirstUsedMusicTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(Context context) {
        // The two-argument inflate attaches to this and returns this frame, so the click listener
        // below covers the whole overlay.
        View view = LayoutInflater.from(context).inflate(R.layout.xlps_layout_music_tip, this);
        mScaleCircleImageView = (ScaleCircleImageView) view.findViewById(R.id.xlps_scale_circle_view);
        mReContainer = (RelativeLayout) view.findViewById(R.id.re_container);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    private void stopAnimation() {
        if (mScaleCircleImageView != null) {
            mScaleCircleImageView.clearAnimation();
        }
    }

    public void hide() {
        this.setVisibility(GONE);
        // Clearing the animation is needed because the circle's pulse repeats without end.
        stopAnimation();
        EffectPreferences.putBooleanPreference(getContext(), "key_first_use_music", true);
    }

    public void setLocation(int y) {

        if (mReContainer != null) {
            // setScrollY moves the container's content rather than the container itself, so a y of
            // 50 shifts its children 50 px up.
            mReContainer.setScrollY(y);
        }
    }
}
