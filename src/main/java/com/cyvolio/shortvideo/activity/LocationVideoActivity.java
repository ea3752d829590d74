/*
 * Shows the videos tied to one location in a two-tab pager under a collapsible header, with
 * pull-to-refresh. The location code, name, type and referer come from the intent built by
 * start(), or from saved state after recreation, and are passed to each tab's fragment as
 * arguments. Bus events drive the upload status view and refill the header. A refresh asks the
 * first tab to reload and posts a hot-feed request, and it ends when a matching location event or
 * the first tab's callback arrives. Back presses and pager scroll states go to whichever fragment
 * is current, found by its pager tag.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.FragmentTabAdapter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.ScrollControlViewPager;
import com.cyvolio.shortvideo.common.widget.ptr.FixPtrFrameLayout;
import com.cyvolio.shortvideo.common.widget.ptr.PtrDefaultHeader;
import com.cyvolio.shortvideo.fragment.BackPressHandler;
import com.cyvolio.shortvideo.fragment.PageSelector;
import com.cyvolio.shortvideo.fragment.ShortVideoFlowFragment;
import com.cyvolio.shortvideo.fragment.UserStarFragment;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.upload.VideoPublishView;
import com.cyvolio.shortvideo.upload.event.UploadProgress;
import com.cyvolio.shortvideo.upload.event.UploadResult;
import com.cyvolio.shortvideo.video.LocationHeaderLayout;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.model.FeedType;
import com.cyvolio.shortvideo.video.model.LocationInfoEvent;
import com.cyvolio.shortvideo.view.StickyNavLayout;
import com.cyvolio.shortvideo.view.tab.SlidingTabLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import rx.functions.Action1;

/**
 * 地点视频页面
 */

public class LocationVideoActivity extends BaseActivity implements Permissions,
        LocationHeaderLayout.OnUpdateLayoutListener {
    private TextView titleView;
    private Toolbar locationToolbar;
    private StickyNavLayout stickyNavLayout;
    private LocationHeaderLayout headerLayout;
    private ScrollControlViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private FixPtrFrameLayout refreshLayout;
    private LocationPagerAdapter pagerAdapter;
    /**
     * Reassigned each time the adapter builds tab 0, so it points at the newest instance; it stays
     * null until then, which is why every caller checks it.
     */
    private UserStarFragment userStarFragment;
    private VideoPublishView videoPublishView;

    /**
     * True only while the sticky layout reports a stick progress of exactly 0, meaning the header
     * is fully expanded; pull-to-refresh is allowed only in that state.
     */
    private boolean atTop = true;
    private String locationCode,locationName,referer;
    /**
     * Chooses the first tab's title: 1 gives the city ranking title and any other value gives the
     * school ranking title; it is 0 when the intent carries no type.
     */
    private int locationType;
    private FragmentManager fragmentManager;

    /**
     * The extra keys written here must match the keys read in onCreate, and the keys written and
     * read through saved state.
     */
    public static void start(Context context, String code, String name,
                             int type, String referer) {
        Intent intent = new Intent(context, LocationVideoActivity.class);
        intent.putExtra("location_code", code);
        intent.putExtra("location_name", name);
        intent.putExtra("location_type", type);
        intent.putExtra("referer",referer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the intent, so a recreated activity keeps a name or type
        // that a location event changed after launch, instead of reverting to the launch values.
        if(savedInstanceState != null) {
            locationName = savedInstanceState.getString("location_name");
            locationCode = savedInstanceState.getString("location_code");
            locationType = savedInstanceState.getInt("location_type");
            referer = savedInstanceState.getString("referer");
        }else{
            Intent intent = getIntent();
            locationName = intent.getStringExtra("location_name");
            locationCode = intent.getStringExtra("location_code");
            locationType = intent.getIntExtra("location_type",0x00);
            referer = intent.getStringExtra("referer");
        }
        subscribeEvent(UploadResult.class, new Action1<UploadResult>() {
            @Override
            public void call(UploadResult uploadResult) {
                handleUploadState(uploadResult);
            }
        });
        subscribeEvent(UploadProgress.class, new Action1<UploadProgress>() {
            @Override
            public void call(UploadProgress uploadProgress) {
                videoPublishView.showProgress(uploadProgress.progress);
            }
        });
        subscribeEvent(LocationInfoEvent.class, new Action1<LocationInfoEvent>() {
            @Override
            public void call(LocationInfoEvent locationInfoEvent) {
                handleLocationInfo(locationInfoEvent);
            }
        });
        fragmentManager = getSupportFragmentManager();
        initViews();
    }

    /**
     * Status 0 shows the success view only while the activity is resumed, and otherwise just hides
     * the status view. Three other codes each choose their own failure view, which receives the
     * mission id. Any other code is ignored.
     */
    public void handleUploadState(UploadResult uploadResult) {
        if (uploadResult.statusCode == 0) {
            if (isResumed()) {
                videoPublishView.showSuccess(this);
            } else {
                videoPublishView.hideAll();
            }
        } else if (uploadResult.statusCode == 10003) {
            videoPublishView.showFailure(this, uploadResult.missionId);
        } else if (uploadResult.statusCode == 10001) {
            videoPublishView.showJoinQQFailure(this, uploadResult.missionId);
        } else if (uploadResult.statusCode == 10006) {
            videoPublishView.showNumLimitFailure(this, uploadResult.missionId);
        }
    }

    /**
     * Events for other location codes are ignored. A non-empty name replaces the stored one. A
     * positive type that differs replaces the stored type, re-renders the tabs and notifies the
     * first tab. For example, stored type 2 with event type 1 switches tab 0 to the city title,
     * while event type 0 leaves type 2 unchanged. The header is then refilled and any running
     * refresh is ended, which is one way refreshLocation's refresh completes.
     */
    public void handleLocationInfo(LocationInfoEvent locationInfo) {
        if (locationInfo != null && TextUtils.equals(locationCode, locationInfo.code)) {
            if (!TextUtils.isEmpty(locationInfo.name) && !TextUtils.equals(locationName, locationInfo.name)) {
                locationName = locationInfo.name;
            }
            if (locationType != locationInfo.type && locationInfo.type > 0) {
                locationType = locationInfo.type;
                tabLayout.updateTabs();
                if (userStarFragment != null) {
                    userStarFragment.onLocationTypeChanged(locationCode, locationType);
                }
            }
            headerLayout.setLocationName(locationName);
            headerLayout.setLocationDesc(locationInfo.desc);
            headerLayout.setLocationVideoCount(locationInfo.videoCount);
            headerLayout.setLocationPlayCount(locationInfo.playCount);
            headerLayout.setLocationUserCount(locationInfo.userCount);
            headerLayout.setCountVisibility(View.VISIBLE);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
        }
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    /**
     * The current tab's fragment is offered the press first; if it reports the press as handled,
     * the activity does not go back.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if(fragment != null && fragment instanceof BackPressHandler) {
            if(((BackPressHandler) fragment).onBackPressed()){
                return ;
            }
        }
        super.onBackPressed();
    }
    /**
     * Saves the possibly updated location fields under the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("location_name", locationName);
        outState.putString("location_code", locationCode);
        outState.putInt("location_type", locationType);
        outState.putString("referer",referer);
    }

    private void initViews() {
        locationToolbar = (Toolbar) ViewUtils.findActivityView(this, R.id.toolbar);
        setSupportActionBar(locationToolbar);
        ViewGroup.LayoutParams layoutParams = locationToolbar.getLayoutParams();
        // From Lollipop on, the toolbar is made taller by the status bar height and padded at the
        // top by the same amount, so its content sits below the status bar. For example, a 24px
        // status bar and a 56px action bar give an 80px toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = AppUtils.getStatusBarHeight(this);
            layoutParams.height = statusBarHeight + AppUtils.getActionBarHeight(this);
            locationToolbar.setPadding(locationToolbar.getPaddingLeft(), statusBarHeight,
                    locationToolbar.getPaddingRight(), locationToolbar.getPaddingBottom());
            locationToolbar.setLayoutParams(layoutParams);
        }

        titleView = (TextView) ViewUtils.findActivityView(this, R.id.toolbar_title);
        headerLayout = (LocationHeaderLayout) ViewUtils.findActivityView(this, R.id.id_stickynavlayout_topview);
        headerLayout.setLocationName(locationName);
        headerLayout.setUpdateLayoutListener(this);
        videoPublishView = (VideoPublishView) ViewUtils.findActivityView(this, R.id.video_publish_status);
        videoPublishView.setIsNeedHideStatusBar(true);
        viewPager = (ScrollControlViewPager) ViewUtils.findActivityView(this, R.id.id_stickynavlayout_viewpager);

        pagerAdapter = new LocationPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 1, the tab that is not shown is also kept built, so both tabs stay
        // alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            // Scroll-state changes, not page selection, are forwarded to the current fragment when
            // it implements PageSelector.
            @Override
            public void onPageScrollStateChanged(int state) {
                Fragment fragment = getCurrentFragment();
                if(fragment != null && fragment instanceof PageSelector) {
                    ((PageSelector) fragment).selectPage(state);
                }
            }
        });


        tabLayout = (SlidingTabLayout) ViewUtils.findActivityView(this, R.id.id_stickynavlayout_indicator);
        tabLayout.setViewPager(viewPager);
        stickyNavLayout = (StickyNavLayout) ViewUtils.findActivityView(this, R.id.stick_nav_layout);
        // Collapsing stops at the toolbar height, which includes the status bar on Lollipop and
        // later.
        stickyNavLayout.setStickOffset(layoutParams.height);

        // Runs once after the first layout: the pager gets bottom padding equal to the header
        // height, and the listener then removes itself so that later layouts do not reset the
        // padding.
        stickyNavLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int headerHeight = stickyNavLayout.getTopViewHeight();
                        viewPager.setPadding(0, 0, 0, headerHeight);
                        stickyNavLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        stickyNavLayout.setOnStickStateChangeListener(new StickyNavLayout.OnStickStateListener() {
            @Override
            public void onStickProgress(float progress) {
                // At progress 0 the header is fully expanded and refresh is allowed. The toolbar
                // turns opaque from 0.95 upward, and the header's alpha and the pager's bottom
                // padding both scale by 1 - progress. For example, a 400px header at progress 0.25
                // gives alpha 0.75 and 300px of padding.
                atTop = progress == 0;
                locationToolbar.setBackgroundResource(progress - 0.95f >= 0 ? R.color.colorPrimary : R.color.transparent);
                progress = 1 - progress;
                headerLayout.setAlpha(progress);
                int headerHeight = stickyNavLayout.getTopViewHeight();
                viewPager.setPadding(0, 0, 0, (int) (progress * headerHeight));
            }

            @Override
            public void onStickStateChanged(boolean isSticked) {
                // The toolbar title shows the location name only while the layout is stuck, and is
                // blank otherwise.
                titleView.setText(isSticked ? locationName : "");
            }
        });
        refreshLayout = (FixPtrFrameLayout) ViewUtils.findActivityView(this, R.id.refresh_layout);
        refreshLayout.setEnabled(true);
        PtrDefaultHeader header = new PtrDefaultHeader(this);
        header.setContentPadding(0, AppUtils.dpToPx(this, 5), 0,
                AppUtils.dpToPx(this, 5));
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshLocation();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View headerView) {
                // A pull may start a refresh only when the header is fully expanded and the sticky
                // layout also allows it.
                return atTop && stickyNavLayout.canRefresh();
            }
        });
    }


    /**
     * When offline, a toast is shown and the refresh is ended at once. When online, the first tab
     * reloads for this code and a hot-feed request is posted on the bus. The refresh indicator is
     * then ended later, by handleLocationInfo or by the first tab's callback, not here.
     */
    private void refreshLocation() {
        if (!ConnectivityUtils.isNetworkConnected(this)) {
            showToast(R.string.network_not_available);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
        } else {
            if (userStarFragment != null) {
                userStarFragment.onLocationRefresh(locationCode);
            }
            RxBus.getInstance().post(FeedType.ofLbsHot());
        }
    }

    /**
     * Looks up the current page's fragment by the tag the adapter assigns, "Location_Video_" plus
     * the position. Returns null when the manager holds no fragment under that tag, for example
     * before the page has been created.
     */
    private Fragment getCurrentFragment() {
        int position = viewPager.getCurrentItem();
        String fragmentTag = pagerAdapter.getFragmentTag(position);
        return fragmentManager.findFragmentByTag(fragmentTag);

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_video_location;
    }

    /**
     * When the header reports a layout update, the sticky layout's state is reset.
     */
    @Override
    public void onUpdateHeaderLayout(View view) {
        stickyNavLayout.resetStickyState();
    }

    /**
     * Builds two tabs. Position 0 is the ranking fragment and position 1 is the hot video flow.
     * Both receive the code and name, the first also gets the type and referer, and the second
     * gets the LocationHot category ordinal.
     */
    private class LocationPagerAdapter extends FragmentTabAdapter {

        private LocationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getFragment(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            args.putString("location_code", locationCode);
            args.putString("location_name", locationName);
            switch (position) {
                case 0:
                    args.putInt("location_type", locationType);
                    args.putString("referer", referer);
                    userStarFragment = new UserStarFragment();
                    // The first tab reports finished reloads here; only a report for the
                    // activity's own code ends a running refresh.
                    userStarFragment.setLocationCallback(new OnLocationRefreshListener() {
                        @Override
                        public void onRefresh(String locationCode) {
                            if (TextUtils.equals(locationCode, LocationVideoActivity.this.locationCode)) {
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.refreshComplete();
                                }
                            }
                        }
                    });
                    fragment = userStarFragment;
                    break;
                case 1:
                    fragment = new ShortVideoFlowFragment();
                    args.putInt("category", VideoListCategory.LocationHot.ordinal());
                    break;
            }
            // A position other than 0 or 1 returns null and creates no arguments.
            if (fragment != null) {
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public String getFragmentTag(int position) {
            // getCurrentFragment uses this same method, so both sides always agree on each
            // fragment's tag.
            return "Location_Video_" + position;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(locationType == 1 ?
                            R.string.user_city_rank : R.string.user_school_rank);
                    break;
                case 1:
                    title = getString(R.string.tab_popular);
                    break;
            }
            return title;
        }
    }

    /**
     * Implemented inline in getFragment and handed to the first tab, which passes back the
     * location code it just reloaded.
     */
    public interface OnLocationRefreshListener {
        void onRefresh(String locationCode);
    }
}
