package com.cyvolio.shortvideo.service;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import cn.sybedor.android.DeviceDownloadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update job: the package the server holds is downloaded through the device's download
 * service and the installer opened only for a package signed as the app is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDownloadManager.class)
public class UpdateServiceTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @Before
    public void installApp() throws Exception {
        DeviceDownloadManager.reset();
        DeviceDownloadManager.installApp(new File("target/update/app.p12"), "app");
    }

    @Test
    public void opensTheInstallerForAPackageSignedAsTheAppIs() throws Exception {
        UpdateService service = update("target/update/app.apk");
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        DownloadManager downloads = (DownloadManager) service.getSystemService(DownloadManager.class);
        assertEquals(installer.getData(), downloads.getUriForDownloadedFile(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusesAPackageSignedOtherwise() throws Exception {
        UpdateService service = update("target/update/other.apk");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Starts the update with the address at which the server holds the package APK; answers the service once done. */
    private UpdateService update(String apk) throws Exception {
        Store store = server.store();
        String url;
        synchronized (store) {
            url = server.get().fileUrl(store.putFile(new File(apk)));
        }
        UpdateService service = Robolectric.buildService(UpdateService.class, new Intent().putExtra("extra_url", url))
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor cursor = ((DownloadManager) service.getSystemService(DownloadManager.class)).query(
                new DownloadManager.Query().setFilterById(1));
        assertTrue(cursor.moveToFirst());
        File downloaded = new File(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(apk).toPath()), Files.readAllBytes(downloaded.toPath())));
        return service;
    }
}
