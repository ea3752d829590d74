package cn.sybedor.android.tools;

import android.content.Intent;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.util.UpgradeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import clouddriveserver.CloudDriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version on the server found, downloaded and handed to the installer, through the upgrade service. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    private static final File SEED = new File("src/test/resources/clouddrive-seed-upgrade");

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CloudDriveServer server;

    @Before
    public void serve() throws Exception {
        server = CloudDrive.serve(data.getRoot(), SEED);
        CloudDrive.phone();
        CloudDrive.startAppService();
    }

    @After
    public void stop() throws Exception {
        CloudDrive.stopAppService();
        server.stop();
        // one app process a test: the helper of this test's app (and the version it found) goes with it
        ReflectionHelpers.setStaticField(UpgradeHelper.class, "sInstance", null);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        UpgradeHelper helper = UpgradeHelper.getInstance(RuntimeEnvironment.getApplication());
        final VersionInfo[] offered = new VersionInfo[1];
        helper.checkUpgrade(true, new UpgradeListener() {
            @Override
            public void onUpgradeAvailable(VersionInfo version) {
                offered[0] = version;
            }

            @Override
            public void onNoUpgrade(Throwable error) {
            }
        });
        assertTrue(CloudDrive.await(() -> offered[0] != null, null));
        assertEquals("2.0", offered[0].getVersionName());

        final int[] state = new int[1];
        helper.addDownloadListener((s, current, total, error) -> state[0] = s);
        helper.download(true);
        assertTrue(CloudDrive.await(() -> state[0] == UpgradeHelper.STATE_WAIT_INSTALL, null));
        helper.install();
        final Intent[] installer = new Intent[1];
        assertTrue(CloudDrive.await(() -> installer[0] != null || (installer[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, null));

        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(SEED, "cloud-drive-2.0.apk").toPath()),
                Files.readAllBytes(new File(installer[0].getData().getPath()).toPath())));
    }
}
