package com.cyvolio.shortvideo.fragment;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.video.player.VideoView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static shortvideoserver.VideoFixtures.user;
import static shortvideoserver.VideoFixtures.video;
import static shortvideoserver.VideoFixtures.waitFor;
import static shortvideoserver.VideoFixtures.wifiAndPlayer;

/** The Home tab's lists and the player, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
    }

    /** The Hot list opens on the hottest video, which plays from the server's file and counts the play. */
    @Test
    public void hotListPlaysTheHottestVideo() throws Exception {
        Store store = server.store();
        UserSession.getInstance().clear();
        JsonObject author = user(store, "Mira");
        JsonObject hottest = video(store, author, "Sunrise over the bay", 1_000_000);
        // A video without an author (one to claim), hotter still, is in no feed: its page would ask for user 0.
        synchronized (store) {
            video(store, author, "Unclaimed clip", 2_000_000).addProperty("uid", 0);
        }
        wifiAndPlayer();

        MainActivity activity = AppSteps.open(MainActivity.class, null);
        HomepageFragment home = (HomepageFragment) activity.getCurrentFragment();
        waitFor("the Hot list", () -> page(home) != null && page(home).getView() != null);
        VideoDetailFragment page = page(home);
        assertEquals("Sunrise over the bay", ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("@Mira", ((TextView) page.getView().findViewById(R.id.tv_user_name)).getText().toString());

        // The first hot video waits under the tip on swiping, until the person taps it.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        VideoView player = (VideoView) page.getView().findViewById(R.id.video_view);
        waitFor("the play to be counted", () -> hottest.get("plays").getAsLong() > 1_000_000);
        assertEquals(server.get().fileUrl(hottest.get("file").getAsString()), player.getContentUri().toString());
    }

    private static VideoDetailFragment page(HomepageFragment home) {
        Fragment list = home.getCurrentFragment();
        return list == null ? null : (VideoDetailFragment) ((VideoPlayListFragment) list).getCurrentFragment();
    }
}
