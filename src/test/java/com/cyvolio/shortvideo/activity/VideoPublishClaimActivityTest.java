package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.video.ShortVideo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The claim screen opens with the claimed video's title in its text and, on the first visit, lays
 * its upload guide over the window.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishClaimActivityTest {

    @Test
    public void opensWithTheTitleAndTheFirstVisitGuide() {
        ShortVideo video = new ShortVideo();
        video.videoId = 42;
        video.title = "Sunset at the pier";
        video.videoUrl = "http://video.example/42.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishClaimActivity.class)
                .putExtra("short_video", video);
        VideoPublishClaimActivity activity = Robolectric.buildActivity(VideoPublishClaimActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(activity.isFinishing());
        assertEquals("Sunset at the pier", ((EditText) activity.findViewById(R.id.input)).getText().toString());
        assertEquals(View.VISIBLE, activity.getWindow().getDecorView().findViewById(R.id.upload_guide_hint).getVisibility());
    }
}
