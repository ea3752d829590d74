package cn.sybedor.android.sync;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.ListView;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.DevicePhone;
import cn.sybedor.android.backup.ContactListActivity;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IContactsSyncService;
import cn.sybedor.android.service.impl.telephony.AccountTypeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import clouddriveserver.CloudDriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The system's sync of the signed-in account (its sync account) backs up the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CloudDriveServer server;
    private IBinder app;

    @Before
    public void signIn() throws Exception {
        // a new process of the app: its system accounts are kept in this test's app
        ReflectionHelpers.setStaticField(AccountTypeManager.class, "sInstance", null);
        server = CloudDrive.serve(data.getRoot(), new File("src/test/resources/clouddrive-seed"));
        CloudDrive.phone();
        DevicePhone.fill(RuntimeEnvironment.getApplication(), new File("src/test/resources/phone/device.json"));
        app = CloudDrive.startAppService();
        CloudDrive.signIn(app, "joe@example.com:beach-2024");
    }

    @After
    public void stop() throws Exception {
        CloudDrive.stopAppService();
        server.stop();
    }

    private static long latestSync(IContactsSyncService contacts) {
        try {
            return contacts.getLatestSyncTime("joe@example.com");
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void syncOfTheAccountBacksUpTheContacts() throws Exception {
        // the app keeps a sync account of the signed-in account
        assertTrue(CloudDrive.await(() -> AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType("cn.ksc.telephony").length == 1, null));
        assertEquals(Collections.singletonList("joe@example.com"), CloudDrive.sync());
        final IContactsSyncService contacts = new ServiceProvider(app).getService(IContactsSyncService.class);
        assertTrue(CloudDrive.await(() -> latestSync(contacts) > 0, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class)
                .putExtra("account", "joe@example.com");
        final ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();

        assertTrue(CloudDrive.await(() -> ((ListView) list.findViewById(android.R.id.list)).getCount() == 3, null));
    }
}
