package com.cyvolio.shortvideolib;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the publishing screens: sets the layout the subclass names in getContentViewId(),
 * keeps the action bar in mActionBar (hidden unless isDisplayWithToolbar()), and can put the
 * screen in full-screen mode.
 */
public abstract class BaseActivity extends XlpsBaseActivity {

    protected ActionBar mActionBar;

    /** The layout of the screen. */
    protected abstract int getContentViewId();

    /** Whether the action bar stays visible. */
    protected boolean isDisplayWithToolbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        mActionBar = getSupportActionBar();
        if (mActionBar != null && !isDisplayWithToolbar()) {
            mActionBar.hide();
        }
    }

    /** Hides the status bar: the screen uses the whole display. */
    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
