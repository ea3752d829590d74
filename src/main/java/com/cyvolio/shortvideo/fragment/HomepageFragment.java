package com.cyvolio.shortvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvolio.shortvideo.adapter.VideoTabPagerAdapter;
import com.cyvolio.shortvideo.location.CampusResult;
import com.cyvolio.shortvideo.location.LocationManager;
import com.cyvolio.shortvideo.view.tab.SlidingTabLayout;

import cn.sybedor.android.R;
import rx.functions.Action1;

/**
 * The first bottom tab: the followed, hot and new video lists in a pager under a tab row. The
 * third list follows the user's school or city; while this fragment exists, LocationManager posts
 * each campus it finds on RxBus instead of saving it, and the page saves it and renames the tab.
 * Back presses, comment dismissals and refreshes go on to the page that is showing.
 */
public class HomepageFragment extends BaseFragment implements BackPressHandler,
        CommentDismissListener, Refreshable {

    /**
     * True from onCreate to onDestroy.
     */
    public static boolean isCreated = false;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private VideoTabPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public void onDestroy() {
        isCreated = false;
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_homepage;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View rootView, Bundle savedInstance) {
        viewPager = (ViewPager) rootView.findViewById(R.id.homepage_pager);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.homepage_tabs);

        adapter = new VideoTabPagerAdapter(getActivity(), getChildFragmentManager());
        LocationManager locationManager = LocationManager.getInstance(getActivity());
        adapter.setCity(locationManager.getCurrentCity());
        adapter.setSchool(locationManager.getCurrentSchool());
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

        Bundle args = getArguments();
        selectTab(args != null ? args.getInt("homepage_tab", 1) : 1);

        subscribeByClass(CampusResult.class, new Action1<CampusResult>() {
            @Override
            public void call(CampusResult result) {
                onCampusResult(result);
            }
        });
    }

    private void onCampusResult(CampusResult result) {
        LocationManager.getInstance(getActivity())
                .saveCampus(result.getCity(), result.getSchool(), result.getJson());
        if (result.isChanged() && adapter != null) {
            adapter.setCity(result.getCity());
            adapter.setSchool(result.getSchool());
            adapter.notifyDataSetChanged();
            tabLayout.notifyDataSetChanged();
        }
    }

    /**
     * Shows the page at the index (0 followed, 1 hot, 2 new); other indexes are ignored.
     */
    public void selectTab(int tab) {
        if (viewPager != null && adapter != null && tab >= 0 && tab < adapter.getCount()) {
            viewPager.setCurrentItem(tab, false);
        }
    }

    /**
     * The page now showing, or null before the pager has made it.
     */
    public Fragment getCurrentFragment() {
        if (viewPager == null || adapter == null || !isAdded()) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag(
                adapter.getFragmentTag(viewPager.getCurrentItem()));
    }

    @Override
    public boolean onBackPressed() {
        Fragment current = getCurrentFragment();
        return current instanceof BackPressHandler && ((BackPressHandler) current).onBackPressed();
    }

    @Override
    public void onCommentDismissed() {
        Fragment current = getCurrentFragment();
        if (current instanceof CommentDismissListener) {
            ((CommentDismissListener) current).onCommentDismissed();
        }
    }

    @Override
    public void refresh() {
        Fragment current = getCurrentFragment();
        if (current instanceof Refreshable) {
            ((Refreshable) current).refresh();
        }
    }
}
