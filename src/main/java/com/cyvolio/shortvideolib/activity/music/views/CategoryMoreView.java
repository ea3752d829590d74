/*
 * Tile that offers more categories: refreshData writes a count into its label, and a click
 * forwards the tile itself to the adapter's listener. Only the constructor that takes a listener
 * sets one, so instances from XML or from the one-argument constructor ignore clicks.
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
import com.cyvolio.shortvideolib.activity.music.MusicAdapter;

/**
 * Description: 分类更多view
 */

public class CategoryMoreView extends FrameLayout {

    private MusicAdapter musicAdapter;
    private TextView mCountTex;
    private MusicAdapter.ViewOnClickListener viewOnClickListener;

    public CategoryMoreView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CategoryMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryMoreView(@NonNull Context context, MusicAdapter.ViewOnClickListener viewOnClickListener) {
        this(context);
        // Assigned after this(context) has already inflated the layout and set the click handler;
        // the handler reads the field only when clicked, so the late assignment still takes
        // effect.
        this.viewOnClickListener = viewOnClickListener;
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.xlps_category_more_view, this, true);
        mCountTex = (TextView) v.findViewById(R.id.tex_more_count);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击查看更多
                if (viewOnClickListener != null) {
                    // No MusicInfo or position applies to this tile, so null and 0 are passed; the
                    // view argument is what identifies it.
                    viewOnClickListener.viewOnClick(CategoryMoreView.this, null, 0);
                }
            }
        });
    }

    public void refreshData(long count) {
        if (mCountTex != null) {
            // A count of 12 gives the label 更多12个.
            mCountTex.setText("更多" + count + "个");
        }
    }
}
