package com.cyvolio.shortvideo.video.player;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.sybedor.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeMediaControllerTest {

    private final List<String> calls = new ArrayList<>();
    private boolean playing;
    private FrameLayout anchor;
    private ControllerViews views;
    private NativeMediaController controller;

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new FrameLayout(activity);
        controller = new NativeMediaController(activity);
        controller.setAnchorView(anchor);
        controller.setUIGenerator(new NativeMediaController.UIGenerator() {
            @Override
            public ControllerViews createControllerViews() {
                View layout = LayoutInflater.from(activity).inflate(R.layout.video_native_media_controler, null);
                views = new ControllerViews();
                views.rootView = layout;
                views.startButton = (ImageButton) layout.findViewById(R.id.footer_start);
                views.currentTimeView = (TextView) layout.findViewById(R.id.footer_currenttime);
                views.totalTimeView = (TextView) layout.findViewById(R.id.footer_totaltime);
                views.seekBar = (SeekBar) layout.findViewById(R.id.footer_seekbar);
                views.fullscreenButton = (ImageButton) layout.findViewById(R.id.footer_fullscreen);
                views.headerLayout = layout.findViewById(R.id.video_controller_view_header);
                views.backButton = (ImageButton) layout.findViewById(R.id.header_back);
                views.titleView = (TextView) layout.findViewById(R.id.header_title);
                views.playIcon = android.R.drawable.ic_media_play;
                views.pauseIcon = android.R.drawable.ic_media_pause;
                return views;
            }
        });
        controller.setControllerOtherOperation(new NativeMediaController.ControllerOtherOperation() {
            @Override
            public void onPlaybackReady() {
                calls.add("fullscreen");
            }

            @Override
            public boolean isFullscreen() {
                return false;
            }

            @Override
            public void onPlayerPaused() {
                calls.add("paused");
            }

            @Override
            public void onPlayerResumed() {
                calls.add("resumed");
            }

            @Override
            public void onPlayerEnded() {
                calls.add("shown");
            }

            @Override
            public void onPlayerPrepared() {
                calls.add("hidden");
            }
        });
        controller.setMediaPlayer(new MediaController.MediaPlayerControl() {
            public void start() { playing = true; }
            public void pause() { playing = false; }
            public int getDuration() { return 65000; }
            public int getCurrentPosition() { return 5000; }
            public void seekTo(int pos) { }
            public boolean isPlaying() { return playing; }
            public int getBufferPercentage() { return 100; }
            public boolean canPause() { return true; }
            public boolean canSeekBackward() { return true; }
            public boolean canSeekForward() { return true; }
            public int getAudioSessionId() { return 0; }
        });
    }

    @Test
    public void showsOverTheVideoPlaysPausesAndHidesByItself() {
        playing = true;
        controller.show(2000);
        assertTrue(controller.isShowing());
        assertEquals(1, anchor.getChildCount());
        assertEquals("00:05", views.currentTimeView.getText().toString());
        assertEquals("01:05", views.totalTimeView.getText().toString());

        views.startButton.performClick();
        assertFalse(playing);
        views.startButton.performClick();
        assertTrue(playing);
        views.fullscreenButton.performClick();

        // a press on play keeps the controls up for the default three seconds from then
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(controller.isShowing());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(controller.isShowing());
        assertEquals(View.GONE, views.rootView.getVisibility());
        assertEquals("[shown, paused, resumed, fullscreen, hidden]", calls.toString());
    }
}
