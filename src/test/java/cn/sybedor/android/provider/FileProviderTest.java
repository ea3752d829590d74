package cn.sybedor.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import cn.sybedor.android.KpDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void storesASyncedFileAndReadsItBackByPath() {
        // The folder map is kept per process; each test has a fresh database.
        ReflectionHelpers.setStaticField(cn.sybedor.android.provider.KssFolder.class, "sMap", null);
        Robolectric.setupContentProvider(KpDataProvider.class, BaseDataProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // The file info sync hands a server file to the provider as "newfile".
        Bundle file = new Bundle();
        file.putString("file_id", "f1");
        file.putString("path", "/docs/a.txt");
        file.putLong("size", 12L);
        file.putString("sha1", "0123456789abcdef0123456789abcdef01234567");
        file.putLong("modify_time", 1500000000000L);
        file.putLong("create_time", 1400000000000L);
        file.putString("rev", "3");
        BaseDataProvider.call(resolver, BaseDataProvider.getCallUri(), "newfile", null, file);

        Cursor c = resolver.query(FileUris.generateUri("/docs", 1, 1, FileCategory.ALL,
                FileUris.SCOPE_OWN, NotifyMode.NOT_DO), null, null, null, null);
        assertNotNull(c);
        try {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("/docs/a.txt", c.getString(c.getColumnIndexOrThrow("path")));
            assertEquals(12L, c.getLong(c.getColumnIndexOrThrow("size")));
            assertEquals("0123456789abcdef0123456789abcdef01234567",
                    c.getString(c.getColumnIndexOrThrow("sha1")));
        } finally {
            c.close();
        }
    }
}
