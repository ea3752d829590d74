package cn.sybedor.android.usercenter;

import android.content.Intent;
import android.widget.TextView;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.SignedInDrive;
import cn.sybedor.android.R;
import cn.sybedor.android.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;



import static org.junit.Assert.assertTrue;

/** The account centre's screens show what the server keeps of the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreJobTest {

    @Rule
    public SignedInDrive drive = new SignedInDrive();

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
