package com.cyvolio.shortvideolib.provider;

import android.content.ContentUris;

import com.cyvolio.shortvideolib.provider.dao.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Local videos found on the device are stored in the SDK's provider and found again by path and type. */
@RunWith(RobolectricTestRunner.class)
public class VideoItemDataUtilsTest {

    private VideoItemDataUtils utils;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(ShortVideoNewProvider.class)
                .create(RuntimeEnvironment.getApplication().getPackageName() + ".videoprovider");
        utils = new VideoItemDataUtils(VideoItem.class);
    }

    private static VideoItem video(String path, long size, long duration) {
        VideoItem item = new VideoItem();
        item.setFileAbsolutePath(path);
        item.setFileName(path.substring(path.lastIndexOf('/') + 1));
        item.setFileSize(size);
        item.setDuration(duration);
        item.setModifyTime(1000L);
        item.setPackageName("camera");
        item.setAppName("Camera");
        return item;
    }

    @Test
    public void storesAndFindsAVideoByPath() {
        utils.insert(video("/sdcard/DCIM/a.mp4", 2048, 5000));
        List<VideoItem> found = utils.loadByPath("/sdcard/DCIM/a.mp4");
        assertEquals(1, found.size());
        assertEquals(Long.valueOf(2048), found.get(0).getFileSize());
        assertEquals(0, utils.loadByPath("/sdcard/DCIM/b.mp4").size());
    }

    @Test
    public void loadsOnlyTheAskedExtensionsSizesAndDurations() {
        utils.insert(Arrays.asList(video("/v/a.mp4", 100, 5000), video("/v/b.mov", 100, 5000),
                video("/v/c.avi", 100, 5000), video("/v/d.mp4", 900, 5000), video("/v/e.mp4", 100, 99000)));
        List<VideoItem> found = utils.loadVideo(500, Arrays.asList("mp4", "mov"), 1000, 60000);
        assertEquals(2, found.size());
    }

    @Test
    public void deletingOneRowWithAnOrSelectionKeepsTheOthers() {
        utils.insert(Arrays.asList(video("/v/a.mp4", 100, 5000), video("/v/b.mp4", 100, 5000)));
        long id = utils.loadByPath("/v/a.mp4").get(0).getId();
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                ContentUris.withAppendedId(ProviderConstants.getContentUri("videoitem"), id),
                "FILE_NAME=? OR FILE_NAME=?", new String[]{"a.mp4", "b.mp4"});
        assertEquals(0, utils.loadByPath("/v/a.mp4").size());
        assertEquals(1, utils.loadByPath("/v/b.mp4").size());
    }

    @Test
    public void loadingByPathsKeepsTheExtraConditionsOfTheBuilder() {
        utils.insert(Arrays.asList(video("/v/a.mp4", 100, 5000), video("/v/b.mp4", 900, 5000)));
        List<VideoItem> found = utils.loadHelper(Arrays.asList("/v/a.mp4", "/v/b.mp4"), "FILE_ABSOLUTE_PATH",
                new SelectionBuilder().where("FILE_SIZE <=?", "500"));
        assertEquals(1, found.size());
        assertEquals("/v/a.mp4", found.get(0).getFileAbsolutePath());
    }
}
