package com.cyvolio.shortvideo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.VideoUnFollowTopicRequest;
import com.cyvolio.shortvideo.share.VideoGroup;
import com.cyvolio.shortvideo.video.TopicManager;
import com.cyvolio.shortvideo.video.model.VideoPage;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shortvideoserver.ServerUsers.shownTexts;

/**
 * Following tags against the replacement server: a tag another user follows is followed from that
 * user's topic list and unfollowed from one's own; unfollowing a tag one doesn't follow leaves the
 * others' follows alone; the Discover tab's hot topics hold the music tracks beside the tags.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLikedTopicFollowTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void end() {
        AppSteps.end();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTagFollowedFromAnothersListIsUnfollowedFromOnesOwn() throws Exception {
        Store store = server.store();
        JsonObject ann = ServerUsers.add(store, "Ann", 8);
        JsonObject bo = ServerUsers.add(store, "Bo", 8);
        ServerVideos.add(store, bo.get("uid").getAsLong(), "Moss on the wall", "velvet moss");
        follow(store, bo, "velvet moss");
        ServerUsers.signIn(ann);

        UserLikedTopicActivity bos = open(bo, 1);
        ServerUsers.waitFor(() -> shownTexts(bos).contains("[velvet moss]"));
        row(bos).findViewById(R.id.follow_btn).performClick();
        ServerUsers.waitFor(() -> follows(store, ann).contains("velvet moss")
                && bos.getTitle().toString().endsWith("(2)"));

        UserLikedTopicActivity mine = open(ann, 1);
        ServerUsers.waitFor(() -> shownTexts(mine).contains("[velvet moss]"));
        assertTrue(shownTexts(mine), shownTexts(mine).contains("[  2 ]"));
        assertTrue(row(mine).findViewById(R.id.follow_btn).isSelected());
        row(mine).findViewById(R.id.follow_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerUsers.waitFor(() -> follows(store, ann).isEmpty()
                && mine.getTitle().toString().equals(mine.getString(R.string.user_topic_text)));
        assertEquals("[velvet moss]", follows(store, bo).toString());
    }

    @Test
    public void unfollowingATagNotFollowedChangesNoFollow() throws Exception {
        Store store = server.store();
        JsonObject cy = ServerUsers.add(store, "Cy", 8);
        JsonObject di = ServerUsers.add(store, "Di", 8);
        follow(store, di, "quiet pond");
        ServerUsers.signIn(cy);

        CommonResultResponse answer = InternetUtil.request(context, new VideoUnFollowTopicRequest("quiet pond", "other"));

        assertEquals(0, answer.result);
        assertTrue(follows(store, cy).isEmpty());
        assertEquals("[quiet pond]", follows(store, di).toString());
    }

    @Test
    public void hotTopicsHoldMusicTracksBesideTagsTheMostUsedFirst() throws Exception {
        Store store = server.store();
        long uid = ServerUsers.add(store, "Eli", 8).get("uid").getAsLong();
        for (String title : new String[] {"Tune one", "Tune two", "Tune three"}) {
            JsonObject video = ServerVideos.add(store, uid, title, title.equals("Tune one") ? new String[] {"humming"} : new String[0]);
            synchronized (store) {
                video.addProperty("audioId", 9907);
                video.addProperty("audioTitle", "Morning Hum");
                video.addProperty("audioSinger", "The Bees");
            }
        }

        VideoPage page = TopicManager.getInstance(context).fetchHotTopics(0, 1000);

        assertEquals(0, page.total);
        List<String> titles = new ArrayList<>();
        VideoGroup music = null;
        for (VideoGroup group : page.videos) {
            titles.add(group.isAudioGroup() ? group.cover : group.title);
            music = group.isAudioGroup() && group.cover.equals("Morning Hum") ? group : music;
        }
        assertTrue(titles.toString(), titles.indexOf("Morning Hum") < titles.indexOf("humming"));
        assertEquals("The Bees", music.tag);
        assertEquals(9907, music.createTime);
        assertEquals(3, music.videos.size());
        assertFalse(page.hasMore);
        assertTrue(TopicManager.getInstance(context).fetchHotTopics(page.videos.size(), 10).videos.isEmpty());
    }

    private UserLikedTopicActivity open(JsonObject user, long count) {
        Intent intent = new Intent(context, UserLikedTopicActivity.class)
                .putExtra("userId", user.get("uid").getAsLong()).putExtra("topic_count", count);
        return AppSteps.open(UserLikedTopicActivity.class, intent);
    }

    /** The first topic row that the screen shows. */
    private static android.view.View row(UserLikedTopicActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.topic_title) instanceof TextView) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no topic row");
    }

    private static void follow(Store store, JsonObject user, String tag) {
        synchronized (store) {
            JsonObject row = new JsonObject();
            row.add("uid", user.get("uid"));
            row.addProperty("tag", tag);
            row.addProperty("time", System.currentTimeMillis());
            store.table("tagFollows").add(row);
        }
    }

    private static List<String> follows(Store store, JsonObject user) {
        List<String> tags = new ArrayList<>();
        synchronized (store) {
            for (JsonObject row : store.select("tagFollows", row -> row.get("uid").equals(user.get("uid")))) {
                tags.add(row.get("tag").getAsString());
            }
        }
        return tags;
    }
}
