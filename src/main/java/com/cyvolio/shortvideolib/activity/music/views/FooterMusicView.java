/*
 * End-of-list footer that only inflates a fixed layout into itself; it keeps no state and has no
 * methods beyond its two constructors.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cyvolio.shortvideolib.R;

/**
 * Description: 底部已到尾部提示view
 */

public class FooterMusicView extends FrameLayout {
    public FooterMusicView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FooterMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this makes the inflated views its children.
        LayoutInflater.from(context).inflate(R.layout.xlps_common_end_item, this, true);
    }
}
