package com.sensetime.stmobile.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.common.loading.RoundProgressBar;
import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideolib.ShootSteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.action.XlpsActionCategoryItem;
import com.sensetime.stmobile.action.XlpsActionCategoryVo;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.sensetime.stmobile.ui.picksticker.XunleiNewPickStickFragment;
import com.sensetime.stmobile.ui.picksticker.XunleiStickerNewPageFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.sybedor.android.R;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XunleiStickerActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<XunleiStickerActivity> controller;

    @After
    public void end() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppSteps.end();
        ShootSteps.end();
    }

    @Test
    public void withItsPermissionsTheRecorderOpensOnItsLayout() {
        grantTheRecordersPermissions();
        ActivityController<XunleiStickerActivity> controller = Robolectric.buildActivity(XunleiStickerActivity.class);
        XunleiStickerActivity activity = controller.setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.findViewById(R.id.xunlei_activity_xunelei_sticker));
        View recorder = activity.findViewById(R.id.xunlei_sticker_view);
        assertNotNull(recorder);
        assertNotNull(activity.findViewById(R.id.long_press_preview_control));
        assertNotNull(activity.findViewById(R.id.speed_ctrl_layout));
    }

    @Test
    public void backDuringACountdownLeavesTheClosedFrameTipHidden() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantTheRecordersPermissions();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The countdown's ring plays, as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File clip = folder.newFile("clip1.mp4");
        ShotDraft draft = new ShotDraft();
        draft.mVideos = new LinkedHashMap<>();
        draft.mVideos.put(clip.getPath(), 4000L);
        Intent intent = new Intent(app, XunleiStickerActivity.class).putExtra(XunleiStickerActivity.VIDEO_DRAFT, draft);
        XunleiStickerActivity activity = Robolectric.buildActivity(XunleiStickerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The frame tip is closed; a countdown hides it, and backing out of the countdown keeps it so.
        activity.findViewById(R.id.xunlei_countdownSwitch).performClick();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.xlps_video_last_frame).getVisibility());
    }

    @Test
    public void aStickerPickedOnTheFourthCategoryShowsItsDownloadOnThatPage() throws Exception {
        View cell = downloadTheStickerOfTheFourthCategory();

        RoundProgressBar progress = (RoundProgressBar) cell.findViewById(R.id.xlps_action_download_progress);
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void theStickerChosenOnTheFourthCategoryStaysMarkedWhenTheRecorderComesBack() throws Exception {
        View cell = downloadTheStickerOfTheFourthCategory();
        cell.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cell.isSelected());

        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        ShootSteps.layout(controller.get().getWindow().getDecorView());

        assertTrue(cell.isSelected());
    }

    @Test
    public void aMusicWhoseDownloadFailsIsToldAboutWhenTheRecorderOpensWithIt() throws Exception {
        grantTheRecordersPermissions();
        Store store = server.store();
        synchronized (store) {
            JsonObject audio = new JsonObject();
            audio.addProperty("audioId", 8870);
            JsonArray categories = new JsonArray();
            categories.add(1);
            audio.add("categoryIds", categories);
            audio.addProperty("title", "Lost Tune");
            audio.addProperty("singer", "Nobody");
            // The music's file is not on the server: its download fails.
            audio.addProperty("file", "gone-8870.mp3");
            audio.addProperty("duration", 14);
            audio.addProperty("orderId", 8870);
            store.table("audios").add(audio);
        }
        ShootSteps.signIn(store);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XunleiStickerActivity.class);
        intent.putExtra(XunleiStickerActivity.MUSIC_ID, 8870L);
        controller = Robolectric.buildActivity(XunleiStickerActivity.class, intent).setup();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        ShootSteps.await("the failed download told", () -> !shown.isEmpty() && ShootSteps.text(
                shown.get(shown.size() - 1).getView(), "哎呀，出错了，请重试") != null);
    }

    /** Two recorded parts composed into a folder that is gone: the compose reports its failure. */
    @Test
    public void composingIntoAFolderThatIsGoneReportsTheFailure() throws Exception {
        List<String> parts = new ArrayList<>();
        parts.add(folder.newFile("part1.mp4").getPath());
        parts.add(folder.newFile("part2.mp4").getPath());
        CountDownLatch failed = new CountDownLatch(1);
        XlpsMultiVideoComposeHelper.compose(parts, new File(folder.getRoot(), "gone/all.mp4").getPath(),
                new XlpsMultiVideoComposeHelper.ComposeListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onComplete(String outPath) {
                    }

                    @Override
                    public void onError() {
                        failed.countDown();
                    }
                });
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }

    /**
     * Four categories of one sticker each on the server; the recorder's sticker picker opened, the
     * fourth category chosen and its sticker tapped until downloaded: answers the sticker's cell.
     */
    private View downloadTheStickerOfTheFourthCategory() throws Exception {
        ShadowChoreographer.setPaused(true);
        grantTheRecordersPermissions();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Store store = server.store();
        byte[] effect = new byte[900];
        effect[0] = 'P';
        synchronized (store) {
            if (store.find("stickerClassifys", "classifyId", 884L) == null) {
                for (int i = 1; i <= 4; i++) {
                    JsonObject classify = new JsonObject();
                    classify.addProperty("classifyId", 880 + i);
                    classify.addProperty("name", "Shelf " + i);
                    classify.addProperty("orderBy", 880 + i);
                    store.table("stickerClassifys").add(classify);
                    JsonObject sticker = new JsonObject();
                    sticker.addProperty("stickerId", "88" + i);
                    sticker.addProperty("classifyId", 880 + i);
                    sticker.addProperty("name", "Sticker " + i);
                    effect[1] = (byte) i;
                    sticker.addProperty("magic", store.putFile(effect.clone(), "zip"));
                    sticker.addProperty("orderBy", 1);
                    store.table("stickers").add(sticker);
                }
            }
        }
        ShootSteps.signIn(store);
        ShootSteps.await("the server's sticker categories", () -> legalCategories().size() >= 4
                && legalCategories().get(legalCategories().size() - 1).classifyId == 884);

        controller = Robolectric.buildActivity(XunleiStickerActivity.class).setup();
        XunleiStickerActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        ShootSteps.tap(root, "道具");
        ShootSteps.await("the sticker picker", () -> ShootSteps.layout(root).findViewById(R.id.xlps_pick_stick) != null);

        // The fourth of this test's categories is the last icon of the strip.
        int index = legalCategories().size() - 1;
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.xlps_pick_stick);
        strip.scrollToPosition(index);
        ShootSteps.layout(root);
        RecyclerView.ViewHolder icon = strip.findViewHolderForAdapterPosition(index);
        icon.itemView.findViewById(R.id.xlps_action_category_item_icon).performClick();
        ShadowLooper.idleMainLooper();
        ShootSteps.layout(root);

        // The cell of the sticker on the page now shown.
        View cell = shownPage(activity, index).getView().findViewById(R.id.xlps_action_layout);
        XlpsActionItem item = legalCategories().get(index).stickers.get(0);
        item.tryRemoveFile();
        cell.performClick();
        ShootSteps.await("the sticker downloaded", () -> !item.isDownloading()
                && new File(item.getFilePath()).length() == effect.length);
        ShadowLooper.idleMainLooper();
        ShootSteps.layout(root);
        return cell;
    }

    private static List<XlpsActionCategoryItem> legalCategories() {
        List<XlpsActionCategoryItem> legal = new ArrayList<>();
        XlpsActionCategoryVo vo = XlpsActionManager.getInstance().getXlpsActionCategoryVo();
        if (vo != null && vo.xlpsActionCategoryItems != null) {
            for (XlpsActionCategoryItem item : vo.xlpsActionCategoryItems) {
                if (XlpsActionManager.getInstance().isLegalXlpsActionCategoryItem(item)) {
                    legal.add(item);
                }
            }
        }
        return legal;
    }

    /** The page fragment of page INDEX that the picker's pager shows. */
    private static Fragment shownPage(XunleiStickerActivity activity, int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof XunleiNewPickStickFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page != null && page.isAdded() && page.getArguments()
                            .getInt(XunleiStickerNewPageFragment.ARG_PAGEINDEX) == index) {
                        return page;
                    }
                }
            }
        }
        throw new AssertionError("no page " + index + " shown");
    }

    /** The recorder's permissions, granted as a person who allows them. */
    private static void grantTheRecordersPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
