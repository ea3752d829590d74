package com.cyvolio.shortvideo.provider;

import android.content.ContentValues;
import android.database.MatrixCursor;

import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.UploadItemDao;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.provider.dao.VideoItemDao;

import de.greenrobot.dao.internal.DaoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rows the provider stores for a video: written as ContentValues, read back through the
 * provider's projection, and through the DAO's column order.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoItemRowTest {

    private static MatrixCursor cursorOf(String[] columns, ContentValues values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = values.get(columns[i]);
        }
        cursor.addRow(row);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void videoWrittenAsValuesReadsBackThroughTheProviderProjection() {
        VideoItem video = new VideoItem(7L, "G7", "App", "com.example", "a.mp4", "/v/a.mp4", 10L, 2048L, 5000L);
        String[] projection = new VideoItemDataUtils(VideoItem.class).getProjection();
        VideoItem back = new VideoItem();
        back.initFromCursor(cursorOf(projection, video.convertToContents()));
        assertEquals(Long.valueOf(7L), back.getId());
        assertEquals("G7", back.getGcid());
        assertEquals("/v/a.mp4", back.getFileAbsolutePath());
        assertEquals(Long.valueOf(2048L), back.getFileSize());
        assertEquals(Long.valueOf(5000L), back.getDuration());

        String[] daoOrder = new String[VideoItemDao.Properties.class.getFields().length];
        daoOrder[VideoItemDao.Properties.Id.ordinal] = VideoItemDao.Properties.Id.columnName;
        daoOrder[VideoItemDao.Properties.Gcid.ordinal] = VideoItemDao.Properties.Gcid.columnName;
        daoOrder[VideoItemDao.Properties.AppName.ordinal] = VideoItemDao.Properties.AppName.columnName;
        daoOrder[VideoItemDao.Properties.PackageName.ordinal] = VideoItemDao.Properties.PackageName.columnName;
        daoOrder[VideoItemDao.Properties.FileName.ordinal] = VideoItemDao.Properties.FileName.columnName;
        daoOrder[VideoItemDao.Properties.FileAbsolutePath.ordinal] = VideoItemDao.Properties.FileAbsolutePath.columnName;
        daoOrder[VideoItemDao.Properties.ModifyTime.ordinal] = VideoItemDao.Properties.ModifyTime.columnName;
        daoOrder[VideoItemDao.Properties.FileSize.ordinal] = VideoItemDao.Properties.FileSize.columnName;
        daoOrder[VideoItemDao.Properties.Duration.ordinal] = VideoItemDao.Properties.Duration.columnName;
        VideoItem fromDao = new VideoItemDao(new DaoConfig(null, VideoItemDao.class)).readEntity(cursorOf(daoOrder, video.convertToContents()), 0);
        assertEquals("com.example", fromDao.getPackageName());
        assertEquals(Long.valueOf(10L), fromDao.getModifyTime());
    }

    @Test
    public void missingUploadColumnsStayNull() {
        UploadItem upload = new UploadItem(null, "G", null, "/v/a.mp4", null, "t", null, 5L, 40, 4);
        String[] columns = {UploadItemDao.Properties.Gcid.columnName, UploadItemDao.Properties.UploadTime.columnName,
                UploadItemDao.Properties.UploadState.columnName, UploadItemDao.Properties.Token.columnName};
        UploadItem back = new UploadItem();
        back.initFromCursor(cursorOf(columns, upload.convertToContents()));
        assertEquals("G", back.getGcid());
        assertEquals(Long.valueOf(5L), back.getUploadTime());
        assertEquals(Integer.valueOf(4), back.getUploadState());
        assertNull(back.getToken());
        assertNull(back.getUploadProgress());
    }
}
