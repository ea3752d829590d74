/*
 * One row in the music list: refreshData shows poster, title, singer and formatted duration, and
 * picks play or pause styling from the MusicInfo's shouldShowSelectItem flag. Tapping the row
 * flips that flag and asks the adapter's listener to play or stop, with a buffering callback
 * driving the spinner. Tapping the select label asks the listener to go to the camera. Clicks do
 * nothing unless the four-argument constructor supplied a listener.
 */
package com.cyvolio.shortvideolib.activity.music.views;

import android.content.Context;
import android.media.MediaPlayer;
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
import com.cyvolio.shortvideolib.activity.music.MusicPlayer;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.view.BufferLoadingView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Description: 音乐列表item展示view
 */

public class MusicItemView extends FrameLayout {

    private MusicInfo musicInfo;
    private int position;
    private MusicAdapter.ViewOnClickListener viewOnClickListener;
    private ImageView musicImg;
    private ImageView musicStateImg;
    private TextView musicTitleTex;
    private TextView musicSingerTex;
    private TextView musicTimeTex;
    private TextView musicSelectTex;
    private BufferLoadingView bufferLoadingView;

    public MusicItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MusicItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Delegates to the one-argument constructor first, so the layout and click handlers exist
     * before these fields are set.
     */
    public MusicItemView(@NonNull Context context, MusicInfo musicInfo, int position, MusicAdapter.ViewOnClickListener viewOnClickListener) {
        this(context);
        this.musicInfo = musicInfo;
        this.position = position;
        this.viewOnClickListener = viewOnClickListener;
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.xlps_music_item_view, this, true);

        musicImg = (ImageView) v.findViewById(R.id.img_music);
        musicTitleTex = (TextView) v.findViewById(R.id.tex_music_title);
        musicSingerTex = (TextView) v.findViewById(R.id.tex_music_singer);
        musicTimeTex = (TextView) v.findViewById(R.id.tex_music_time);
        musicStateImg = (ImageView) v.findViewById(R.id.img_music_state);
        musicSelectTex = (TextView) v.findViewById(R.id.tex_select_music);
        bufferLoadingView = (BufferLoadingView) v.findViewById(R.id.img_loading);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // musicInfo must already be set, by this constructor or by refreshData, because
                // the handler reads its fields without a null check.
                if (viewOnClickListener != null) {

                    //点击的不是当前音乐列表为播放状态的item
                    if (!musicInfo.shouldShowSelectItem) {
                        // The flag lives on the MusicInfo, so refreshData sees the new state
                        // whenever the adapter rebinds this item.
                        musicInfo.shouldShowSelectItem = true;

                        // The spinner is shown at once only when the MD5 computed for musicId
                        // differs from musicInfo.md5; when they match, loading waits for the
                        // buffering callback.
                        if (!MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
                            startLoading();
                        }
                        viewOnClickListener.playMusic(MusicItemView.this, musicInfo, position, new MusicPlayer.MusicBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                                // Any report below 100 percent shows the spinner and 100 hides it,
                                // so a report of 40 followed by 100 shows the spinner and then
                                // clears it.
                                if (percent < 100) {
                                    startLoading();
                                } else {
                                    stopLoading();
                                }
                            }
                        });
                    } else {
                        // Tapping the item that is already selected clears the spinner and the
                        // flag before telling the listener to stop.
                        stopLoading();
                        musicInfo.shouldShowSelectItem = false;
                        viewOnClickListener.stopMusic(MusicItemView.this, musicInfo, position);
                    }
                }
            }
        });

        musicSelectTex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到拍摄界面
                if (viewOnClickListener != null) {
                    viewOnClickListener.startToCamera(MusicItemView.this, musicInfo, position);
                }
            }
        });
    }

    /**
     * The spinner and the play/pause icon share one spot: loading hides the icon, and stopLoading
     * shows it again.
     */
    private void startLoading() {
        bufferLoadingView.startLoading();
        musicStateImg.setVisibility(GONE);
    }

    private void stopLoading() {
        bufferLoadingView.stopLoading();
        musicStateImg.setVisibility(VISIBLE);
    }


    /**
     * Takes seconds. Under an hour it uses mm:ss, so 125 gives 02:05. From 3600 it shows hours,
     * minutes and seconds, so 3725 gives 01:02:05 and 90000 gives 25:00:00.
     */
    public static String formatDuration(long currentDuration) {
        // Converted to milliseconds so that, under an hour, the value can go through Date and
        // SimpleDateFormat; 3,600,000 ms is the hour boundary.
        long timeInMillis = currentDuration * 1000;

        long millisecondsInHour = (60 * 60 * 1000);
        SimpleDateFormat dateFormat = null;
        // Only the mm:ss path reads this Date; the hour path returns before it is used.
        Date dateFormatSameDay = new Date(timeInMillis);
        if (timeInMillis >= millisecondsInHour) {
            // Dividing by 60 and taking % 60 keeps only the minutes within the hour: 3725 / 60 is
            // 62, and 62 % 60 is 2.
            return String.format("%02d:%02d:%02d", currentDuration / 3600, currentDuration / 60 % 60, currentDuration % 60);
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        // 时长按UTC格式化，避免本地时区偏移
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String finalDateString = dateFormat.format(dateFormatSameDay);
        return finalDateString;
    }

    /**
     * Replaces the fields the click handlers read, so later clicks act on this info and position.
     */
    public void refreshData(MusicInfo musicInfo, int position) {
        this.musicInfo = musicInfo;
        this.position = position;

        Glide.with(getContext()).load(musicInfo.posterUrl)
                .placeholder(R.drawable.xlps_music_default_img)
                .into(musicImg);

        musicTitleTex.setText(musicInfo.title);
        musicSingerTex.setText(musicInfo.singer);
        musicTimeTex.setText(formatDuration(musicInfo.duration));

        //刷新选中状态
        if (musicInfo.shouldShowSelectItem) {
            musicStateImg.setImageResource(R.drawable.xlps_music_pause_img);
            musicSelectTex.setVisibility(VISIBLE);
        } else {
            musicStateImg.setImageResource(R.drawable.xlps_music_play_img);
            musicSelectTex.setVisibility(GONE);
            stopLoading();
        }
    }
}
