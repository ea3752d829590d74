package com.cyvolio.shortvideo.activity;

import android.content.Intent;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.FixedHListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @Test
    public void opensWithAStripOfSixThumbnails() {
        ShortVideo video = new ShortVideo();
        video.path = "/sdcard/clip.mp4";
        video.videoUrl = "file:///sdcard/clip.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("short_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(6, ((FixedHListView) activity.findViewById(R.id.videoslice)).getAdapter().getCount());
    }

    @Test
    public void keepsItsVideoWhenRecreated() {
        ShortVideo video = new ShortVideo();
        video.path = "/sdcard/clip.mp4";
        video.videoUrl = "file:///sdcard/clip.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("short_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().recreate().get();
        assertEquals(6, ((FixedHListView) activity.findViewById(R.id.videoslice)).getAdapter().getCount());
    }
}
