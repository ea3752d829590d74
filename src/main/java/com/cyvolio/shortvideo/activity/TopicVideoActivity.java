/*
 * Shows the videos of one topic as a two-tab pager, hot at index 0 and new at index 1, under a
 * collapsing topic header with pull-to-refresh, a share menu and an upload button. The topic name
 * comes from the "tag" extra or the saved bundle, and onCreate builds the views in setupStatusBar
 * before anything reads them. Tab changes flow through onTabChanged into currentTab, category and
 * videoListKey, which refresh, share and upload analytics then read. Bus events drive the rest:
 * upload results and progress update the publish view, and a VideoOwnerInfo for this topic fills
 * the header and ends a running refresh.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import com.cyvolio.shortvideo.analytics.event.ShareClickEvent;
import com.cyvolio.shortvideo.analytics.event.ShareSuccessEvent;
import com.cyvolio.shortvideo.analytics.event.UploadClickEvent;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.ScrollControlViewPager;
import com.cyvolio.shortvideo.common.widget.ptr.FixPtrFrameLayout;
import com.cyvolio.shortvideo.common.widget.ptr.PtrDefaultHeader;
import com.cyvolio.shortvideo.fragment.BackPressHandler;
import com.cyvolio.shortvideo.fragment.PageSelector;
import com.cyvolio.shortvideo.fragment.VideoFragmentFactory;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.share.ShareInfo;
import com.cyvolio.shortvideo.upload.UploadSdkHelper;
import com.cyvolio.shortvideo.upload.VideoPublishView;
import com.cyvolio.shortvideo.upload.event.UploadProgress;
import com.cyvolio.shortvideo.upload.event.UploadResult;
import com.cyvolio.shortvideo.video.ShortVideoManager;
import com.cyvolio.shortvideo.video.TopicHeaderLayout;
import com.cyvolio.shortvideo.video.VideoListCategory;
import com.cyvolio.shortvideo.video.model.FeedType;
import com.cyvolio.shortvideo.video.model.VideoOwnerInfo;
import com.cyvolio.shortvideo.view.StickyNavLayout;
import com.cyvolio.shortvideo.view.dialog.ShareDialog;
import com.cyvolio.shortvideo.view.tab.SlidingTabLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import rx.functions.Action1;

public class TopicVideoActivity extends BaseActivity implements View.OnClickListener, Permissions, TopicHeaderLayout.OnUpdateLayoutListener {

    private Toolbar topicToolbar;
    private TextView titleView;
    private StickyNavLayout stickyNavLayout;
    private TopicHeaderLayout headerLayout;
    private ScrollControlViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;

    private VideoPublishView publishView;

    private String topicName;
    private String topicDesc;

    private FixPtrFrameLayout refreshLayout;
    private int position;
    private int currentTab;
    private VideoListCategory category;
    private String videoListKey;
    private boolean atTop = true;

    private ShareHelper shareManager;
    private int sharePlatform;

    /**
     * Puts the topic under "tag" and the index under "pos"; onCreate reads the same keys from the
     * intent, or from the saved bundle after recreation.
     */
    public static void start(Context context, String topic, int pos) {
        Intent intent = new Intent(context, TopicVideoActivity.class);
        intent.putExtra("tag", topic);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_video_tag;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys start uses, so onCreate reads either source the same way.
        super.onSaveInstanceState(outState);
        outState.putString("tag", topicName);
        outState.putInt("pos", position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_overflow:
                showShareDialog();
                break;
            case R.id.fab_short_video_upload:
                checkLoginAndUpload();
                UploadClickEvent uploadClickEvent = UploadClickEvent.create(videoListKey, topicName);
                EventReporter.report(getApplicationContext(), uploadClickEvent);
                break;

        }
    }

    /**
     * Maps the string id of the chosen menu entry to a share name for analytics and a platform
     * code for ShareHelper, e.g. R.string.qq_platform gives "qq" and 2; an unknown id keeps "" and
     * -1. The code is kept in sharePlatform so onActivityResult can pass QQ and Qzone results
     * back.
     */
    private void shareToPlatform(int id) {
        String shareName = "";
        int platform = -1;
        switch (id) {
            case R.string.wxcircle_platform:
                shareName = "moments";
                platform = 1;
                break;
            case R.string.wechat_platform:
                shareName = "wechat";
                platform = 0;
                break;
            case R.string.qq_platform:
                shareName = "qq";
                platform = 2;
                break;
            case R.string.qzone_platform:
                shareName = "qzone";
                platform = 3;
                break;
            case R.string.weibo_platform:
                shareName = "weibo";
                platform = 4;
                break;
            default:
                break;
        }

        ShareInfo info = new ShareInfo();
        // Picks one title template at random: nextInt(length) yields 0 to length - 1, so with
        // three templates the index is 0, 1 or 2, and the topic name is formatted into the chosen
        // one.
        int titleIndex = new Random().nextInt(ShareHelper.topicTitleIds.length);
        String title = getString(ShareHelper.topicTitleIds[titleIndex], topicName);
        info.setTitle(title);
        info.setChannel(getString(R.string.share_desc));
        try {
            // The description holds the topic page link with the name URL-encoded as UTF-8, so a
            // name with spaces or non-ASCII text stays a valid query value.
            info.setDesc(String.format(ShareHelper.topicShareUrl + "?topicName=%s&referer=youliao_android",
                    URLEncoder.encode(topicName, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        // topicDesc holds the avatar URL from the latest matching VideoOwnerInfo; until one
        // arrives no image is set.
        if (!TextUtils.isEmpty(topicDesc)) info.setImageUrl(topicDesc);
        // category is TagNew only while tab 1 is current, so every other state reports "tag_hot".
        String tag = category == VideoListCategory.TagHot ? "tag_hot" : "tag_new";
        shareManager.shareWebpageToPlatform(info, platform);
        sharePlatform = platform;
        ShareClickEvent shareClickEvent = ShareClickEvent.create(tag, "page", shareName, topicName, "", 0L, "topic", "");
        EventReporter.report(getApplicationContext(), shareClickEvent);
        ShareSuccessEvent.store(tag, "page", shareName, topicName, "", 0L, false, "topic", "");
    }

    /**
     * Applies the tab 0 state, hot, so category and videoListKey are set before any click can read
     * them.
     */
    private void close() {
        onTabChanged(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the bundle on recreation keeps the topic across process death; a missing "pos"
        // falls back to -1.
        if (savedInstanceState != null) {
            topicName = savedInstanceState.getString("tag");
            position = savedInstanceState.getInt("pos", -1);
        } else {
            topicName = getIntent().getStringExtra("tag");
            position = getIntent().getIntExtra("pos", -1);
        }

        shareManager = new ShareHelper(this);
        shareManager.initShareSdks();
        fragmentManager = getSupportFragmentManager();
        // Must run before the subscriptions below, because their handlers use publishView,
        // headerLayout and refreshLayout, which it assigns.
        setupStatusBar();
        subscribeEvent(UploadResult.class, new Action1<UploadResult>() {
            @Override
            public void call(UploadResult publishStatus) {
                onPublishStatus(publishStatus);
            }
        });

        subscribeEvent(VideoOwnerInfo.class, new Action1<VideoOwnerInfo>() {
            @Override
            public void call(VideoOwnerInfo video) {
                onTopicUpdated(video);
            }
        });

        subscribeEvent(UploadProgress.class, new Action1<UploadProgress>() {
            @Override
            public void call(UploadProgress uploadProgress) {
                publishView.showProgress(uploadProgress.progress);
            }
        });

        close();
    }

    @Override
    public void onUpdateHeaderLayout(View headerView) {
        // Header content changed size, so the sticky layout recomputes where it sticks.
        stickyNavLayout.updateStickState();
    }

    @SuppressWarnings("unused")
    public void onPublishStatus(UploadResult status) {
        // Code 0 shows success only while resumed and otherwise just hides the publish view;
        // 10003, 10001 and 10006 each pick their own failure view with the mission id, and any
        // other code leaves the view unchanged.
        if (status.statusCode == 0) {
            if (isResumed())
                publishView.showSuccess(this);
            else
                publishView.hideAll();
        } else if (status.statusCode == 10003) {
            publishView.showFailure(this, status.missionId);
        } else if (status.statusCode == 10001) {
            publishView.showJoinQQFailure(this, status.missionId);
        } else if (status.statusCode == 10006) {
            publishView.showNumLimitFailure(this, status.missionId);
        }
    }

    @SuppressWarnings("unused")
    public void onTopicUpdated(VideoOwnerInfo topic) {
        // Only events whose id equals this topic name are applied; others on the bus are ignored.
        if (topicName.equals(topic.id)) {
            this.topicDesc = topic.avatarUrl;
            if (topic.owner != null) {
                headerLayout.setMsgData(topic.owner);
                stickyNavLayout.updateStickState();
            }
            // This is the only place here that ends a pull-to-refresh with network available, so
            // the spinner stays until a matching VideoOwnerInfo arrives.
            if (refreshLayout.isRefreshing())
                refreshLayout.refreshComplete();
        }
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    /**
     * Index 1 means new and any other index falls back to hot; videoListKey follows the category
     * and is sent with upload clicks.
     */
    public void onTabChanged(int position) {
        currentTab = position;
        category = 1 == position ? VideoListCategory.TagNew : VideoListCategory.TagHot;
        videoListKey = ShortVideoManager.getCategoryName(category);
    }

    /**
     * Without network the spinner stops at once with a toast; otherwise a FeedType for the current
     * tab is posted on RxBus rather than calling the fragment, and a tab other than 0 or 1 posts
     * nothing.
     */
    private void refreshVideos() {
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_not_available);
            if (refreshLayout.isRefreshing())
                refreshLayout.refreshComplete();
        } else {
            switch (currentTab) {
                case 0:
                    RxBus.getInstance().post(FeedType.ofTagHot());
                    break;
                case 1:
                    RxBus.getInstance().post(FeedType.ofTagNew());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A logged-out user goes to login with request code 1008; onActivityResult starts the upload
     * once that login returns RESULT_OK.
     */
    private void checkLoginAndUpload() {
        if (UserSession.getInstance().isLoggedIn()) {
            UploadSdkHelper.startUploadWithTopic(this, topicName);
        } else {
            LoginActivity.startLoginFromActivity(this, 1008, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // back from the login started before an upload
            case 1008:
                if (resultCode == RESULT_OK) {
                    UploadSdkHelper.startUploadWithTopic(this, topicName);
                }
                break;
            default:
                // Only QQ and Qzone shares, codes 2 and 3 from shareToPlatform, have their result
                // forwarded; resetting to -1 keeps later unrelated results from being forwarded
                // again.
                if (shareManager != null) {
                    if (sharePlatform == 2 || sharePlatform == 3) {
                        shareManager.onTencentActivityResult(requestCode, resultCode, data);
                        sharePlatform = -1;
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The visible tab's fragment gets the back press first; the activity handles it only when
        // there is no fragment, it is not a BackPressHandler, or it returns false.
        Fragment fragment = currentFragment();
        if (fragment == null || !(fragment instanceof BackPressHandler) || !((BackPressHandler) fragment).onBackPressed())
            super.onBackPressed();
    }

    private Fragment currentFragment() {
        // Looks the fragment up by the adapter's tag for the current tab, e.g. "Topic_Video_1" for
        // the new tab; returns null while no fragment with that tag is added.
        String tag = pagerAdapter.getFragmentTag(currentTab);
        return fragmentManager.findFragmentByTag(tag);
    }

    private void setupStatusBar() {
        topicToolbar = ViewUtils.findActivityView(this, R.id.toolbar);
        setSupportActionBar(topicToolbar);
        ViewGroup.LayoutParams lp = topicToolbar.getLayoutParams();
        // From Lollipop the toolbar sits under the status bar, so it grows by the status bar
        // height and pads its content down: a 24px status bar and 56px action bar give an 80px
        // toolbar with 24px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = AppUtils.getStatusBarHeight(this);
            lp.height = statusBarHeight + AppUtils.getActionBarHeight(this);
            topicToolbar.setPadding(topicToolbar.getPaddingLeft(), statusBarHeight, topicToolbar.getPaddingRight(), topicToolbar.getPaddingBottom());
            topicToolbar.setLayoutParams(lp);
        }
        titleView = ViewUtils.findActivityView(this, R.id.toolbar_title);
        View overView = ViewUtils.findActivityView(this, R.id.toolbar_overflow);
        overView.setOnClickListener(this);
        headerLayout = ViewUtils.findActivityView(this, R.id.id_stickynavlayout_topview);
        headerLayout.setUpdateLayoutListener(this);
        viewPager = ViewUtils.findActivityView(this, R.id.id_stickynavlayout_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onTabChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll state reaches the current fragment only if it implements PageSelector.
                Fragment fragment = currentFragment();
                if (fragment != null && fragment instanceof PageSelector)
                    ((PageSelector) fragment).selectPage(state);
            }
        });
        pagerAdapter = new TopicPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // With two pages this keeps both tab fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
        SlidingTabLayout indicator = ViewUtils.findActivityView(this, R.id.id_stickynavlayout_indicator);
        indicator.setViewPager(viewPager);

        stickyNavLayout = ViewUtils.findActivityView(this, R.id.stick_nav_layout);
        // The header sticks below the toolbar, so the offset equals the toolbar height set above.
        stickyNavLayout.setStickOffset(lp.height);
        stickyNavLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once after the first layout, when the header height is known, and removes
                // itself so later layouts do not override the padding that onStickProgress
                // manages.
                int pagerPadding = stickyNavLayout.getTopViewHeight();
                viewPager.setPadding(0, 0, 0, pagerPadding);
                stickyNavLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        stickyNavLayout.setOnStickStateChangeListener(new StickyNavLayout.OnStickStateListener() {
            @Override
            public void onStickProgress(float progress) {
                // Progress 0 means the header is fully shown; pull-to-refresh reads atTop.
                atTop = progress == 0;
                // The toolbar turns solid only near full collapse: progress 0.96 gives 0.01, so
                // colorPrimary is used, while 0.9 gives -0.05 and it stays transparent.
                float toolbarBg = progress - 0.95F;
                topicToolbar.setBackgroundResource(toolbarBg >= 0 ? R.color.colorPrimary : R.color.transparent);
                // The header fades and the pager's bottom padding shrinks in step; progress 0.25
                // with a 400px header gives alpha 0.75 and 300px padding.
                float alpha = 1 - progress;
                headerLayout.setAlpha(alpha);
                int pagerPadding = stickyNavLayout.getTopViewHeight();
                viewPager.setPadding(0, 0, 0, (int) (alpha * pagerPadding));
            }

            @Override
            public void onStickStateChanged(boolean stick) {
                // The toolbar title shows the topic only while the header is stuck.
                titleView.setText(stick ? getString(R.string.video_tag, topicName) : "");
            }
        });

        View fabBtn = ViewUtils.findActivityView(this, R.id.fab_short_video_upload);
        fabBtn.setOnClickListener(this);

        publishView = ViewUtils.findActivityView(this, R.id.video_publish_status);
        publishView.setIsNeedHideStatusBar(true);

        refreshLayout = ViewUtils.findActivityView(this, R.id.refresh_layout);
        refreshLayout.setEnabled(true);
        PtrDefaultHeader ptrHeaderView = new PtrDefaultHeader(this);
        ptrHeaderView.setContentPadding(0, AppUtils.dpToPx(this, 5F), 0, AppUtils.dpToPx(this, 5F));
        refreshLayout.setHeaderView(ptrHeaderView);
        refreshLayout.addPtrUIHandler(ptrHeaderView);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshVideos();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the header is fully expanded and the sticky layout
                // reports it is at its top, so a pull inside scrolled content does not trigger it.
                return atTop && stickyNavLayout.isStickyAtTop();
            }
        });
    }

    private void showShareDialog() {
        ShareDialog.ItemClickListener listener = new ShareDialog.ItemClickListener() {
            @Override
            public void onPlatformSelected(View platformView, int platform) {
                shareToPlatform(platform);
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // Closing the menu is reported as a share click with "cancel" as the platform
                // name, using the same tag rule as shareToPlatform.
                String tag = category == VideoListCategory.TagHot ? "tag_hot" : "tag_new";
                EventReporter.report(TopicVideoActivity.this, ShareClickEvent.create(tag, "page", "cancel", topicName, "", 0L, "topic", ""));
            }
        };

        ShareHelper.showPlatformMenu(this, listener, null, cancelListener);
    }

    private class TopicPagerAdapter extends FragmentTabAdapter {

        private TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist only for positions 0 and 1; any other position gives null.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.tab_hot_video);
                    break;
                case 1:
                    title = getString(R.string.tab_new_video);
                    break;
                default:
                    break;
            }
            return title;
        }

        @Override
        public Fragment getFragment(int position) {
            // Each tab fragment gets the topic under "video_tag"; position 0 builds the hot list
            // and 1 the new list, and any other position returns null.
            Bundle args = new Bundle();
            args.putString("video_tag", topicName);
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = VideoFragmentFactory.createFragment(VideoListCategory.TagHot, args);
                    break;
                case 1:
                    fragment = VideoFragmentFactory.createFragment(VideoListCategory.TagNew, args);
                    break;
            }
            return fragment;
        }

        @Override
        public String getFragmentTag(int position) {
            // currentFragment relies on this format to find the tab fragments, so both must keep
            // using it.
            return "Topic_Video_" + position;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
