package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.view.FixedHListView;
import com.cyvolio.shortvideo.view.ROIPickView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void aDraggedStartStaysWhereItWasLeftAfterALayoutPass() {
        ShortVideo video = new ShortVideo();
        video.path = "/sdcard/clip.mp4";
        video.videoUrl = "file:///sdcard/clip.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("short_video", video);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ROIPickView roi = (ROIPickView) activity.findViewById(R.id.roi);
        final List<Integer> starts = new ArrayList<>();
        roi.setPickListener(new ROIPickView.PickListener() {
            @Override
            public void onStartChanged(int position) {
                starts.add(position);
            }

            @Override
            public void onEndChanged(int position) {
            }
        });
        int width = roi.getWidth();
        // The start handle is dragged from the left edge to x 100 ...
        drag(roi, 5, 105);
        roi.requestLayout();
        roi.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(roi.getHeight(), View.MeasureSpec.EXACTLY));
        roi.layout(roi.getLeft(), roi.getTop(), roi.getRight(), roi.getBottom());
        // ... and after the screen lays out again it is still there to be dragged on.
        starts.clear();
        drag(roi, 105, 115);
        assertEquals(1, starts.size());
        assertEquals(110 * 100 / width, (int) starts.get(0));
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }
}
