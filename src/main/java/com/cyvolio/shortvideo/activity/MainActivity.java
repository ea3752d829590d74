/*
 * MainActivity hosts the app's four bottom-bar tabs as fragments in one container. It shows the
 * selected tab's fragment and hides the rest. The message tab, the mine tab and the upload button
 * go through login first, and their results come back in onActivityResult by request code.
 * onCreate finds the views, picks the first tab from the launch intent, and preloads the discover
 * tab. It then subscribes to chat, login, upload and tip events, checks permissions and, when
 * logged in, refreshes the login and signs in to chat. currentTab is the shared state: switchTab
 * writes it, and the badge, the tip handlers, back handling and result routing read it.
 */
package com.cyvolio.shortvideo.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.CampaignPageClickEvent;
import com.cyvolio.shortvideo.analytics.event.HelpTipsClickEvent;
import com.cyvolio.shortvideo.analytics.event.HelpTipsExpoEvent;
import com.cyvolio.shortvideo.analytics.event.OwnMessagePageClickEvent;
import com.cyvolio.shortvideo.analytics.event.OwnPageClickEvent;
import com.cyvolio.shortvideo.analytics.event.SexPopupClickEvent;
import com.cyvolio.shortvideo.analytics.event.UploadClickEvent;
import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.api.user.GetUserInfoResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.chat.ChatEvent;
import com.cyvolio.shortvideo.chat.ChatManager;
import com.cyvolio.shortvideo.chat.ChatPrefs;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.configure.ConfigureManager;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.LogUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.fragment.BackPressHandler;
import com.cyvolio.shortvideo.fragment.CommentDismissListener;
import com.cyvolio.shortvideo.fragment.DiscoverFragment;
import com.cyvolio.shortvideo.fragment.HomepageFragment;
import com.cyvolio.shortvideo.fragment.MineFragment;
import com.cyvolio.shortvideo.fragment.MyMessagesFragment;
import com.cyvolio.shortvideo.fragment.Refreshable;
import com.cyvolio.shortvideo.fragment.VideoActionListener;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.location.LocationManager;
import com.cyvolio.shortvideo.push.PushConstants;
import com.cyvolio.shortvideo.push.xiaomi.XiaomiPushManager;
import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.upload.UploadSdkHelper;
import com.cyvolio.shortvideo.upload.VideoPublishView;
import com.cyvolio.shortvideo.upload.event.UploadProgress;
import com.cyvolio.shortvideo.upload.event.UploadResult;
import com.cyvolio.shortvideo.user.event.LoginRequest;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackB;
import com.cyvolio.shortvideo.user.event.ThirdPartyLoginRequest;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideo.video.player.PlayState;
import com.cyvolio.shortvideo.view.dialog.GenderChooseDialog;
import com.cyvolio.shortvideolib.XunleiCheckVideoCallback;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements Permissions, VideoActionListener {

    /**
     * These strings must match the ones getTabTag returns. switchTab walks this array to show the
     * selected tab's fragment and hide every other, so a tag missing here would never be hidden.
     */
    private static final String[] tabTags = {"homepage", "discover", "message", "mine"};

    private VideoPublishView videoPublishView;
    private View bottomBar;
    private View mineMsgTip;
    private View myCameraTip;
    private View openCameraTip;
    /**
     * Holds a view id such as R.id.tab_homepage, not an index. It starts at 0, which matches no
     * tab, so the first switchTab call never takes the same-tab early return, and getTabTag(0)
     * yields null.
     */
    private int currentTab;
    /**
     * Runs the delayed fragment preload and the delayed gender dialog on the main thread.
     * onDestroy removes all its pending callbacks so neither runs after the activity is gone.
     */
    private final Handler handler = new Handler();
    /**
     * Time of the back press that last showed the exit toast. Starting at 0 means the first press
     * only shows the toast.
     */
    private long lastBackPressTime = 0;
    private ShareHelper shareHelper;
    /**
     * Assigned in onCreate before the phone-permission check, whose granted callback may call
     * checkKeyCheckTime, which reads this field.
     */
    private SharedPreferences preferences = null;
    /**
     * The delayed show in showGenderDialogIfNeeded runs only while this is at most 3, and sets it
     * to 3 when the dialog is shown.
     */
    private int genderDialogStep = 0;
    /**
     * Non-null only when neither location permission was denied during onCreate; onDestroy stops
     * it only in that case.
     */
    private LocationManager locationHelper;
    /**
     * Uses the stored chat credentials when both the user name and the password are non-empty. If
     * either is empty, it asks ChatManager to fetch credentials and log in itself.
     */
    private void loginChat() {
        ChatPrefs chatPrefs = ChatPrefs.getInstance(this);
        String userName = chatPrefs.getHuanxinUserName();
        String password = chatPrefs.getHuanxinPassword();
        if (TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(password)) {
            ChatManager.getInstance().fetchAndLogin(getApplicationContext());
        } else {
            ChatManager.getInstance().login(getApplicationContext(),
                    userName, password);
        }
    }

    /**
     * Handles request code 5001 by re-checking READ_PHONE_STATE, ignoring resultCode. A non-null
     * filter result is joined with trailing spaces before the message, e.g.
     * "android.permission.READ_PHONE_STATE " plus the lack text. A null result means nothing is
     * denied.
     */
    private void handlePhonePermissionResult(int resultCode, Intent data) {
        String[] perms = PermissionHelper.filterDeniedPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE});
        if (perms != null) {
            String permissionLacks = "";
            for (String perm : perms) {
                permissionLacks += perm + " ";
            }
            showToast(permissionLacks + getString(R.string.permission_lacks));
        } else {
            checkKeyCheckTime();
        }
    }

    /**
     * Only the relogin action does anything, opening LoginActivity over this screen. Null intents
     * and any other action are ignored. It is called for both the launch intent and later intents.
     */
    private void handleNoticeIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("cn.sybedor.android.relogin".equals(action)) {// 重新登录
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
    }

    /**
     * Maps a tab view id to a new fragment. An unknown id returns null without calling
     * setArguments. A null bundle is passed through as the fragment's arguments.
     */
    private Fragment createFragment(int tab, Bundle bundle) {
        Fragment fragment = null;
        switch (tab) {
            case R.id.tab_homepage:
                fragment = new HomepageFragment();
                break;
            case R.id.tab_discover:
                fragment = new DiscoverFragment();
                break;
            case R.id.tab_message:
                fragment = new MyMessagesFragment();
                break;
            case R.id.tab_mine:
                fragment = new MineFragment();
                break;
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Request 1005: after a successful login it continues down the same path checkLoginForUpload
     * takes for a user already logged in.
     */
    private void onLoginForUploadResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            showStarDialogIfNeeded();
            checkUnfinishedVideo();
        }
    }

    /**
     * Without a "main_tab" extra it opens the homepage with null arguments. With the extra it
     * always builds a bundle, even an empty one, so switchTab skips its same-tab early return and
     * applies the arguments. Example: main_tab = tab_discover with refresh = true gives {refresh:
     * true}, and an existing Refreshable discover fragment is refreshed. "homepage_tab" is copied
     * only when the target is the homepage.
     */
    private void handleMainTabIntent(Intent intent) {
        int tab = R.id.tab_homepage;
        Bundle arguments = null;
        if (intent != null && intent.hasExtra("main_tab")) {
            tab = intent.getIntExtra("main_tab", R.id.tab_homepage);
            arguments = new Bundle();
            if (tab == R.id.tab_homepage) {
                if (intent.hasExtra("homepage_tab")) {
                    arguments.putInt("homepage_tab", intent.getIntExtra("homepage_tab", 1));
                }
            }
            if (intent.hasExtra("refresh")) {
                arguments.putBoolean("refresh", intent.getBooleanExtra("refresh", false));
            }
        }
        switchTab(tab, arguments);
    }

    /**
     * Returns the same strings as tabTags, or null for an id that is not a tab.
     */
    private String getTabTag(int tab) {
        String tag = null;
        switch (tab) {
            case R.id.tab_homepage:
                tag = "homepage";
                break;
            case R.id.tab_discover:
                tag = "discover";
                break;
            case R.id.tab_message:
                tag = "message";
                break;
            case R.id.tab_mine:
                tag = "mine";
                break;
        }
        return tag;
    }

    /**
     * Request 1006: opens the mine tab only if the login activity returned RESULT_OK.
     */
    private void onLoginForMineResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switchTab(R.id.tab_mine, null);
        }
    }

    /**
     * After 200 ms, adds the tab's fragment hidden if no fragment with its tag exists yet. A later
     * switchTab then finds it by tag and only shows it. commitAllowingStateLoss does not throw if
     * state was already saved, so the delayed add can still run after onSaveInstanceState.
     */
    private void preloadFragment(final int tab) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                String tag = getTabTag(tab);
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    fragment = createFragment(tab, null);
                    transaction.add(R.id.container, fragment, tag);
                    transaction.hide(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }, 200);
    }

    /**
     * Request 1007: opens the message tab only after a successful login.
     */
    private void onLoginForMessageResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switchTab(R.id.tab_message, null);
        }
    }

    /**
     * Only the discover, message and mine tabs report a click event; the homepage reports nothing.
     */
    private void reportTabSelected(int tab) {
        switch (tab) {
            case R.id.tab_discover:
                EventReporter.report(getApplicationContext(), new CampaignPageClickEvent());
                break;
            case R.id.tab_message:
                EventReporter.report(getApplicationContext(), new OwnMessagePageClickEvent());
                break;
            case R.id.tab_mine:
                EventReporter.report(getApplicationContext(), new OwnPageClickEvent());
                break;
        }
    }

    /**
     * The message and mine tabs switch directly only when already logged in. Otherwise their check
     * methods start the login, and the switch happens later in onActivityResult. The upload button
     * always reports an upload click, whatever the login state.
     */
    private void setupTabListeners() {
        subscribeOnMainClick(bottomBar.findViewById(R.id.tab_homepage), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                switchTab(R.id.tab_homepage, null);
            }
        });
        subscribeOnMainClick(bottomBar.findViewById(R.id.tab_discover), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                switchTab(R.id.tab_discover, null);
            }
        });
        subscribeOnMainClick(bottomBar.findViewById(R.id.tab_message), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!checkLoginForMessage()) {
                    switchTab(R.id.tab_message, null);
                }
            }
        });
        subscribeOnMainClick(bottomBar.findViewById(R.id.tab_mine), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (!checkLoginForMine()) {
                    switchTab(R.id.tab_mine, null);
                }
            }
        });
        subscribeOnMainClick(bottomBar.findViewById(R.id.tab_upload), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                checkLoginForUpload();
                if (openCameraTip.getVisibility() == View.VISIBLE) {
                    openCameraTip.setVisibility(View.GONE);
                    EventReporter.report(MainActivity.this, new HelpTipsClickEvent("shoot"));
                }
                UploadClickEvent event = UploadClickEvent.create("main", "");
                EventReporter.report(getApplicationContext(), event);
            }
        });
        // Tapping the tip itself only dismisses it and reports the click; it does not start an
        // upload.
        subscribeOnMainClick(openCameraTip, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (openCameraTip.getVisibility() == View.VISIBLE) {
                    openCameraTip.setVisibility(View.GONE);
                    EventReporter.report(MainActivity.this, new HelpTipsClickEvent("shoot"));
                }
            }
        });
    }

    /**
     * Asks the video SDK whether an unfinished video exists. If one does, the draft flow is opened
     * through the UI-thread hop in showUploadResumeDialog. Otherwise startUpload is called
     * straight from the callback.
     */
    private void checkUnfinishedVideo() {
        XunleiShortVideoSdk.checkUnfinishedVideo(this.getApplicationContext(),
                new XunleiCheckVideoCallback() {
                    @Override
                    public void onCheckComplete(boolean hasUnfinishedVideo) {
                        if (hasUnfinishedVideo) {
                            showUploadResumeDialog();
                        } else {
                            UploadSdkHelper.startUpload(MainActivity.this);
                        }
                    }
                });
    }

    /**
     * Posts to the UI thread because the SDK callback's thread is not set here. The destroyed
     * check drops the call if the activity finished while the check was running.
     */
    private void showUploadResumeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    UploadSdkHelper.startDraft(MainActivity.this);
                }
            }
        });
    }

    /**
     * isFirstRun also clears the first-run flag, so the very first onCreate skips the dialog and
     * later ones show it while no gender is saved. A selection is stored in "gender_file" and,
     * when logged in, sent to the server on a worker thread. The report maps "male" to "man" and
     * any other value to "woman". The dialog appears 200 ms later through the handler.
     */
    private void showGenderDialogIfNeeded() {
        if (!isFirstRun()) {
            String gender = UserApiImpl.getInstance().getSavedGender();
            if (gender == null) {
                final SharedPreferences preferences = getSharedPreferences("gender_file", Context.MODE_PRIVATE);
                final GenderChooseDialog dialog = new GenderChooseDialog(this);
                dialog.setCloseListener(new GenderChooseDialog.CloseListener() {
                    @Override
                    public void onClose() {
                        EventReporter.report(MainActivity.this, new SexPopupClickEvent("close"));
                    }
                });
                dialog.setGenderListener(new GenderChooseDialog.GenderListener() {
                    @Override
                    public void onGenderSelected(final String gender) {
                        preferences.edit().putString("gender", gender).apply();
                        if (UserSession.getInstance().isLoggedIn()) {
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    UserApiImpl.getInstance().updateGender(gender);
                                }
                            });
                        }
                        EventReporter.report(MainActivity.this, new SexPopupClickEvent("male".equals(gender) ? "man" : "woman"));
                    }
                });
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (3 >= genderDialogStep) {
                            genderDialogStep = 3;
                            dialog.show();
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * The flag is kept per user in this activity's preferences, e.g. uid 42 uses
     * "42_has_shown_star_dialog". The first call for a user sets the SDK star-plan state to true
     * and marks the flag; later calls set it to false. When logged out, nothing is changed.
     */
    private void showStarDialogIfNeeded() {
        if (UserSession.getInstance().isLoggedIn()) {
            long uid = UserSession.getInstance().getUid();
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (!sp.getBoolean(uid + "_has_shown_star_dialog", false)) {
                UploadSdkHelper.setStarPlanDialogState(true);
                sp.edit().putBoolean(uid + "_has_shown_star_dialog", true).apply();
            } else {
                UploadSdkHelper.setStarPlanDialogState(false);
            }
        }
    }

    /**
     * Returns true when it has started the login (request 1006), so the caller skips the switch
     * until the result arrives.
     */
    private boolean checkLoginForMine() {
        boolean isNeedToLogin = !UserSession.getInstance().isLoggedIn();
        if (isNeedToLogin) {
            LoginActivity.startLoginFromActivity(this, 1006, "own");
        }
        return isNeedToLogin;
    }

    /**
     * Same rule as checkLoginForMine, but with request 1007, handled by onLoginForMessageResult.
     */
    private boolean checkLoginForMessage() {
        boolean isNeedToLogin = !UserSession.getInstance().isLoggedIn();
        if (isNeedToLogin) {
            LoginActivity.startLoginFromActivity(this, 1007, "message");
        }
        return isNeedToLogin;
    }

    /**
     * When logged out it starts the login with request 1005, and onLoginForUploadResult finishes
     * the upload path.
     */
    private void checkLoginForUpload() {
        boolean isLogin = UserSession.getInstance().isLoggedIn();
        if (isLogin) {
            showStarDialogIfNeeded();
            checkUnfinishedVideo();

        } else {
            LoginActivity.startLoginFromActivity(this, 1005, "");
        }
    }

    /**
     * Does nothing for a logged-out session. onCreate calls it only when neither the phone-state
     * nor the storage permission is denied.
     */
    private void initXiaomiPush() {
        if (UserSession.getInstance().isLoggedIn()) {
            XiaomiPushManager mgr = XiaomiPushManager.getInstance();
            // The push types' handlers are registered with the PushManager, which takes the
            // pushes the receiver hands on.
            PushConstants.init();
            // start() registers with the push service once per process.
            mgr.start();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * The tips are hidden before the early return, so even a re-tap of the current tab clears
     * them. A full switch reports the tab, tells every CommentDismissListener fragment to close
     * its comments, and moves the selected state in the bottom bar. It then adds or updates the
     * target fragment, shows it while hiding the others, and sets the bar's background. Example:
     * moving from homepage to discover reports CampaignPageClickEvent, finds the preloaded
     * "discover" fragment, shows it, hides "homepage", and gives the bar window_background.
     */
    public void switchTab(int newTab, Bundle arguments) {
        if (newTab == R.id.tab_message) {
            mineMsgTip.setVisibility(View.GONE);
        }
        if (newTab != R.id.tab_homepage && openCameraTip.getVisibility() == View.VISIBLE) {
            openCameraTip.setVisibility(View.GONE);
        }
        if (newTab != R.id.tab_mine && myCameraTip.getVisibility() == View.VISIBLE) {
            myCameraTip.setVisibility(View.GONE);
        }

        // A re-tap of the current tab with no arguments only passes the tab id to a fragment
        // implementing ShareResultListener, then stops. Non-null arguments always fall through so
        // they get applied.
        if (currentTab == newTab && arguments == null) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof ShareResultListener) {
                ((ShareResultListener) currentFragment).onShareResult(newTab);
            }
            return;
        }
        reportTabSelected(newTab);
        // instanceof is false for null list entries, so gaps in the fragment list are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof CommentDismissListener) {
                    ((CommentDismissListener) fragment).onCommentDismissed();
                }
            }
        }
        // The null checks cover an id with no view in the bar, such as the initial currentTab of
        // 0.
        View oldTabView = bottomBar.findViewById(currentTab);
        if (oldTabView != null) {
            oldTabView.setSelected(false);
        }
        View newTabView = bottomBar.findViewById(newTab);
        if (newTabView != null) {
            newTabView.setSelected(true);
        }
        // Must be set before the getTabTag call below, which reads currentTab.
        currentTab = newTab;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = getTabTag(currentTab);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A new fragment receives the arguments through createFragment. An existing one has them
        // applied directly: "homepage_tab" defaults to 1 and "refresh" to false.
        if (fragment == null) {
            transaction.add(R.id.container, createFragment(currentTab, arguments), tag);
        } else if (arguments != null) {
            if (fragment instanceof HomepageFragment) {
                int selectedTab = arguments.getInt("homepage_tab", 1);
                ((HomepageFragment) fragment).selectTab(selectedTab);
            }
            if (fragment instanceof Refreshable) {
                if (arguments.getBoolean("refresh", false)) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
        // Only fragments already added are touched. A fragment added earlier in this same
        // transaction is not found yet and stays visible by default.
        for (String tabTag : tabTags) {
            Fragment fragmentTab = fragmentManager.findFragmentByTag(tabTag);
            if (fragmentTab != null) {
                if (TextUtils.equals(tabTag, tag)) {
                    transaction.show(fragmentTab);
                } else {
                    transaction.hide(fragmentTab);
                }
            }
        }
        transaction.commitAllowingStateLoss();
        // The homepage draws behind a transparent bar; every other tab gets the window background.
        boolean newIsHomeTab = newTab == R.id.tab_homepage;

        bottomBar.setBackgroundResource(
                newIsHomeTab ? R.drawable.transparent : R.drawable.window_background);
    }

    /**
     * Status 0 shows success only while resumed, otherwise it hides the status view. 10003, 10001
     * and 10006 each show their own failure view for the mission id. Any other code leaves the
     * view unchanged.
     */
    public void onUploadMissionEvent(UploadResult result) {
        LogUtils.verbose("MainActivityUpload", "xunleiUploadMission code " + result.statusCode);
        if (result.statusCode == 0) {
            if (isResumed()) {
                videoPublishView.showSuccess(this);
            } else {
                videoPublishView.hideAll();
            }
        } else if (result.statusCode == 10003) {
            videoPublishView.showFailure(this, result.missionId);
        } else if (result.statusCode == 10001) {
            videoPublishView.showJoinQQFailure(this, result.missionId);
        } else if (result.statusCode == 10006) {
            videoPublishView.showNumLimitFailure(this, result.missionId);
        }
    }

    /**
     * Shows the mine-tab camera tip only on the mine tab with autoLogin set, and reports an
     * exposure each time. Any other case hides the tip.
     */
    public void onMineCameraTipEvent(LoginRequest request) {
        if (currentTab == R.id.tab_mine && request.autoLogin) {
            myCameraTip.setVisibility(View.VISIBLE);
            EventReporter.report(this, new HelpTipsExpoEvent("shoot"));
        } else {
            myCameraTip.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for the homepage tip, keyed on the request's isWeibo flag and the homepage tab.
     */
    public void onHomeCameraTipEvent(ThirdPartyLoginRequest request) {
        if (currentTab == R.id.tab_homepage && request.isWeibo) {
            openCameraTip.setVisibility(View.VISIBLE);
            EventReporter.report(this, new HelpTipsExpoEvent("shoot"));
        } else {
            openCameraTip.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards every argument to the ShareHelper created in onCreate.
     */
    @Override
    public void onVideoAction(ShortVideo video, int action, boolean isNeedSetTip, String likeTitle, String likeSubTitle, String attentionTitle) {
        shareHelper.shareVideo(video, action, isNeedSetTip, likeTitle, likeSubTitle, attentionTitle);
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected boolean useTintStatusBar() {
        return false;
    }

    @Override
    protected boolean isToolbarPadded() {
        return false;
    }

    /**
     * Shown from the rationale callback in onCreate. The positive button opens the app settings,
     * the negative button dismisses, and a cancel does nothing more.
     */
    public void showPhonePermissionDialog() {
        PermissionHelper.PermissionDialogListener listener = new PermissionHelper.PermissionDialogListener() {
            @Override
            public void onCancelled(DialogInterface di) {

            }

            @Override
            public void onPositiveClick(DialogInterface di, int which) {
                PermissionHelper.openAppSettings(MainActivity.this);
            }

            @Override
            public void onNegativeClick(DialogInterface di, int which) {
                di.dismiss();
            }
        };
        PermissionHelper.showPermissionDeniedDialog(this, R.string.permission_request, R.string.phone_permission_lack_tip, listener);
    }

    /**
     * Finds the fragment whose tag matches currentTab among those the manager holds. It returns
     * null when currentTab has no tag or no such fragment is added yet. Transactions commit
     * asynchronously, so right after switchTab adds a new fragment this can still be null.
     */
    public Fragment getCurrentFragment() {
        String tag = getTabTag(currentTab);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && TextUtils.equals(tag, fragment.getTag())) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Reads "key_check_time" (0 when absent) and converts the elapsed milliseconds to whole days,
     * rounding down. Example: 36 hours ago is 129,600,000 ms, which is 1 day.
     */
    public void checkKeyCheckTime() {
        long lastCheckTime = preferences.getLong("key_check_time", 0L);
        TimeUnit fromUnit = TimeUnit.MILLISECONDS;
        long elapsed = System.currentTimeMillis() - lastCheckTime;
        long days = fromUnit.toDays(elapsed);
    }

    /**
     * 1005, 1006 and 1007 are the login request codes started by the check methods, and 5001
     * re-checks the phone permission. Any other code goes first to the share helper and then to
     * the visible tab's fragment.
     */
    @Override
    protected void onActivityResult(int req, int resultCode, Intent data) {
        super.onActivityResult(req, resultCode, data);
        switch (req) {
            case 1005:
                onLoginForUploadResult(resultCode, data);
                break;
            case 1006:
                onLoginForMineResult(resultCode, data);
                break;
            case 1007:
                onLoginForMessageResult(resultCode, data);
                break;
            case 5001:
                handlePhonePermissionResult(resultCode, data);
                break;
            default:
                if (shareHelper != null) {
                    shareHelper.onTencentActivityResult(req, resultCode, data);
                }
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.onActivityResult(req, resultCode, data);
                }
                break;
        }
    }

    /**
     * The visible fragment gets the first chance if it is a BackPressHandler returning true.
     * Otherwise two presses within 2000 ms exit. Example: a press at t = 10000 shows the toast; at
     * 11500 the gap is 1500, so the activity backs out; at 12500 instead, the gap is 2500, so the
     * toast shows again and the timer resets.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null || !(fragment instanceof BackPressHandler) ||
                !((BackPressHandler) fragment).onBackPressed()) {
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                super.onBackPressed();
            } else {
                showToast(R.string.press_back_to_exit);
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomBar = ViewUtils.findActivityView(this, R.id.bottom_bar);
        videoPublishView = (VideoPublishView) ViewUtils.findActivityView(this, R.id.video_publish_status);
        videoPublishView.setIsNeedHideStatusBar(true);
        mineMsgTip = ViewUtils.findChildView(bottomBar, R.id.mine_msg_tip);
        myCameraTip = ViewUtils.findActivityView(this, R.id.my_camera_tip);
        openCameraTip = ViewUtils.findActivityView(this, R.id.open_camera_tip);
        // The views above must be assigned before this call, because switchTab reads bottomBar and
        // the tip views.
        handleMainTabIntent(getIntent());
        // The discover fragment is added hidden 200 ms later, unless the launch intent already
        // opened and added it.
        preloadFragment(R.id.tab_discover);
        shareHelper = new ShareHelper(this);
        shareHelper.initShareSdks();
        handleNoticeIntent(getIntent());
        PlayState.getInstance().resetAll();
        setupTabListeners();
        // Chat events of type 1 light the message badge only for a logged-in user not on the
        // message tab.
        subscribeEvent(ChatEvent.class, new Action1<ChatEvent>() {
            @Override
            public void call(ChatEvent event) {
                if (UserSession.getInstance().isLoggedIn()
                        && MainActivity.this.currentTab != R.id.tab_message &&
                        event.type == 1) {
                    mineMsgTip.setVisibility(View.VISIBLE);
                }
            }
        });
        // The non-null bundle makes switchTab apply homepage sub-tab 1 even when the homepage is
        // already shown.
        subscribeEvent(LoginResultCallbackB.class, new Action1<LoginResultCallbackB>() {
            @Override
            public void call(LoginResultCallbackB data) {
                mineMsgTip.setVisibility(View.GONE);
                Bundle arguments = new Bundle();
                arguments.putInt("homepage_tab", 1);
                switchTab(R.id.tab_homepage, arguments);
            }
        });
        subscribeEvent(UploadResult.class, new Action1<UploadResult>() {
            @Override
            public void call(UploadResult result) {
                onUploadMissionEvent(result);
            }
        });
        subscribeEvent(UploadProgress.class, new Action1<UploadProgress>() {
            @Override
            public void call(UploadProgress uploadProgress) {
                videoPublishView.showProgress(uploadProgress.progress);
            }
        });
        subscribeEvent(ThirdPartyLoginRequest.class, new Action1<ThirdPartyLoginRequest>() {
            @Override
            public void call(ThirdPartyLoginRequest request) {
                onHomeCameraTipEvent(request);
            }
        });

        subscribeEvent(LoginRequest.class, new Action1<LoginRequest>() {
            @Override
            public void call(LoginRequest request) {
                onMineCameraTipEvent(request);
            }
        });
        // Must come before checkSinglePermission, whose granted callback may read this field
        // through checkKeyCheckTime.
        preferences = getPreferences(Context.MODE_PRIVATE);
        PermissionHelper.SinglePermissionCallback cb = new PermissionHelper.SinglePermissionCallback() {

            @Override
            public void onGranted() {
                checkKeyCheckTime();
            }

            @Override
            public void onDenied(String permission) {
                PermissionHelper.requestPermissions(MainActivity.this, new String[]{permission});
            }

            @Override
            public void onShowRationale(String permission) {
                showPhonePermissionDialog();
            }
        };
        PermissionHelper.checkSinglePermission(this, Manifest.permission.READ_PHONE_STATE, cb);
        // Push and remote configuration start only if neither the phone-state nor the storage
        // permission is denied.
        if (!(PermissionHelper.isPermissionDenied(this, Manifest.permission.READ_PHONE_STATE) || PermissionHelper.isPermissionDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            initXiaomiPush();
            ConfigureManager.fetchRemoteConfig(getApplicationContext());
        }
        // Location starts only if neither location permission is denied; otherwise locationHelper
        // stays null.
        if (!(PermissionHelper.isPermissionDenied(this, Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionHelper.isPermissionDenied(this, Manifest.permission.ACCESS_FINE_LOCATION))) {
            locationHelper = LocationManager.getInstance(getApplicationContext());
            locationHelper.setEnabled(true);
        }
        showGenderDialogIfNeeded();
        refreshMessageTip();
        PlayState.getInstance().setPrepared(false);
        PlayState.getInstance().setKeepPlaying(true);
        // For a logged-in user the login is refreshed on a worker thread and chat sign-in starts.
        // The badge is also lit from the stored unread flag, alongside the server count that
        // refreshMessageTip checks.
        if (UserSession.getInstance().isLoggedIn()) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    LoginApi.getInstance().refreshLogin();
                }
            });
            loginChat();
            if (ChatPrefs.getInstance(this).hasUnreadMessage() &&
                    currentTab != R.id.tab_message) {
                mineMsgTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops location only if it was started, and drops pending handler runnables so no delayed
     * fragment add or dialog runs afterward. It also shuts down the video SDK and clears Fresco's
     * in-memory image caches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.stop();
        }
        handler.removeCallbacksAndMessages(null);
        XunleiShortVideoSdk.uninitSdk();
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Unlike onCreate, a new intent without "main_tab" leaves the current tab unchanged. The
     * relogin action is still handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNoticeIntent(intent);
        if (intent != null && intent.hasExtra("main_tab")) {
            handleMainTabIntent(intent);
        }
    }

    /**
     * For 5001, every permission not granted is added with a trailing space, and the update tip is
     * appended. Example: [READ_PHONE_STATE] with [DENIED] toasts
     * "android.permission.READ_PHONE_STATE " plus the tip. When all are granted, checkKeyCheckTime
     * runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5001: {
                boolean denied = false;
                String permissionDeniedString = "";
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied = true;
                        permissionDeniedString = permissionDeniedString + permissions[i] + " ";
                    }
                }
                if (denied) {
                    permissionDeniedString += getString(R.string.update_tip_when_not_granted);
                    showToast(permissionDeniedString);
                } else {
                    checkKeyCheckTime();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Leaves fullscreen on while the publish view's toast is visible, and clears it otherwise.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.verbose("mVideoPublishView", "mVideoPublishView is toastShown " + videoPublishView.isToastVisible());
        if (videoPublishView != null && !videoPublishView.isToastVisible()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns true only while the flag is still unset in this activity's preferences. Every call
     * writes false with a synchronous commit, so the first caller ever gets true and all later
     * callers get false.
     */
    public boolean isFirstRun() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("isFirstRun", true);
        preferences.edit().putBoolean("isFirstRun", false).commit();
        return isFirst;
    }

    /**
     * Runs the user-info fetch on an io thread and handles the result through
     * RxUtils.subscribeOnMain. The callback only turns the badge on, when the count is positive
     * and the message tab is not open. A null response or a zero count leaves the badge as it is.
     */
    public void refreshMessageTip() {
        RxUtils.subscribeOnMain(Observable.just("main")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, GetUserInfoResponse>() {
                    @Override
                    public GetUserInfoResponse call(String source) {
                        return UserApiImpl.getInstance().getCurrentUserInfo(source);
                    }
                }), new Action1<GetUserInfoResponse>() {
            @Override
            public void call(GetUserInfoResponse userInfo) {
                if (userInfo != null &&
                        userInfo.newMessageCount > 0 && MainActivity.this.currentTab != R.id.tab_message) {
                    mineMsgTip.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
