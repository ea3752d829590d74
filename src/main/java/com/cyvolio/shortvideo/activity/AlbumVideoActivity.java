/*
 * Hosts the video feed for one album, whose id arrives as the "albumId" intent extra. It finishes
 * at once when that id is missing or not positive. Otherwise it builds a feed fragment tied to
 * this screen's collapsing app bar. When album details arrive through onAlbumInfoLoaded, it fills
 * and expands the header. Back presses and result code 201 are passed to the fragment first.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cyvolio.shortvideo.fragment.BackPressHandler;
import com.cyvolio.shortvideo.fragment.ShortVideoFlowFragment;
import com.cyvolio.shortvideo.utils.AlbumInfoListener;
import com.cyvolio.shortvideo.video.AlbumInfo;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.view.CircleTransformation;

public class AlbumVideoActivity extends BaseActivity implements ShortVideoFlowFragment.FlowAlbumListener, AlbumInfoListener {

    private AppBarLayout appBarLayout;
    private View albumHeader;
    private Fragment contentFragment;
    private long albumId;
    private AlbumInfo albumInfo;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // The default of 0 matches the rejection check below, so a missing extra closes the
            // screen.
            albumId = getIntent().getLongExtra("albumId", 0);
        }
        // If the intent is null, albumId keeps the field default of 0 and this branch also
        // finishes.
        if (albumId <= 0) {
            finish();
        } else {
            setupContent();
        }
    }

    private void setupContent() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        //when enter,appbar not expanded
        appBarLayout.setExpanded(false);
        albumHeader = findViewById(R.id.album_header);
        // The fragment gets the same app bar that holds the album header, so the header and the
        // feed work on one bar.
        contentFragment = new ShortVideoFlowFragment().attachAppBar(appBarLayout);
        Bundle arg = new Bundle();
        // The category travels as an enum ordinal, so reordering VideoListCategory changes which
        // category an existing ordinal means.
        arg.putInt("category",VideoListCategory.Album.ordinal());
        arg.putLong("albumId",albumId);
        contentFragment.setArguments(arg);
        // Using replace rather than add keeps a single feed fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, contentFragment).commit();
    }

    private void bindAlbumHeader() {
        // This expands the bar, which setupContent left collapsed, without animation once there is
        // something to show in it.
        appBarLayout.setExpanded(true,false);
        TextView albumName = (TextView) albumHeader.findViewById(R.id.album_name);
        albumName.setText(getString(R.string.album_name, albumInfo.getAlbumName()));
        ImageView creatorHeader = (ImageView) albumHeader.findViewById(R.id.creator_header);
        // Clearing the image when there is no URL stops an earlier drawable from showing for a
        // creator without an avatar.
        if (!TextUtils.isEmpty(albumInfo.getCreatorAvatarUrl())) {
            Glide.with(AlbumVideoActivity.this).load(albumInfo.getCreatorAvatarUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BitmapTransformation[]{new CircleTransformation(AlbumVideoActivity.this)})
                    .into(creatorHeader);
        } else {
            creatorHeader.setImageDrawable(null);
        }
        TextView nickname = (TextView) albumHeader.findViewById(R.id.nickname);
        nickname.setText(getString(R.string.album_creator, albumInfo.getCreatorName()));
        TextView videoNum = (TextView) albumHeader.findViewById(R.id.video_num);
        // The count picks the plural form and also fills the placeholder, so a count of 1 gives
        // the singular text and 5 gives the plural text with "5".
        videoNum.setText(getResources().getQuantityString(R.plurals.video_num,
                albumInfo.getVideoCount(), albumInfo.getVideoCount()));
        videoNum.setVisibility(View.VISIBLE);
        ((LinearLayout) albumHeader.findViewById(R.id.ll_album_user_header)).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 201 reaches the fragment; any other code stops at the base class.
        switch (requestCode) {
            case 201:
                if (contentFragment != null) {
                    contentFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs when there is no fragment, when it is not a BackPressHandler,
        // or when its handler returns false.
        if (contentFragment == null || !(contentFragment instanceof BackPressHandler)
                || !((BackPressHandler) contentFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onAlbumInfoLoaded(AlbumInfo info) {
        // Only the first album info is bound, and later deliveries are ignored, so the header is
        // filled once per activity.
        if (albumInfo == null) {
            albumInfo = info;
            bindAlbumHeader();
        }
    }
}
