/*
 * Shows three ranking tabs, each a UserRankFragment, under a sliding tab bar. onCreate reads the
 * referer, sets TabPagerAdapter on the ViewPager, attaches the ViewPager to the tab layout and
 * reports a page-view event. The adapter derives each tab's category argument from its position
 * through getFragmentTag, so positions, categories and titles must stay in step across
 * getFragmentTag, getPageTitle and getCount.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.FragmentTabAdapter;
import com.cyvolio.shortvideo.analytics.event.RankHotPvEvent;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.fragment.UserRankFragment;
import com.cyvolio.shortvideo.view.tab.SlidingTabLayout;

public class UserTopActivity extends BaseActivity {

    private String referer;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    public static void start(Context context, String referer) {
        Intent intent = new Intent(context, UserTopActivity.class);
        intent.putExtra("referer", referer);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_star;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        referer = getIntent().getStringExtra("referer");

        tabLayout = ViewUtils.findActivityView(this, R.id.tab_layout);
        viewPager = ViewUtils.findActivityView(this, R.id.view_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages and a limit of 3, every tab stays loaded once created, so swiping
        // doesn't rebuild their lists.
        viewPager.setOffscreenPageLimit(3);
        // The tab layout reads the page titles from the pager's adapter, so the adapter must be
        // set first.
        tabLayout.setViewPager(viewPager);

        EventReporter.report(getApplicationContext(), new RankHotPvEvent(referer));
    }

    private class TabPagerAdapter extends FragmentTabAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getFragment(int position) {
            Bundle args = new Bundle();
            // Category and referer go in as arguments, which Android keeps when it recreates the
            // fragment.
            args.putString("category", getFragmentTag(position));
            args.putString("referer", referer);

            Fragment fragment = new UserRankFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public String getFragmentTag(int position) {
            String category = null;
            // Position 0 gives "nvshen", 1 "nanshen" and 2 "daren"; any other position gives null,
            // which a count of 3 never reaches.
            switch (position) {
                case 0:
                    category = "nvshen";
                    break;
                case 1:
                    category = "nanshen";
                    break;
                case 2:
                    category = "daren";
                    break;
            }
            return category;
        }

        @Override
        public int getCount() {
            // Raising this needs new cases in both switches, or the extra tabs get a null category
            // and title.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.user_goddess_rank);
                    break;
                case 1:
                    title = getString(R.string.user_god_rank);
                    break;
                case 2:
                    title = getString(R.string.user_daren_rank);
                    break;
            }
            return title;
        }
    }
}
