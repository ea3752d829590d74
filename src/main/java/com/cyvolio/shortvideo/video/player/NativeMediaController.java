package com.cyvolio.shortvideo.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import java.util.Formatter;
import java.util.Locale;

/**
 * Play controls laid over a video: play/pause, a seek bar with the times, a title row and a
 * fullscreen button. Its views come from the UI generator and go into the anchor view when it is
 * first shown; it hides itself after the given time. The player is worked through the
 * MediaPlayerControl; what goes beyond it is asked of the ControllerOtherOperation: a press on
 * fullscreen or back goes to onPlaybackReady, play and pause to onPlayerResumed / onPlayerPaused,
 * and the owner hears onPlayerEnded when the controls come up over its own overlays and
 * onPlayerPrepared when they go again.
 */
public class NativeMediaController {

    public interface UIGenerator {
        ControllerViews createControllerViews();
    }

    public interface ControllerOtherOperation {
        void onPlaybackReady();

        boolean isFullscreen();

        void onPlayerPaused();

        void onPlayerResumed();

        void onPlayerEnded();

        void onPlayerPrepared();
    }

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int SEEK_MAX = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UIGenerator uiGenerator;
    private ControllerOtherOperation operation;
    private ViewGroup anchorView;
    private MediaController.MediaPlayerControl player;
    private ControllerViews views;
    private boolean showing;
    private boolean enabled = true;
    private boolean dragging;
    private boolean fullscreenEnabled = true;
    private String title;
    private final StringBuilder formatBuilder = new StringBuilder();
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (showing) {
                updateProgress();
                updatePausePlay();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public NativeMediaController(Context context) {
        this.context = context;
    }

    public void setUIGenerator(UIGenerator uiGenerator) {
        this.uiGenerator = uiGenerator;
    }

    public void setControllerOtherOperation(ControllerOtherOperation operation) {
        this.operation = operation;
    }

    public void setAnchorView(ViewGroup anchorView) {
        this.anchorView = anchorView;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (views != null) {
            views.startButton.setEnabled(enabled);
            views.seekBar.setEnabled(enabled);
        }
    }

    /**
     * @param autoStart the title row is shown only for a video that did not start by itself
     */
    public void setTitle(String title, boolean autoStart) {
        this.title = autoStart ? null : title;
        if (views != null) {
            applyTitle();
        }
    }

    public void setFullscreenEnable(boolean enable) {
        this.fullscreenEnabled = enable;
        if (views != null) {
            applyFullscreenState();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the controls for the given time in ms; 0 keeps them up until hide().
     */
    public void show(int timeout) {
        if (anchorView == null || uiGenerator == null) {
            return;
        }
        if (views == null) {
            createViews();
        }
        if (!showing) {
            showing = true;
            views.rootView.setVisibility(View.VISIBLE);
            if (operation != null) {
                operation.onPlayerEnded();
            }
            updateProgress();
            handler.postDelayed(progressRunnable, 1000);
        }
        updatePausePlay();
        handler.removeCallbacks(hideRunnable);
        if (timeout > 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacks(progressRunnable);
        views.rootView.setVisibility(View.GONE);
        if (operation != null) {
            operation.onPlayerPrepared();
        }
    }

    public void switchToFullscreen() {
        if (views != null) {
            views.headerLayout.setVisibility(View.VISIBLE);
            applyFullscreenState();
        }
    }

    public void switchToNormal() {
        if (views != null) {
            views.headerLayout.setVisibility(title != null ? View.VISIBLE : View.GONE);
            applyFullscreenState();
        }
    }

    private void createViews() {
        views = uiGenerator.createControllerViews();
        anchorView.addView(views.rootView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        views.rootView.setVisibility(View.GONE);
        views.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePausePlay();
                show(DEFAULT_TIMEOUT);
            }
        });
        View.OnClickListener fullscreenClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operation != null) {
                    operation.onPlaybackReady();
                }
            }
        };
        views.fullscreenButton.setOnClickListener(fullscreenClick);
        views.backButton.setOnClickListener(fullscreenClick);
        views.seekBar.setMax(SEEK_MAX);
        views.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    long position = (long) player.getDuration() * progress / SEEK_MAX;
                    views.currentTimeView.setText(formatTime((int) position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (player != null) {
                    player.seekTo((int) ((long) player.getDuration() * seekBar.getProgress() / SEEK_MAX));
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        setEnabled(enabled);
        applyTitle();
        applyFullscreenState();
    }

    private void applyTitle() {
        views.titleView.setText(title);
        boolean fullscreen = operation != null && operation.isFullscreen();
        views.headerLayout.setVisibility(fullscreen || title != null ? View.VISIBLE : View.GONE);
    }

    private void applyFullscreenState() {
        boolean fullscreen = operation != null && operation.isFullscreen();
        views.fullscreenButton.setImageResource(fullscreen ? views.unfullscreenIcon : views.fullscreenIcon);
        views.fullscreenButton.setEnabled(fullscreenEnabled);
    }

    private void togglePausePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            if (operation != null) {
                operation.onPlayerPaused();
            }
        } else {
            player.start();
            if (operation != null) {
                operation.onPlayerResumed();
            }
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        if (views == null || player == null) {
            return;
        }
        views.startButton.setImageResource(player.isPlaying() ? views.pauseIcon : views.playIcon);
    }

    private void updateProgress() {
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            views.seekBar.setProgress((int) ((long) position * SEEK_MAX / duration));
        }
        views.seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
        views.currentTimeView.setText(formatTime(position));
        views.totalTimeView.setText(formatTime(duration));
    }

    private String formatTime(int timeMs) {
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
