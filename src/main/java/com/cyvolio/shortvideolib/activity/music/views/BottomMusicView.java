/*
 * Pull-up footer that inflates its own layout into itself and starts the loading animation as soon
 * as it is built. Both constructors route through init, so an instance created in code behaves the
 * same as one created from XML.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.view.BufferLoadingView;

/**
 * Description: 底部上拉刷新view
 */

public class BottomMusicView extends FrameLayout {

    private BufferLoadingView mXlpsGifView;
    private TextView mContent;

    public BottomMusicView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BottomMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Passing this with attachToRoot true makes the layout's views children of this
        // FrameLayout and returns the frame itself.
        View v = LayoutInflater.from(context).inflate(R.layout.xlps_common_pull_up_refresh_item, this, true);
        mXlpsGifView = (BufferLoadingView) v.findViewById(R.id.xlp_giftView);
        mContent = (TextView) v.findViewById(R.id.tex_content);

        mXlpsGifView.startLoading();
    }

}
