package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.search.SearchResponse;
import com.cyvolio.shortvideo.api.search.SearchService;
import com.cyvolio.shortvideo.api.video.VideoTagSearchRequest;
import com.cyvolio.shortvideo.api.video.VideoTagSearchResponse;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shortvideoserver.ServerUsers;
import shortvideoserver.ServerVideos;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shortvideoserver.ServerUsers.shownTexts;

/**
 * Searching against the replacement server: what a person types finds users and topics, a topic
 * found opens its videos; an empty keyword finds nothing, pages go on after their last row and the
 * title editors' tag suggestions are the most used tags (of one user, when asked).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void end() {
        AppSteps.end();
    }

    @Test
    public void typingFindsUsersAndTopicsAndATopicOpensItsVideos() throws Exception {
        Store store = server.store();
        long uid = ServerUsers.add(store, "Quillon", 8).get("uid").getAsLong();
        ServerVideos.add(store, uid, "Quince jam", "quince jam");
        ServerVideos.add(store, uid, "Quince tart", "quince jam", "baking");
        SearchActivity activity = AppSteps.open(SearchActivity.class, null);

        ((EditText) activity.findViewById(android.R.id.input)).setText("qui");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ServerUsers.waitFor(() -> shownTexts(activity).contains("[Quillon][2 videos, 0 fans]"));
        assertTrue(shownTexts(activity), shownTexts(activity).contains("[quince jam][2 videos]"));

        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().equals("quince jam")) {
                list.getChildAt(i).performClick();
            }
        }
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicVideoActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("quince jam", topic.getStringExtra("tag"));
    }

    @Test
    public void anEmptyKeywordFindsNothingAndAPageGoesOnAfterItsLastRow() throws Exception {
        Store store = server.store();
        long uid = ServerUsers.add(store, "Pagina", 8).get("uid").getAsLong();
        ServerVideos.add(store, uid, "One", "pager-a", "pager-b", "pager-c");
        SearchService search = HttpClientManager.getInstance(context).getDefaultRetrofit().create(SearchService.class);

        SearchResponse empty = search.search("all", "", "", 20, 1).executeBody();
        assertTrue(empty.tags.isEmpty() && empty.users.isEmpty());

        SearchResponse first = search.search("tag", "pager-", "", 2, 1).executeBody();
        SearchResponse second = search.search("tag", "pager-", first.tags.get(1).rowkey, 2, 1).executeBody();
        List<String> keys = new ArrayList<>();
        for (SearchResponse.VideoTagDTO tag : first.tags) {
            keys.add(tag.key);
        }
        keys.add(second.tags.get(0).key);
        assertEquals(3, first.tagCount);
        assertEquals(1, second.tags.size());
        assertTrue(keys.toString(), keys.contains("pager-a") && keys.contains("pager-b") && keys.contains("pager-c"));
    }

    @Test
    public void tagSuggestionsWithoutAKeywordAreTheMostUsedTagsOfTheUserAsked() throws Exception {
        Store store = server.store();
        long maker = ServerUsers.add(store, "Tagger", 8).get("uid").getAsLong();
        long other = ServerUsers.add(store, "Other", 8).get("uid").getAsLong();
        ServerVideos.add(store, maker, "A", "zest-once");
        ServerVideos.add(store, maker, "B", "zest-thrice");
        ServerVideos.add(store, other, "C", "zest-thrice");
        ServerVideos.add(store, other, "D", "zest-thrice", "zest-other");

        List<String> all = keys(new VideoTagSearchRequest(null, 100, null, null));
        assertTrue(all.toString(), all.indexOf("zest-thrice") < all.indexOf("zest-once"));
        List<String> makers = keys(new VideoTagSearchRequest("zest", 100, maker, null));
        assertEquals("[zest-thrice, zest-once]", makers.toString());
    }

    @Test
    public void aPlacePageTellsItsVideosAuthorsAndTheStarsByName() throws Exception {
        Store store = server.store();
        long uid = ServerUsers.add(store, "Placida", 8).get("uid").getAsLong();
        for (String title : new String[] {"Harbour", "Pier"}) {
            JsonObject video = ServerVideos.add(store, uid, title, "harbour");
            video.addProperty("locationCode", "place-" + uid);
            video.addProperty("locationName", "Old Harbour");
            video.addProperty("locationType", 1);
            video.addProperty("plays", 4000);
        }
        // a more played author of another place is no star of this one
        ServerVideos.add(store, ServerUsers.add(store, "Farhaven", 8).get("uid").getAsLong(), "Inland", "harbour")
                .addProperty("plays", 90000);
        Intent intent = new Intent(context, LocationVideoActivity.class).putExtra("location_code", "place-" + uid)
                .putExtra("location_name", "Old Harbour").putExtra("location_type", 1);
        LocationVideoActivity activity = AppSteps.open(LocationVideoActivity.class, intent);

        ServerUsers.waitFor(() -> shownTexts(activity).contains("[Placida][ID: " + uid + "]")
                && shownTexts(activity).startsWith("[Old Harbour][2][8000][1]"));
        assertTrue(shownTexts(activity), !shownTexts(activity).contains("Farhaven"));
    }

    private List<String> keys(VideoTagSearchRequest request) throws Exception {
        List<String> keys = new ArrayList<>();
        VideoTagSearchResponse response = InternetUtil.request(context, request);
        for (VideoTagSearchResponse.VideoTagDTO tag : response.tags) {
            keys.add(tag.key);
        }
        return keys;
    }
}
