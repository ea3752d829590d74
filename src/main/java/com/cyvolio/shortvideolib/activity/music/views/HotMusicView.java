/*
 * Static hot-music view that inflates one layout into itself from either constructor; it holds no
 * state or behaviour of its own.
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
 * Description: 热门音乐view
 */

public class HotMusicView extends FrameLayout {
    public HotMusicView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HotMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true adds the inflated content under this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.xlps_hot_music_view, this, true);
    }
}
