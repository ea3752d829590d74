package com.cyvolio.shortvideo.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvolio.shortvideo.activity.VideoDetailActivity;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static shortvideoserver.VideoFixtures.comment;
import static shortvideoserver.VideoFixtures.find;
import static shortvideoserver.VideoFixtures.signIn;
import static shortvideoserver.VideoFixtures.tap;
import static shortvideoserver.VideoFixtures.user;
import static shortvideoserver.VideoFixtures.video;
import static shortvideoserver.VideoFixtures.waitFor;

/** The comments of a video against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class VideoCommentTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    /**
     * The comment panel lists a video's comments; a person comments (naming the author), replies
     * to another's comment and likes it; each reaches the server and the people concerned.
     */
    @Test
    public void commentReplyAndLike() throws Exception {
        Store store = server.store();
        JsonObject author = user(store, "Lina");
        JsonObject other = user(store, "Theo");
        JsonObject viewer = user(store, "Max");
        JsonObject video = video(store, author, "Harbour lights", 0);
        JsonObject theirs = comment(store, video, other, "Lovely colours");
        signIn(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("video_id", video.get("videoId").getAsLong());
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        View pages = activity.findViewById(R.id.view_pager);
        waitFor("the video", () -> find(pages, "Harbour lights") != null);
        pages.findViewById(R.id.ll_comment).performClick();
        View panel = activity.findViewById(R.id.comment_container);
        waitFor("the comments", () -> panel.findViewById(R.id.lv_comment_list) != null
                && find(panel.findViewById(R.id.lv_comment_list), "Lovely colours") != null);
        View list = panel.findViewById(R.id.lv_comment_list);

        send(panel, "@Lina so calm");
        waitFor("the comment", () -> find(list, "@Lina so calm") != null);
        assertEquals(1, messages(store, author, "comment").size());
        assertEquals(1, messages(store, author, "at").size());

        tap(list, "Lovely colours");
        send(panel, "Agreed!");
        waitFor("the reply", () -> find(list, "//@Theo: Lovely colours") != null);
        JsonObject reply = store.find("comments", "text", "Agreed!");
        assertEquals(theirs.get("id"), reply.get("replyTo"));
        assertEquals(reply.get("id"), messages(store, other, "reply").get(0).get("commentId"));

        View row = find(list, "Lovely colours");
        while (row.findViewById(R.id.ll_praise) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.ll_praise).performClick();
        waitFor("the comment's like", () -> messages(store, other, "commentLike").size() == 1);
    }

    private static void send(View panel, String text) {
        ViewGroup input = (ViewGroup) panel.findViewById(R.id.input_container);
        ((EditText) input.getChildAt(0)).setText(text);
        input.getChildAt(1).performClick();
    }

    private static List<JsonObject> messages(Store store, JsonObject to, String kind) {
        synchronized (store) {
            return store.select("messages", m -> m.get("toUid").equals(to.get("uid")) && m.get("kind").getAsString().equals(kind));
        }
    }
}
