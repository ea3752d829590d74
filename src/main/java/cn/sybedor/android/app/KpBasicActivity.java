package cn.sybedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import cn.sybedor.android.tools.AccountManager;
import cn.sybedor.android.tools.PinLockActivity;

/**
 * Base of the screens that work for a signed-in account. The action bar's home button goes back,
 * and {@link #isNeedLock()} tells whether the screen is kept behind the PIN lock.
 */
public abstract class KpBasicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedLock() && AccountManager.getInstance(this).isLocked()) {
            startActivity(new Intent(this, PinLockActivity.class));
        }
    }

    /** True for the screens the PIN lock covers; the lock screen itself answers false. */
    public boolean isNeedLock() {
        return true;
    }

    /**
     * The account has logged out: every open screen closes and the app starts over from its
     * loading screen, which leads to sign-in.
     */
    public void onLogouted() {
        SybedorApplication app = SybedorApplication.getInstance();
        if (app != null) {
            app.sendExitBroadcast(-1);
        }
        Intent intent = new Intent();
        intent.setClassName(this, "cn.sybedor.android.app.LoadingActivity");
        intent.putExtra("LoadingActivity.logo_time", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Back goes first through the back stack of the screen's fragments: true when a fragment
     * transaction was popped, so the screen itself stays.
     */
    protected boolean performOnBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        return fm.getBackStackEntryCount() > 0 && fm.popBackStackImmediate();
    }

    /** The plain back of the activity (finishes it), for screens that override onBackPressed. */
    protected void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
