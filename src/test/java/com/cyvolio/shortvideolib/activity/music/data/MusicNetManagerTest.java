package com.cyvolio.shortvideolib.activity.music.data;

import com.cyvolio.shortvideolib.ShootSteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The music lists page on as the screens ask: a category after its last track, a search after its last row. */
@RunWith(RobolectricTestRunner.class)
public class MusicNetManagerTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        ShootSteps.end();
    }

    @Test
    public void categoriesAndSearchesPageOnFromTheirLastItem() throws Exception {
        Store store = server.store();
        synchronized (store) {
            for (int i = 1; i <= 3; i++) {
                JsonObject audio = new JsonObject();
                audio.addProperty("audioId", 8800 + i);
                JsonArray categories = new JsonArray();
                categories.add(88);
                audio.add("categoryIds", categories);
                audio.addProperty("title", "Tide " + i);
                audio.addProperty("singer", i == 2 ? "Noor" : "Ines");
                audio.addProperty("orderId", 8800 + i);
                store.table("audios").add(audio);
            }
        }
        ShootSteps.signIn(store);

        MusicVo first = MusicVo.stringToMusicVo(list(0), 2, "Sea");
        assertEquals("[Tide 1, Tide 2]", titles(first.musicInfos));
        assertTrue(first.hasMore);
        MusicVo next = MusicVo.stringToMusicVo(list(first.musicInfos.get(1).orderId), 2, "Sea");
        assertEquals("[Tide 3]", titles(next.musicInfos));
        assertFalse(next.hasMore);

        MusicSearchVo found = search("INES", "");
        assertEquals("[Tide 1]", titles(found.musicInfos));
        assertEquals(2, found.count);
        assertTrue(found.hasMore);
        assertEquals("[Tide 3]", titles(search("ines", found.musicInfos.get(0).rowKey).musicInfos));
    }

    private static String list(long after) throws InterruptedException {
        Object[] answer = new Object[1];
        MusicNetManager.getInstance().getMusicByCategoryId(callback(answer), 88, after, 2);
        ShootSteps.await("the list", () -> answer[0] != null);
        return (String) answer[0];
    }

    private static MusicSearchVo search(String keyword, String after) throws InterruptedException {
        Object[] answer = new Object[1];
        MusicNetManager.getInstance().searchMusicByKeyword(callback(answer), keyword, 1, after);
        ShootSteps.await("the search", () -> answer[0] != null);
        return (MusicSearchVo) answer[0];
    }

    private static ResultCallback<Object> callback(Object[] answer) {
        return new ResultCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                answer[0] = response;
            }

            @Override
            public void onError() {
                answer[0] = "error";
            }
        };
    }

    private static String titles(List<MusicInfo> infos) {
        List<String> titles = new ArrayList<>();
        for (MusicInfo info : infos) {
            titles.add(info.title);
        }
        return titles.toString();
    }
}
