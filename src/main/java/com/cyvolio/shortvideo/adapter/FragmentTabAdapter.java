/*
 * Pager adapter that keeps one fragment per page in a FragmentManager, found again by a
 * per-position tag. Instead of destroying fragments, it attaches and detaches them. All attach,
 * add and detach calls made during one pager update go into a single transaction. instantiateItem
 * and destroyItem open that transaction lazily, and finishUpdate commits it. setPrimaryItem tracks
 * the page in front and switches menu visibility and the user-visible hint between the old and new
 * fragment. Subclasses supply the fragment and its tag for each position.
 */
package com.cyvolio.shortvideo.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.shortvideo.common.utils.LogUtils;

public abstract class FragmentTabAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Null between updates. It is opened by the first instantiateItem or destroyItem of an update
     * and is committed and cleared in finishUpdate.
     */
    private FragmentTransaction transaction = null;
    /**
     * The fragment last made primary. Every other fragment handled here has its menu and
     * user-visible hint switched off.
     */
    private Fragment currentFragment = null;

    public abstract Fragment getFragment(int position);
    /**
     * The tag must be stable and distinct for each position. Lookup by tag decides whether a page
     * is reattached or created, so two positions sharing a tag would reuse the same fragment.
     */
    public abstract String getFragmentTag(int position);

    public FragmentTabAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @SuppressWarnings("deprecation")
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        final String tag = getFragmentTag(position);
        // A fragment found under the tag was detached earlier. Attaching it rebuilds its view
        // without creating a new instance.
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f != null) {
            LogUtils.error("FragmentPagerAdapter", "Attaching item #" + position + ": f=" + f);
            transaction.attach(f);
        } else {
            f = getFragment(position);
            LogUtils.error("FragmentPagerAdapter", "Adding item #" + position + ": f=" + f);
            // Added into the pager's container with its tag, so the next instantiateItem for this
            // position finds it with findFragmentByTag.
            transaction.add(container.getId(), f, getFragmentTag(position));
        }
        // Newly shown pages start hidden from the options menu and user-visible hint until
        // setPrimaryItem promotes one of them.
        if (f != currentFragment) {
            f.setMenuVisibility(false);
            f.setUserVisibleHint(false);
        }

        return f;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        LogUtils.error("FragmentPagerAdapter", "Detaching item #" + position + ": f=" + object + " v=" + ((Fragment)object).getView());
        // Detach tears down the view but leaves the fragment in the manager under its tag, ready
        // for reattaching.
        transaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Acts only when the primary page changes. The old page is hidden first, then the new one
        // is shown.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            currentFragment = fragment;
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss does not throw when called after the host saved its state.
            // executePendingTransactions applies the change at once, so fragment views exist
            // before isViewFromObject compares them.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view only exists once its transaction has executed, which finishUpdate forces.
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null, so the pager keeps no adapter state of its own across restarts.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
