package cn.sybedor.android.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.R;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.IAccountService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import clouddriveserver.CloudDriveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, registration and the session, through the app's screens and service against the cloud drive's server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private static final String PHONE = "13912345678";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CloudDriveServer server;
    private android.os.IBinder service;

    @Before
    public void start() throws Exception {
        server = CloudDrive.serve(data.getRoot(), new File("src/test/resources/clouddrive-seed"));
        CloudDrive.phone();
        service = CloudDrive.startAppService();
    }

    @After
    public void stop() throws Exception {
        CloudDrive.stopAppService();
        server.stop();
        System.clearProperty("clouddrive.token.ttl");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signsInWithAccountAndPassword() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_username, "joe@example.com");
        type(login, R.id.edit_password, "beach-2024");
        login.findViewById(R.id.btn_login).performClick();

        assertTrue(CloudDrive.await(login::isFinishing, null));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("joe@example.com", shadowOf(login).getResultIntent().getStringExtra("account"));
    }

    @Test
    public void wrongPasswordOpensTheLoginFailedDialog() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_username, "joe@example.com");
        type(login, R.id.edit_password, "beach-2025");
        login.findViewById(R.id.btn_login).performClick();

        assertTrue(CloudDrive.await(() -> login.getSupportFragmentManager().findFragmentByTag("dlg:login_failed") != null, null));
        assertTrue(!login.isFinishing());
    }

    /** The code the server texts reaches the inbox; the registration sends it with the password (not swapped). */
    @Test
    public void registersByPhoneWithTheTextedCode() throws Exception {
        final NormalRegisterActivity register = Robolectric.buildActivity(NormalRegisterActivity.class).setup().get();
        type(register, R.id.edit_username, PHONE);
        type(register, R.id.edit_password, "garden-77");
        register.findViewById(R.id.btn_next).performClick();

        assertTrue(CloudDrive.await(register::isFinishing, PHONE));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(PHONE, shadowOf(register).getResultIntent().getStringExtra("account"));
    }

    /** A token past its life that can't be renewed ends the session: the person is told to sign in again. */
    @Test
    public void expiredSessionIsToldToThePerson() throws Exception {
        server.stop();
        System.setProperty("clouddrive.token.ttl", "1");
        server = CloudDrive.serve(data.newFolder(), new File("src/test/resources/clouddrive-seed"));
        CloudDrive.signIn(service, "joe@example.com:beach-2024");
        Thread.sleep(1500);

        new ServiceProvider(service).getService(IAccountService.class).updateUserInfo("joe@example.com", null);

        assertTrue(CloudDrive.await(() -> {
            // the app's threads go on broadcasting: a copy of the list is read
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
                if (sent != null && "cn.sybedor.android.AUTH_FAILED".equals(sent.getAction())
                        && "auth_expired".equals(sent.getStringExtra("IAccountService.AUTH_STATE"))) {
                    return true;
                }
            }
            return false;
        }, null));
    }
}
