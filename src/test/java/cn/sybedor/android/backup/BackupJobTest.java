package cn.sybedor.android.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.app.trans.BackupTransActivity;
import cn.sybedor.android.DevicePhone;
import cn.sybedor.android.R;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.android.service.impl.backup.file.FilesBackupService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import clouddriveserver.CloudDriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Backups of what the phone holds, from their panels on the home screen to their lists, against the server. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CloudDriveServer server;

    @Before
    public void signIn() throws Exception {
        // Frames wait for the clock, as on a device (the drawer asks for a layout on every layout).
        ShadowChoreographer.setPaused(true);
        server = CloudDrive.serve(data.getRoot(), new File("src/test/resources/clouddrive-seed"));
        // the storage card holds two notes, in the folder the person chose earlier for the file backup
        File notes = new File(data.newFolder("sdcard"), "Notes");
        notes.mkdirs();
        Files.write(new File(notes, "shopping.txt").toPath(), "Buy milk.\n".getBytes("UTF-8"));
        Files.write(new File(notes, "todo.txt").toPath(), "Call the plumber.\n".getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageDirectory(notes.getParentFile().toPath());
        CloudDrive.phone();
        Files.write(FilesBackupService.getConfigFile(RuntimeEnvironment.getApplication(), "joe@example.com").toPath(),
                "{\"entries\":[{\"name\":\"Notes\",\"path\":\"/Notes\",\"depth\":3}]}".getBytes("UTF-8"));
        DevicePhone.fill(RuntimeEnvironment.getApplication(), new File("src/test/resources/phone/device.json"));
        CloudDrive.signIn(CloudDrive.startAppService(), "joe@example.com:beach-2024");
    }

    @After
    public void stop() throws Exception {
        CloudDrive.stopAppService();
        server.stop();
    }

    /** The home screen showing the backup panel of the feature, its backup started (the panel then shows that text). */
    private static HomeActivity backUp(String feature, String shown) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("account", "joe@example.com");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        home.switchFeature(feature, null);
        assertTrue(CloudDrive.await(() -> home.findViewById(R.id.backup_action) != null, null));
        home.findViewById(R.id.backup_action).performClick();
        assertTrue(CloudDrive.await(() -> CloudDrive.shows(home.getWindow().getDecorView(), shown), null));
        return home;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("account", "joe@example.com");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void callLogIsBackedUpAndListed() throws Exception {
        backUp("feature:backup_calllog", "Backup finished");
        final CalllogListActivity list = open(CalllogListActivity.class);

        assertTrue(CloudDrive.await(() -> ((ListView) list.findViewById(android.R.id.list)).getCount() == 3, null));
    }

    /** A call from a number the phone has no name for is listed by its number. */
    @Test
    public void callWithoutNameIsListedByItsNumber() throws Exception {
        ContentValues call = new ContentValues();
        call.put("number", "010-55507777");
        call.put("date", 1765900000000L);
        call.put("type", 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
        backUp("feature:backup_calllog", "Backup finished");
        final View list = open(CalllogListActivity.class).getWindow().getDecorView();

        assertTrue(CloudDrive.await(() -> CloudDrive.shows(list, "010-55507777"), null));
    }

    /** On mobile data the file backup's uploads (Wi-Fi only) wait, saying so; the phone on Wi-Fi, they finish. */
    @Test
    public void filesWaitForWifiThenAreBackedUpAndShownAsFinishedTransfers() throws Exception {
        CloudDrive.connect(ConnectivityManager.TYPE_MOBILE);
        backUp("feature:backup_file", "Backing up 0 of 2");
        final View list = open(BackupTransActivity.class).getWindow().getDecorView();
        assertTrue(CloudDrive.await(() -> ((ListView) list.findViewById(android.R.id.list)).getCount() == 2
                && CloudDrive.shows(list, "todo.txt") && CloudDrive.shows(list, "shopping.txt"), null));
        long end = System.currentTimeMillis() + 3000;
        CloudDrive.await(() -> System.currentTimeMillis() > end, null);
        assertEquals(2, waiting((ListView) list.findViewById(android.R.id.list)));
        File store = new File(data.getRoot(), "state.json");
        assertFalse(new String(Files.readAllBytes(store.toPath()), "UTF-8").contains("todo.txt"));

        CloudDrive.connect(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(CloudDrive.await(() -> CloudDrive.shows(list, "10B") && CloudDrive.shows(list, "18B"), null));
        assertTrue(new String(Files.readAllBytes(store.toPath()), "UTF-8").contains("todo.txt"));
    }

    /** The rows of the list that say they wait for Wi-Fi. */
    private static int waiting(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            count += CloudDrive.shows(list.getChildAt(i), "Waiting for Wi-Fi") ? 1 : 0;
        }
        return count;
    }
}
