package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.sybedor.android.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The publish screen for a local video starts with its topic in the text and, on the first visit,
 * shows its guide popup, whose animation and background the code names by the numbers of the
 * original build.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishActivityTest {

    @Test
    public void localVideoOpensWithItsTopicAndTheFirstVisitGuide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishActivity.class)
                .putExtra("type", "local").putExtra("path", "/sdcard/DCIM/holiday_clip.mp4").putExtra("topic", "travel");
        VideoPublishActivity activity = Robolectric.buildActivity(VideoPublishActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(activity.isFinishing());
        assertTrue(((EditText) activity.findViewById(R.id.content)).getText().toString().startsWith("#travel#"));
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals(R.style.PublishGuidePopupAnimation, guide.getAnimationStyle());
    }

    @Test
    public void localVideoWithoutAPathCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishActivity.class).putExtra("type", "local");
        VideoPublishActivity activity = Robolectric.buildActivity(VideoPublishActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }
}
