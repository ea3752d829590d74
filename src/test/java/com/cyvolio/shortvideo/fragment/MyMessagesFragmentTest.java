package com.cyvolio.shortvideo.fragment;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.MyAtActivity;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.message.MessageCountResponse;
import com.cyvolio.shortvideo.api.message.MessageResponse;
import com.cyvolio.shortvideo.api.video.VideoPraiseRequest;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentAddRequest;
import com.cyvolio.shortvideo.video.MessageRepository;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shortvideoserver.ServerUsers.shownTexts;

/** The Messages tab and the message lists show what other users did, from the server's messages. */
@RunWith(RobolectricTestRunner.class)
public class MyMessagesFragmentTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        AppSteps.end();
    }

    private static long video(Store store, JsonObject owner, String title) {
        synchronized (store) {
            JsonObject video = new JsonObject();
            long videoId = store.nextId("videos", "videoId");
            video.addProperty("videoId", videoId);
            video.addProperty("gcid", "g" + videoId);
            video.addProperty("uid", owner.get("uid").getAsLong());
            video.addProperty("title", title);
            video.addProperty("status", 1);
            store.table("videos").add(video);
            return videoId;
        }
    }

    /** What FROM did to TO, as the areas of the server record it (a follow: as UserArea does). */
    private static void act(Store store, JsonObject from, JsonObject to, String kind, long videoId, Long commentId, String text) {
        JsonObject fields = new JsonObject();
        fields.addProperty("videoId", videoId);
        if (commentId != null) {
            fields.addProperty("commentId", commentId);
        }
        if (text != null) {
            fields.addProperty("text", text);
        }
        synchronized (store) {
            store.addMessage(to.get("uid").getAsLong(), from.get("uid").getAsLong(), kind, fields);
        }
    }

    @Test
    public void messagesTabListsWhatOthersDidAndAListThatWasSeenLosesItsBadge() throws Exception {
        Store store = server.store();
        JsonObject mia = ServerUsers.add(store, "Mia", 8);
        JsonObject ravi = ServerUsers.add(store, "Ravi", 8);
        long harbour = video(store, mia, "Harbour at dawn");
        // Ravi, signed in, likes Mia's video and comments on it naming her, as the app sends them.
        ServerUsers.signIn(ravi);
        Context context = RuntimeEnvironment.getApplication();
        VideoPraiseRequest like = new VideoPraiseRequest();
        like.videoId = harbour;
        like.gcid = "g" + harbour;
        InternetUtil.request(context, like);
        VideoCommentAddRequest comment = new VideoCommentAddRequest();
        comment.videoId = comment.sourceId = comment.triggerId = String.valueOf(harbour);
        comment.typeId = VideoCommentAddRequest.TYPE_ID_VIDEO;
        comment.tId = "g" + harbour;
        comment.comment = "Lovely light @Mia";
        InternetUtil.request(context, comment);
        act(store, ravi, mia, "follow", 0, null, null);
        ServerUsers.signIn(mia);

        MainActivity main = AppSteps.open(MainActivity.class, null);
        main.findViewById(R.id.tab_message).performClick();
        ServerUsers.waitFor(() -> shownTexts(main).contains("[Lovely light @Mia]"));
        assertTrue(shownTexts(main).contains("[@Ravi  commented on your video]"));
        assertEquals("1", ((TextView) main.findViewById(R.id.praise)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.notification)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.msg_at)).getText().toString());

        main.findViewById(R.id.at_container).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        MyAtActivity mentions = Robolectric.buildActivity(MyAtActivity.class, started).setup().get();
        ServerUsers.waitFor(() -> shownTexts(mentions).contains("[@Ravi  mentioned you in a comment]"));

        MessageCountResponse counts = MessageRepository.getInstance().fetchMessageCount().toBlocking().first();
        assertEquals(0, counts.atCount);
        assertEquals(1, counts.praiseCount);
        assertEquals(1, counts.notifyCount);
    }

    @Test
    public void listsArePagedNewestFirstAndHoldOnlyTheSignedInUsersMessages() throws Exception {
        Store store = server.store();
        JsonObject noor = ServerUsers.add(store, "Noor", 8);
        JsonObject sam = ServerUsers.add(store, "Sam", 8);
        long cats = video(store, noor, "Cats");
        for (int i = 1; i <= 22; i++) {
            act(store, sam, noor, "comment", cats, null, "comment " + i);
        }
        act(store, noor, sam, "comment", video(store, sam, "Dogs"), null, "not Noor's");
        ServerUsers.signIn(noor);

        MessageResponse first = MessageRepository.getInstance().fetchMessages(1, 20, "").toBlocking().first();
        assertEquals(20, first.messages.size());
        assertTrue(first.hasMore);
        assertEquals("comment 22", first.messages.get(0).title);
        MessageResponse second = MessageRepository.getInstance()
                .fetchMessages(1, 20, first.messages.get(19).rowkey).toBlocking().first();
        assertEquals(2, second.messages.size());
        assertFalse(second.hasMore);
        assertEquals("comment 1", second.messages.get(1).title);
        assertEquals(String.valueOf(cats), second.messages.get(1).resourceId);

        // A video taken down is no resource any more: the row shows the deleted placeholder.
        synchronized (store) {
            store.find("videos", "videoId", cats).addProperty("deleted", true);
        }
        assertFalse(MessageRepository.getInstance().fetchMessages(1, 20, "").toBlocking().first().messages.get(0).hasResource);
    }

    @Test
    public void withoutAValidTicketTheListIsRefusedAsNotSignedIn() throws Exception {
        JsonObject gone = ServerUsers.add(server.store(), "Gone", 8);
        ServerUsers.signIn(gone);
        synchronized (server.store()) {
            gone.addProperty("token", "signed-out");
        }

        MessageResponse response = MessageRepository.getInstance().fetchMessages(1, 20, "").toBlocking().first();
        assertEquals(7, response.code);
    }
}
