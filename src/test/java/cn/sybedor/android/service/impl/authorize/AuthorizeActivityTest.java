package cn.sybedor.android.service.impl.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.service.aidl.KscUser;
import cn.sybedor.android.service.aidl.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

    @Test
    public void confirmationScreenShowsTheAccountToSignInWith() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizeActivity.class);
        intent.putExtra("package", pkg);
        intent.putExtra("auth_token", "request-token");
        intent.putExtra("user", new KscUser(new UserInfo(), pkg, "joe@example.com",
                new ComponentName(pkg, AuthorizeActivity.class.getName())));

        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, intent)
                .create().get();

        TextView account = (TextView) activity.findViewById(R.id.account_name);
        assertEquals("joe@example.com", account.getText().toString());
        assertNotNull(activity.findViewById(R.id.authorize_login));
    }

    @Test(expected = NullPointerException.class)
    public void aLaunchWithoutTokenIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizeActivity.class);
        intent.putExtra("package", "other.app");
        Robolectric.buildActivity(AuthorizeActivity.class, intent).create();
    }
}
