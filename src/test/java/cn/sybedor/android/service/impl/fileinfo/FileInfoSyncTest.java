package cn.sybedor.android.service.impl.fileinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import cn.sybedor.android.KpDataProvider;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.KscServiceTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileInfoSyncTest {

    private static Map<String, Object> entry(String path, String type, long size) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("path", path);
        map.put("type", type);
        map.put("size", size);
        map.put("sha1", "sha-" + size);
        return map;
    }

    @Test
    public void writesAFolderListingOfTheServerIntoTheFileProvider() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("KSC_MID_CONFIG",
                KscServiceTest.NoWebServerConfig.class.getName());
        ReflectionHelpers.setStaticField(ConfigFactory.class, "sInstance", null);
        // The folder map is kept per process; each test has a fresh database.
        ReflectionHelpers.setStaticField(cn.sybedor.android.provider.KssFolder.class, "sMap", null);
        Robolectric.setupContentProvider(KpDataProvider.class, BaseDataProvider.AUTHORITY);
        KscService service = Robolectric.buildService(KscService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        KscFileInfoService fileInfo = (KscFileInfoService) service.getSubService("file_info");

        // A listing of "/docs" as the server answers it: one sub-folder and one file.
        Map<String, Object> folder = entry("/docs", "folder", 0);
        ArrayList<Object> files = new ArrayList<Object>();
        files.add(entry("/docs/pics", "folder", 0));
        files.add(entry("/docs/b.txt", "file", 5));
        folder.put("files", files);
        RefreshTask task = new RefreshTask(fileInfo, "a@example.com",
                FileUris.generateUri("/docs", 0, 1, FileCategory.ALL, 1, NotifyMode.NOT_DO), null, 1);
        fileInfo.syncTaskGotData(task, new SybedorFile(folder));

        long end = SystemClock.uptimeMillis() + 10000;
        while (fileInfo.needKeepService() != 0 && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0L, fileInfo.needKeepService());

        Cursor c = app.getContentResolver().query(FileUris.generateUri("/docs", 1, 1,
                FileCategory.ALL, FileUris.SCOPE_OWN, NotifyMode.NOT_DO), null, null, null,
                "path");
        assertNotNull(c);
        try {
            assertEquals(2, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("/docs/b.txt", c.getString(c.getColumnIndexOrThrow("path")));
            assertEquals(5L, c.getLong(c.getColumnIndexOrThrow("size")));
            assertTrue(c.moveToNext());
            assertEquals("/docs/pics", c.getString(c.getColumnIndexOrThrow("path")));
        } finally {
            c.close();
        }
    }
}
