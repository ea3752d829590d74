package cn.sybedor.android.service.impl.authorize;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import cn.sybedor.android.CloudDrive;
import cn.sybedor.android.SignedInDrive;
import cn.sybedor.android.R;
import cn.sybedor.android.service.aidl.KscUser;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app's request token authorized by the signed-in person on the confirmation screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeJobTest {

    @Rule
    public SignedInDrive drive = new SignedInDrive();

    private int authorize(String token) throws Exception {
        KscUser user = new Gson().fromJson("{\"account\":\"joe@example.com\",\"token\":\"joe@example.com\"}", KscUser.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizeActivity.class)
                .putExtra("package", "com.example.notes").putExtra("auth_token", token).putExtra("user", user);
        final AuthorizeActivity screen = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
        screen.findViewById(R.id.authorize_login).performClick();
        assertTrue(CloudDrive.await(screen::isFinishing, null));
        return shadowOf(screen).getResultCode();
    }

    @Test
    public void requestTokenIsAuthorizedAndAnUnknownOneRefused() throws Exception {
        assertEquals(Activity.RESULT_OK, authorize(CloudDrive.requestToken("notes-app")));
        assertEquals(10, authorize("no-such-token"));
    }

    /** The app's answers (logged-in accounts broadcasts) sent so far, each as the accounts it lists. */
    private static List<List<String>> answers() {
        List<List<String>> answers = new ArrayList<>();
        // the app's threads go on broadcasting: a copy of the list is read
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
            if (sent != null && "cn.sybedor.ACTION_RECEIVE_LOGINED_ACCOUTNS".equals(sent.getAction())) {
                List<String> accounts = new ArrayList<>();
                for (Parcelable user : sent.getParcelableArrayListExtra("accounts")) {
                    accounts.add(((KscUser) user).token + " " + ((KscUser) user).component.getShortClassName());
                }
                answers.add(accounts);
            }
        }
        return answers;
    }

    @Test
    public void anotherAppIsToldTheSignedInAccountAndTheAppItselfIsNot() throws Exception {
        // the app's own request first: were it answered, its answer would come before the other's
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.sybedor.ACTION_GET_LOGINED_ACCOUNT").putExtra("package", "cn.sybedor.android"));
        app.sendBroadcast(new Intent("cn.sybedor.ACTION_GET_LOGINED_ACCOUNT").putExtra("package", "com.example.notes"));
        assertTrue(CloudDrive.await(() -> !answers().isEmpty(), null));
        assertEquals(Arrays.asList(Arrays.asList("joe@example.com .service.impl.authorize.AuthorizeActivity")), answers());
    }
}
