package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.event.VideoEvent;
import com.cyvolio.shortvideo.video.player.PlayerCallback;
import com.cyvolio.shortvideo.video.player.SimpleVideoView;
import com.cyvolio.shortvideo.video.player.VideoShareView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    @Test
    public void opensWithThePlayerAndPlaysTheFetchedVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .setData(Uri.parse("http://video.example/first.mp4"))
                .putExtra("videoId", "42").putExtra("title", "Clip");
        ActivityController<FullScreenActivity> controller =
                Robolectric.buildActivity(FullScreenActivity.class, intent).setup();
        FullScreenActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.player_container);
        assertTrue(container.getChildAt(0) instanceof SimpleVideoView);
        assertTrue(container.getChildAt(1) instanceof VideoShareView);
        assertEquals(View.GONE, container.getChildAt(1).getVisibility());
        assertEquals(42L, activity.videoId);

        // The video fetched by id replaces the uri of the intent.
        ShortVideo video = new ShortVideo();
        video.videoId = 42;
        video.gcid = "g42";
        video.videoUrl = "http://video.example/fetched.mp4";
        EventBus.getDefault().post(new VideoEvent(video));
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse(video.videoUrl), activity.videoView.getContentUri());
        assertTrue(activity.shortVideo == video);
        controller.pause().stop().destroy();
    }

    @Test
    public void shareTargetsReachTheScreenAsTheItemIdsItsSwitchNames() {
        final int[] picked = new int[1];
        PlayerCallback callback = new PlayerCallback() {
            @Override
            public void onShareItemSelected(VideoShareView shareView, int id) {
                picked[0] = id;
            }
        };
        // The share layer reports a target by its name id; onShareItemSelected switches on the
        // fixed numbers of the original build.
        callback.onItemSelected(null, R.string.wechat_platform);
        assertEquals(2131100169, picked[0]);
        callback.onItemSelected(null, R.string.wxcircle_platform);
        assertEquals(2131100172, picked[0]);
        callback.onItemSelected(null, R.string.qq_platform);
        assertEquals(2131099934, picked[0]);
        callback.onItemSelected(null, R.string.qzone_platform);
        assertEquals(2131099935, picked[0]);
    }

    @Test
    public void sharingBeforeTheVideoArrivesKeepsTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .setData(Uri.parse("http://video.example/first.mp4"))
                .putExtra("videoId", "42").putExtra("title", "Clip");
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        activity.onShareItemSelected(null, 2131100169);
        assertFalse(activity.isFinishing());
    }
}
