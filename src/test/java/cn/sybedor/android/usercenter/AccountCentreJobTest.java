package cn.sybedor.android.usercenter;

import android.content.Intent;
import android.widget.TextView;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.R;
import cn.sybedor.android.home.HomeActivity;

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

import static org.junit.Assert.assertTrue;

/** The account centre's screens show what the server keeps of the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreJobTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CloudDriveServer server;

    @Before
    public void signIn() throws Exception {
        server = CloudDrive.serve(data.getRoot(), new File("src/test/resources/clouddrive-seed"));
        CloudDrive.phone();
        CloudDrive.signIn(CloudDrive.startAppService(), "joe@example.com:beach-2024");
    }

    @After
    public void stop() throws Exception {
        CloudDrive.stopAppService();
        server.stop();
    }

    @Test
    public void checkInEarnsPointsThatTheCentreShows() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("account", "joe@example.com");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        home.switchFeature("feature:user_center", null);
        assertTrue(CloudDrive.await(() -> home.findViewById(R.id.user_checkin) != null, null));
        home.findViewById(R.id.user_checkin).performClick();

        assertTrue(CloudDrive.await(() -> "5".equals(((TextView) home.findViewById(R.id.user_points)).getText().toString()), null));
    }
}
