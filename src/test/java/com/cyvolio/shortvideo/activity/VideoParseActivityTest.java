package com.cyvolio.shortvideo.activity;

import android.content.Intent;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoParseActivityTest {

    private static VideoLinkParseResponse response(int status) {
        VideoLinkParseResponse response = new VideoLinkParseResponse();
        response.status = status;
        response.playUrl = "http://127.0.0.1/v.mp4";
        return response;
    }

    @Test
    public void successOfTheLatestRequestOpensThePublishPage() {
        VideoParseActivity activity = Robolectric.buildActivity(VideoParseActivity.class).setup().get();
        long latest = ReflectionHelpers.<Long>getField(activity, "startTime");

        EventBus.getDefault().post(new VideoParseActivity.ParseResultEvent(response(0), latest));
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VideoPublishExternal2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v.mp4",
                ((VideoLinkParseResponse) next.getSerializableExtra("external_video")).playUrl);

        VideoPublishExternal2Activity publish =
                Robolectric.buildActivity(VideoPublishExternal2Activity.class, next).setup().get();
        assertFalse(publish.isFinishing());
        assertNotNull(publish.findViewById(R.id.publish));
    }

    @Test
    public void staleOrFailedResultsOpenNothing() {
        VideoParseActivity activity = Robolectric.buildActivity(VideoParseActivity.class).setup().get();
        long latest = ReflectionHelpers.<Long>getField(activity, "startTime");

        EventBus.getDefault().post(new VideoParseActivity.ParseResultEvent(response(0), latest - 1));
        EventBus.getDefault().post(new VideoParseActivity.ParseResultEvent(response(4), latest));
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
