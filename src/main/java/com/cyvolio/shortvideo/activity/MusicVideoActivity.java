package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.fragment.ShortVideoFlowFragment;
import com.cyvolio.shortvideo.video.VideoListCategory;

/**
 * Videos made with one piece of background music: the music's title (and singer) in the title bar
 * and its video flow below. Opened from a message, a push, a discovery group or a video's music
 * label.
 */
public class MusicVideoActivity extends BaseActivity {

    private long musicId;
    private String musicTitle;
    private String musicSinger;
    private String musicCover;

    public static void start(Context context, long musicId, String title, String singer, String coverUrl) {
        Intent intent = new Intent(context, MusicVideoActivity.class);
        intent.putExtra("music_id", musicId);
        intent.putExtra("music_title", title);
        intent.putExtra("music_singer", singer);
        intent.putExtra("music_cover", coverUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, as in the other list screens.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (source != null) {
            musicId = source.getLong("music_id");
            musicTitle = source.getString("music_title");
            musicSinger = source.getString("music_singer");
            musicCover = source.getString("music_cover");
        }
        setTitle(TextUtils.isEmpty(musicSinger) ? musicTitle : musicTitle + " - " + musicSinger);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("category", VideoListCategory.MusicHot.ordinal());
            args.putLong("audioId", musicId);
            ShortVideoFlowFragment fragment = new ShortVideoFlowFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("music_id", musicId);
        outState.putString("music_title", musicTitle);
        outState.putString("music_singer", musicSinger);
        outState.putString("music_cover", musicCover);
    }
}
