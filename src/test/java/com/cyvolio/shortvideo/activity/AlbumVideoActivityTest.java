package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.fragment.ShortVideoFlowFragment;
import com.cyvolio.shortvideo.video.AlbumInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shortvideoserver.VideoFixtures.user;
import static shortvideoserver.VideoFixtures.video;
import static shortvideoserver.VideoFixtures.wifiAndPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlbumVideoActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
    }

    /** The album the operations' link opens: its name, maker and count, and its videos in its order, from the server. */
    @Test
    public void albumShowsItsVideosFromTheServer() throws Exception {
        Store store = server.store();
        JsonObject maker = user(store, "Ines");
        JsonObject dawn = video(store, maker, "Harbour at dawn", 7);
        JsonObject noon = video(store, maker, "Harbour at noon", 3);
        JsonObject album = new JsonObject();
        synchronized (store) {
            album.addProperty("id", store.nextId("albums", "id"));
            album.addProperty("name", "Harbour days");
            album.add("uid", maker.get("uid"));
            JsonArray ids = new JsonArray();
            ids.add(noon.get("videoId"));
            ids.add(dawn.get("videoId"));
            album.add("videoIds", ids);
            store.table("albums").add(album);
        }
        wifiAndPlayer();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumVideoActivity.class)
                .putExtra("albumId", album.get("id").getAsLong());
        AlbumVideoActivity activity = AppSteps.open(AlbumVideoActivity.class, intent);
        View list = activity.findViewById(R.id.id_stickynavlayout_innerscrollview);
        AppSteps.await("the album's videos", () -> playCounts(list).equals(Arrays.asList("3", "7")));
        assertEquals(activity.getString(R.string.album_name, "Harbour days"),
                ((TextView) activity.findViewById(R.id.album_name)).getText().toString());
        assertEquals(activity.getString(R.string.album_creator, "Ines"),
                ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        assertEquals(activity.getResources().getQuantityString(R.plurals.video_num, 2, 2),
                ((TextView) activity.findViewById(R.id.video_num)).getText().toString());
    }

    /** The play counts the list's cells show, in order. */
    private static List<String> playCounts(View view) {
        List<String> counts = new ArrayList<>();
        if (view.getId() == R.id.tv_play_count) {
            counts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            counts.addAll(playCounts(((ViewGroup) view).getChildAt(i)));
        }
        return counts;
    }

    @Test
    public void albumFlowFillsTheHeaderFromTheFirstAlbumInfoOnly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumVideoActivity.class).putExtra("albumId", 7L);
        AlbumVideoActivity activity = Robolectric.buildActivity(AlbumVideoActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShortVideoFlowFragment);

        RxBus.getInstance().post(new AlbumInfo("Trips", "ann", null, 5));
        ShadowLooper.idleMainLooper();
        RxBus.getInstance().post(new AlbumInfo("Other", "bob", null, 1));
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.album_name, "Trips"),
                ((TextView) activity.findViewById(R.id.album_name)).getText().toString());
        assertEquals(activity.getString(R.string.album_creator, "ann"),
                ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_album_user_header).getVisibility());
    }

    @Test
    public void missingAlbumIdFinishes() {
        AlbumVideoActivity activity = Robolectric.buildActivity(AlbumVideoActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
