package cn.sybedor.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.sybedor.android.R;

/**
 * A screen that hosts one fragment in R.id.container: the one restored with the screen, else the
 * one {@link #createFragment()} makes (after the screen's onCreate). {@link #attachFragment} is told which it is.
 */
public abstract class BaseFragmentActivity extends KpBasicActivity {

    private Fragment currentFragment;

    protected abstract Fragment createFragment();

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_fragment_container;
    }

    /**
     * The fragment is set up once the screen's own onCreate has run, so a screen may read its
     * intent after super.onCreate and still have it read when its fragment is made.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.container);
        if (f == null) {
            f = createFragment();
            if (f != null) {
                fm.beginTransaction().add(R.id.container, f).commit();
            }
        }
        attachFragment(f);
    }

    protected void attachFragment(Fragment f) {
        currentFragment = f;
    }

    protected Fragment getCurrentFragment() {
        return currentFragment;
    }
}
