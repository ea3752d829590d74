package com.cyvolio.shortvideo.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.google.gson.JsonObject;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shortvideoserver.ServerUsers;
import shortvideoserver.ServerVideos;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing against the replacement server: a video shared from its page goes to the WeChat and QQ
 * stand-ins, which answer that they are not installed, and each share is counted once; the shared
 * link's page shows the video, and no more once it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void end() {
        AppSteps.end();
    }

    @Test
    public void aVideoSharedFromItsPageReachesThePlatformsAndIsCounted() throws Exception {
        Store store = server.store();
        JsonObject ivy = ServerUsers.add(store, "Ivy", 8);
        JsonObject row = ServerVideos.add(store, ServerUsers.add(store, "Jo", 8).get("uid").getAsLong(), "Kites", "kites");
        ServerUsers.signIn(ivy);
        ShortVideo video = new ShortVideo();
        video.videoId = row.get("videoId").getAsLong();
        video.gcid = row.get("gcid").getAsString();
        video.userId = row.get("uid").getAsLong();
        video.title = "Kites";
        video.status = 1;
        video.videoUrl = server.get().fileUrl(row.get("file").getAsString());
        Intent intent = VideoDetailActivity.createListIntent(context, Collections.singletonList(video), 0, new View(context), "test", null);
        VideoDetailActivity page = AppSteps.open(VideoDetailActivity.class, intent);

        share(page, 0);
        ServerUsers.waitFor(() -> toastShown("WeChat is not installed") && shares(store, row) == 1);
        share(page, 2);
        ServerUsers.waitFor(() -> toastShown("QQ is not installed") && shares(store, row) == 2);
    }

    @Test
    public void theSharedLinksPageShowsTheVideoWhileItIsThereAndASuccessIsNotCountedTwice() throws Exception {
        Store store = server.store();
        JsonObject row = ServerVideos.add(store, ServerUsers.add(store, "Kim", 8).get("uid").getAsLong(), "Lanterns <at> night", "lanterns");
        long videoId = row.get("videoId").getAsLong();
        String link = server.get().baseUrl() + "share/video?videoId=" + videoId + "&referer=youliao_android";
        ShortVideoManager manager = ShortVideoManager.getInstance(context);

        manager.shareVideo(videoId, row.get("gcid").getAsString(), "share_click");
        ServerUsers.waitFor(() -> shares(store, row) == 1);
        manager.shareVideo(videoId, row.get("gcid").getAsString(), "share_success");
        ServerUsers.waitFor(() -> shareRows(store, videoId, true) == 1);
        assertEquals(1, shareRows(store, videoId, false));
        assertEquals(1, shares(store, row));
        assertTrue(get(link), get(link).contains("<h1>Lanterns &lt;at&gt; night</h1>"));
        synchronized (store) {
            row.addProperty("deleted", true);
        }
        assertTrue(get(link), get(link).contains("This video is not available."));
    }

    /** Opens the page's share menu and picks the platform at POSITION (0 WeChat, 2 QQ, 4 Weibo). */
    private static void share(VideoDetailActivity page, int position) {
        page.findViewById(R.id.ll_share).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView platforms = (GridView) menu.findViewById(R.id.grid_view);
        platforms.performItemClick(null, position, position);
    }

    /** Whether a toast in the app's own toast layout showed TEXT. */
    private static boolean toastShown(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView view = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.text1);
            if (view != null && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The server's rows of the video's shares (TAKEN: those the platform took). */
    private static int shareRows(Store store, long videoId, boolean taken) {
        synchronized (store) {
            return store.select("shares", share -> share.get("videoId").getAsLong() == videoId
                    && (!taken || share.has("taken"))).size();
        }
    }

    private static long shares(Store store, JsonObject video) {
        synchronized (store) {
            return video.has("shares") ? video.get("shares").getAsLong() : 0;
        }
    }

    private static String get(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
