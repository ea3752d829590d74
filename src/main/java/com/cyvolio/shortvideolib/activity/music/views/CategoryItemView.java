/*
 * Grid cell for one music category: refreshData binds a MusicInfo and its adapter position, loads
 * the icon through Glide and shows the name. A click forwards the last bound info and position to
 * the adapter's listener. Only the listener-taking constructor sets that listener, so views built
 * from XML ignore clicks.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.music.MusicAdapter;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;

/**
 * Description: 分类item展示view
 */

public class CategoryItemView extends FrameLayout {

    private ImageView categoryImg;
    private TextView categoryTex;
    private MusicInfo mMusicInfo;
    private MusicAdapter.ViewOnClickListener viewOnClickListener;
    private int mPosition;

    public CategoryItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CategoryItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryItemView(@NonNull Context context, MusicAdapter.ViewOnClickListener viewOnClickListener) {
        super(context);
        this.viewOnClickListener = viewOnClickListener;
        init(context);
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.xlps_category_item_view, this, true);

        categoryImg = (ImageView) v.findViewById(R.id.img_category);
        categoryTex = (TextView) v.findViewById(R.id.tex_category);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first refreshData call, the reported info is null and the position is
                // 0.
                if (viewOnClickListener != null) {
                    viewOnClickListener.categoryItemViewClick(mMusicInfo, mPosition);
                }
            }
        });
    }

    /**
     * The click handler reads these fields at click time, so each call changes what the next click
     * reports.
     */
    public void refreshData(MusicInfo musicInfo, int position) {
        mMusicInfo = musicInfo;
        mPosition = position;

        // The default category image shows while the icon loads; musicInfo must not be null here,
        // since its fields are read directly.
        Glide.with(getContext()).load(musicInfo.iconUrl)
                .placeholder(R.drawable.xlps_music_category_default_img)
                .into(categoryImg);
        categoryTex.setText(musicInfo.name);
    }
}
