package com.cyvolio.shortvideolib.activity.music;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideolib.ShootSteps;
import com.cyvolio.shortvideolib.adapter.BaseCommonListAdapter;
import com.cyvolio.shortvideolib.adapter.MultiViewInfo;
import com.cyvolio.shortvideolib.adapter.ViewHolder;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.music.MusicUtil;
import com.cyvolio.shortvideolib.music.XlpsLocalMusic;
import com.cyvolio.shortvideolib.view.music.XlpsAudioWavView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.sensetime.stmobile.ui.XunleiStickerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Shoot tab: music chosen from the server's categories is downloaded into the app's music
 * store and the recorder opens with it; a sticker of the server's effects is downloaded there. The
 * music lists' adapter base is set on a list before it holds items.
 */
@RunWith(RobolectricTestRunner.class)
public class ShootWithMusicTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void end() {
        AppSteps.end();
        ShootSteps.end();
    }

    @Test
    public void musicAndAStickerFromTheServerComeToTheRecorder() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Store store = server.store();
        byte[] song = bytes(6000);
        byte[] effect = bytes(900);
        synchronized (store) {
            JsonObject category = new JsonObject();
            category.addProperty("categoryId", 1);
            category.addProperty("name", "Hot");
            category.addProperty("orderId", 1);
            store.table("audioCategories").add(category);
            JsonObject audio = new JsonObject();
            audio.addProperty("audioId", 7701);
            JsonArray categories = new JsonArray();
            categories.add(1);
            audio.add("categoryIds", categories);
            audio.addProperty("title", "Harbor Lights");
            audio.addProperty("singer", "Mira");
            audio.addProperty("file", store.putFile(song, "mp3"));
            audio.addProperty("duration", 14);
            audio.addProperty("orderId", 7701);
            store.table("audios").add(audio);
            JsonObject classify = new JsonObject();
            classify.addProperty("classifyId", 77);
            classify.addProperty("name", "Hats");
            classify.addProperty("orderBy", 1);
            store.table("stickerClassifys").add(classify);
            JsonObject sticker = new JsonObject();
            sticker.addProperty("stickerId", "7702");
            sticker.addProperty("classifyId", 77);
            sticker.addProperty("name", "Party hat");
            sticker.addProperty("magic", store.putFile(effect, "zip"));
            sticker.addProperty("orderBy", 1);
            store.table("stickers").add(sticker);
        }
        ShootSteps.signIn(store);

        // The Shoot tab opens the music screen over the recorder.
        MainActivity main = AppSteps.open(MainActivity.class, null);
        main.findViewById(R.id.tab_upload).performClick();
        Activity music = ShootSteps.next(main, XunleiCategoryNewActivity.class);
        View root = music.getWindow().getDecorView();
        ShootSteps.tap(root, "Harbor Lights");
        ShootSteps.tap(root, "Select music");

        File stored = new File(MusicConfigHelper.getMusicPathByMusicId(7701));
        Activity recorder = ShootSteps.next(music, XunleiStickerActivity.class);
        assertArrayEquals(song, Files.readAllBytes(stored.toPath()));

        ShootSteps.await("the server's stickers", () -> XlpsActionManager.getInstance().existAction());
        ShootSteps.tap(recorder.getWindow().getDecorView(), "道具");
        // The first cell of the first page is the DIY one; the server's sticker follows it.
        View[] cell = new View[1];
        ShootSteps.await("the sticker's cell", () -> (cell[0] = stickerCell(ShootSteps.layout(recorder.getWindow().getDecorView()))) != null);
        cell[0].performClick();
        XlpsActionItem item = XlpsActionManager.getInstance().getXlpsActionCategoryVo().xlpsActionCategoryItems.get(0).stickers.get(0);
        ShootSteps.await("the sticker downloaded", () -> new File(item.getFilePath()).length() == effect.length);
        assertArrayEquals(effect, Files.readAllBytes(new File(item.getFilePath()).toPath()));
    }

    /** The music screen closed while its chosen track downloads: the download ends with no screen to open. */
    @Test
    public void aTrackDownloadedAfterItsScreenClosedOpensNothing() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Store store = server.store();
        synchronized (store) {
            // A track of the hot list (category 1), which the screen shows first.
            JsonObject audio = new JsonObject();
            audio.addProperty("audioId", 7705);
            JsonArray categories = new JsonArray();
            categories.add(1);
            audio.add("categoryIds", categories);
            audio.addProperty("title", "Slow River");
            audio.addProperty("file", store.putFile(bytes(5000), "mp3"));
            audio.addProperty("duration", 12);
            audio.addProperty("orderId", 7705);
            store.table("audios").add(audio);
        }
        ShootSteps.signIn(store);
        ActivityController<XunleiCategoryNewActivity> controller = Robolectric.buildActivity(XunleiCategoryNewActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        ShootSteps.tap(root, "Slow River");
        MusicInfo track = ((XunleiCategoryFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("category")).currentSelectMusic;
        View[] select = new View[1];
        ShootSteps.await("Select music shown", () -> (select[0] = ShootSteps.text(ShootSteps.layout(root), "Select music")) != null);
        while (!select[0].isClickable()) {
            select[0] = (View) select[0].getParent();
        }
        // The screen closes before the main thread hears of the download.
        select[0].performClick();
        controller.pause().stop().destroy();
        ShootSteps.await("the download's end", () -> track.localPath != null);
    }

    /** A phone's track without album art is copied into the music store all the same. */
    @Test
    public void aLocalTrackWithoutACoverIsCopiedIntoTheMusicStore() throws Exception {
        File track = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp3");
        byte[] song = bytes(3000);
        Files.write(track.toPath(), song);
        XlpsLocalMusic music = new XlpsLocalMusic();
        music.setMusicId(7703);
        music.setPath(track.getPath());
        assertTrue(MusicUtil.copyToMusicDir(music));
        assertArrayEquals(song, Files.readAllBytes(new File(MusicUtil.createMusicDir(7703), "audio.mp3").toPath()));
    }

    /** A cover of the icon's size (400x400 decodes at half, 200x200) is kept as the track's icon. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLocalTrackWithACoverOfTheIconSizeIsCopiedWithItsIcon() throws Exception {
        File track = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp3");
        Files.write(track.toPath(), bytes(3000));
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        XlpsLocalMusic music = new XlpsLocalMusic();
        music.setMusicId(7704);
        music.setPath(track.getPath());
        music.setCoverPath(cover.getPath());
        assertTrue(MusicUtil.copyToMusicDir(music));
        assertTrue(new File(MusicUtil.createMusicDir(7704), "icon_without_name.png").length() > 0);
    }

    /** The played part of the music clip's wave stays drawn when the view is drawn again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePlayedWaveStaysOnARedraw() {
        Bitmap wave = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        wave.eraseColor(Color.RED);
        XlpsAudioWavView view = new XlpsAudioWavView(RuntimeEnvironment.getApplication());
        view.setSize(100, 20);
        view.setBitmap(wave);
        view.setType(XlpsAudioWavView.DYNAMIC);
        view.update(0, 50);
        Bitmap screen = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        screen.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(10, 10));
    }

    @Test
    public void aListAdapterWithNoItemsYetIsSetOnAList() {
        BaseCommonListAdapter<MultiViewInfo> adapter = new BaseCommonListAdapter<MultiViewInfo>(RuntimeEnvironment::getApplication) {
            @Override
            protected View bindView(Context context, int position, MultiViewInfo item) {
                return new View(context);
            }

            @Override
            protected int getLayoutId(int position, MultiViewInfo item) {
                return 0;
            }

            @Override
            protected void refreshData(ViewHolder holder, View itemView, MultiViewInfo item, int position) {
            }
        };
        new ListView(RuntimeEnvironment.getApplication()).setAdapter(adapter);
    }

    /** The first cell that shows a sticker's picture, or null. */
    private static View stickerCell(View view) {
        if (view.getId() == R.id.xlps_iv_sticker && view.getVisibility() == View.VISIBLE) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = stickerCell(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }
}
