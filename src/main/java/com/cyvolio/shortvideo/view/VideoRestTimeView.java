/*
 * A compound view inflated from a layout holding a SectorBarForVideoTime and a TextView, showing
 * how much a MediaPlayerControl has played and how much time remains. setPlayerControl must be
 * called before show or refresh can change anything. refresh samples the player once per call, so
 * a caller has to call it repeatedly for the display to follow playback. reset hides the view and
 * clears both children.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoRestTimeView extends RelativeLayout {

    private Context context;
    private View contentView;
    private SectorBarForVideoTime progressBar;
    private TextView restTimeText;

    /**
     * formatter writes into this builder, which refresh empties before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    private MediaController.MediaPlayerControl playerControl;

    public VideoRestTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public VideoRestTimeView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews () {
        // Attached to this layout, so the returned view is this view itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_video_rest_time, this, true);
        progressBar = (SectorBarForVideoTime) contentView.findViewById(R.id.video_progress_bar);
        restTimeText = (TextView) contentView.findViewById(R.id.video_rest_time);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public void setPlayerControl(MediaController.MediaPlayerControl control) {
        playerControl = control;
    }

    /**
     * Shows the time left and the part played, as of now.
     */
    public void show() {
        setVisibility(VISIBLE);
        refresh();
    }

    /**
     * Hidden, with the sector empty, until the next show().
     */
    public void reset() {
        setVisibility(GONE);
        progressBar.setPercent(0);
        restTimeText.setText(null);
    }

    /**
     * Reads the player's position: the text gives the time left (m:ss), the sector the part
     * played. Without a player or a known duration nothing changes.
     */
    public void refresh() {
        // Also returns while hidden, so calls made after reset change nothing until show.
        if (playerControl == null || getVisibility() != VISIBLE) {
            return;
        }
        int duration = playerControl.getDuration();
        if (duration <= 0) {
            return;
        }
        // Keeps position within 0..duration, so the sweep stays in 0..1 and the time left never
        // goes negative.
        int position = Math.min(Math.max(playerControl.getCurrentPosition(), 0), duration);
        progressBar.setPercent((float) position / duration);
        progressBar.invalidate();
        // Rounds up to whole seconds. Duration 10000 ms at position 9001 leaves 999 ms, which
        // shows 1 s, and a finished video shows 0.
        int restSeconds = (duration - position + 999) / 1000;
        // Formatter appends, so without this the text would grow on every call.
        formatBuilder.setLength(0);
        // 125 seconds left shows as 2:05.
        restTimeText.setText(formatter.format("%d:%02d", restSeconds / 60, restSeconds % 60).toString());
    }
}
