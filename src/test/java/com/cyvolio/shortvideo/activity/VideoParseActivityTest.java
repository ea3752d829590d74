package com.cyvolio.shortvideo.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.video.parse.VideoLinkParseResponse;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shortvideoserver.ServerUsers;
import shortvideoserver.ServerVideos;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The link screen opens the publish page for the latest request's success only; against the
 * replacement server, a copied link to a video page of the server is parsed into that video, and a
 * link to another host, or to a video no longer shown, is not.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoParseActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
    }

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

    @Test
    public void aCopiedLinkToAVideoPageOfTheServerIsParsedIntoThatVideo() throws Exception {
        Store store = server.store();
        JsonObject lou = ServerUsers.add(store, "Lou", 8);
        JsonObject row = ServerVideos.add(store, ServerUsers.add(store, "Max", 8).get("uid").getAsLong(), "Paper boats", "boats");
        ServerUsers.signIn(lou);
        copy(server.get().baseUrl() + "share/video?videoId=" + row.get("videoId").getAsLong() + "&referer=youliao_android");

        VideoParseActivity activity = AppSteps.open(VideoParseActivity.class, null);
        activity.findViewById(R.id.btn_parse).performClick();

        ServerUsers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("Video imported"));
        VideoLinkParseResponse parsed = (VideoLinkParseResponse) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("external_video");
        assertEquals("Paper boats", parsed.title);
        assertEquals(server.get().fileUrl(row.get("file").getAsString()), parsed.playUrl);
        synchronized (store) {
            JsonObject task = store.find("linkTasks", "taskId", parsed.taskId);
            assertEquals(lou.get("uid"), task.get("uid"));
            assertEquals(row.get("videoId"), task.get("videoId"));
        }
    }

    @Test
    public void aLinkToAnotherHostOrToAVideoNoLongerShownIsNotParsed() throws Exception {
        Store store = server.store();
        ServerUsers.signIn(ServerUsers.add(store, "Ned", 8));
        JsonObject row = ServerVideos.add(store, ServerUsers.add(store, "Oda", 8).get("uid").getAsLong(), "Gone", "gone");
        synchronized (store) {
            row.addProperty("deleted", true);
        }
        String[] links = {"http://share.example/share/video?videoId=" + row.get("videoId").getAsLong(),
                server.get().baseUrl() + "share/video?videoId=" + row.get("videoId").getAsLong()};
        for (String link : links) {
            VideoParseActivity activity = AppSteps.open(VideoParseActivity.class, null);
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.input)).setText(link);
            activity.findViewById(R.id.btn_parse).performClick();

            ServerUsers.waitFor(() -> ShadowToast.showedToast("Couldn't import this link"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }
}
