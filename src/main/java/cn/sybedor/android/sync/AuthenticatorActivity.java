/*
 * Account authenticator screen that shows nothing: onCreate runs the base setup and then
 * immediately finishes the activity.
 */
package cn.sybedor.android.sync;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        finish();
    }
}
