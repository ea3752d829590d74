package com.cyvolio.shortvideo.video.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The views of a {@link NativeMediaController}, made by its UI generator, and the icons it
 * switches between.
 */
public class ControllerViews {
    public View rootView;
    public View progressLayout;
    public ImageButton startButton;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public SeekBar seekBar;
    public ImageButton fullscreenButton;
    public View headerLayout;
    public ImageButton backButton;
    public TextView titleView;
    public int pauseIcon;
    public int playIcon;
    public int fullscreenIcon;
    public int unfullscreenIcon;
}
