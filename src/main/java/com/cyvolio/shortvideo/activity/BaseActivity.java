package com.cyvolio.shortvideo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxBinder;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the short-video screens. It lays out the screen (a whole layout from getLayoutId, or
 * base_layout with its toolbar holding the content layout from getContentLayoutId), tints the
 * status bar, reports page starts and ends, shows toasts and a loading dialog, and binds RxJava
 * subscriptions (bus events and throttled clicks) that are cancelled on destroy.
 */
public abstract class BaseActivity extends AppCompatActivity implements RxBinder {

    /** Clicks closer together than this are dropped. */
    private static final long CLICK_INTERVAL_MS = 500;

    protected Toolbar toolbar;
    /** The title text in the toolbar; null without a toolbar. */
    protected TextView toolbarTitle;
    protected ActionBar actionBar;
    /** Set in onCreate when useTintStatusBar() is true; null otherwise. */
    protected SystemBarTint systemBarTint;
    /** The layout's title bar (its toolbar); null when the layout has none. */
    protected TitleBar titleBar;

    private CompositeSubscription subscriptions;
    private ProgressDialog loadingDialog;
    private String pageTitle;
    private int layoutId;
    private boolean activityResumed;
    private float swipeStartX = -1;
    private float swipeStartY;

    /**
     * The whole layout of the screen: the one set with setLayoutId, else base_layout (a toolbar
     * and the content container).
     */
    protected int getLayoutId() {
        return layoutId != 0 ? layoutId : R.layout.base_layout;
    }

    /** Replaces the whole layout; called before onCreate lays the screen out. */
    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /** The screen's own views, placed in base_layout's content container; 0 for none. */
    protected int getContentLayoutId() {
        return 0;
    }

    protected boolean useToolbar() {
        return true;
    }

    protected boolean useTintStatusBar() {
        return true;
    }

    /** Whether the toolbar shows an up arrow that goes back. */
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /** Whether the screen slides in on start and out on finish. */
    protected boolean isTransitionEnabled() {
        return true;
    }

    /** Whether the screen is only for a signed-in user. */
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        if (isTransitionEnabled()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /** Whether the toolbar leaves room for the status bar drawn over it. */
    protected boolean isToolbarPadded() {
        return true;
    }

    /** A swipe from the left edge to the right closes the screen. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTransitionEnabled()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (isLoginRequired() && !UserSession.getInstance().isLoggedIn()) {
            // A screen that needs an account closes at once for a signed-out user.
            showToast(R.string.login_required);
            finish();
        }
        int contentLayoutId = getContentLayoutId();
        int layoutId = getLayoutId();
        if (!useToolbar() && contentLayoutId != 0) {
            setContentView(contentLayoutId);
        } else if (layoutId != 0) {
            // A zero layout leaves the content to the screen itself.
            setContentView(layoutId);
            ViewGroup container = (ViewGroup) findViewById(R.id.content_container);
            if (contentLayoutId != 0 && container != null) {
                LayoutInflater.from(this).inflate(contentLayoutId, container, true);
            }
        }
        if (useToolbar()) {
            initTitleBar();
        }
        if (useTintStatusBar()) {
            systemBarTint = new SystemBarTint(getWindow(), getResources().getColor(R.color.colorPrimaryDark));
            systemBarTint.apply();
        }
    }

    /**
     * Makes the layout's toolbar the action bar, shows the screen's title in it and an up arrow
     * that goes back.
     */
    protected void initTitleBar() {
        View view = findViewById(R.id.toolbar);
        if (!(view instanceof Toolbar)) {
            return;
        }
        toolbar = (Toolbar) view;
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleBar = new TitleBar(this);
        toolbar.setFitsSystemWindows(isToolbarPadded());
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
            actionBar.setDisplayShowTitleEnabled(false);
        }
        setTitle(getTitle());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        EventReporter.onResume(this);
        if (pageTitle != null) {
            EventReporter.onPageStart(this, pageTitle);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityResumed = false;
        if (pageTitle != null) {
            EventReporter.onPageEnd(this, pageTitle);
        }
        EventReporter.onPause(this);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    /** The page name reported on resume and pause. */
    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageName() {
        return pageTitle;
    }

    /** Whether the screen is between onResume and onPause. */
    public boolean isActivityResumed() {
        return activityResumed;
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(CharSequence title, CharSequence message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Hides the status bar; used where no tint is applied. */
    protected void enterFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public <T> Subscription bind(Observable<T> observable, Action1<T> action) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        Subscription subscription = observable
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
        subscriptions.add(subscription);
        return subscription;
    }

    /** Events of the given class posted on the RxBus reach the action on the main thread. */
    public <T> Subscription subscribeEvent(Class<T> eventClass, Action1<T> action) {
        return bind(RxBus.getInstance().toObservable(eventClass), action);
    }

    /** Clicks on the view, at most one per interval. A null view binds nothing. */
    public Subscription subscribeClick(View view, Action1<Void> action) {
        if (view == null) {
            return null;
        }
        return bind(RxView.clicks(view).throttleFirst(CLICK_INTERVAL_MS, TimeUnit.MILLISECONDS), action);
    }

    /** Same as subscribeClick; the action always runs on the main thread. */
    public Subscription subscribeOnMainClick(View view, Action1<Void> action) {
        return subscribeClick(view, action);
    }

    /** Item clicks of the list, as positions (headers included). */
    public Subscription subscribeItemClick(AdapterView<?> listView, Action1<Integer> action) {
        return bind(RxAdapterView.itemClicks(listView)
                .throttleFirst(CLICK_INTERVAL_MS, TimeUnit.MILLISECONDS), action);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isSwipeBackEnabled()) {
            int edge = ViewConfiguration.get(this).getScaledEdgeSlop() * 2;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    swipeStartX = event.getX() <= edge ? event.getX() : -1;
                    swipeStartY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeStartX >= 0) {
                        float dx = event.getX() - swipeStartX;
                        float dy = Math.abs(event.getY() - swipeStartY);
                        swipeStartX = -1;
                        // A mostly horizontal swipe over a third of the width closes the screen.
                        if (dx > getWindow().getDecorView().getWidth() / 3f && dy < dx / 2) {
                            onBackPressed();
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /** The screen's title bar: shows the title a screen names by its string resource. */
    public static class TitleBar {
        private final BaseActivity activity;

        public TitleBar(BaseActivity activity) {
            this.activity = activity;
        }

        public void setup(int titleRes) {
            activity.setTitle(titleRes);
        }
    }

    /** Colours the status bar of a window (Lollipop and later draw it themselves). */
    public static class SystemBarTint {
        private final Window window;
        private final int color;

        public SystemBarTint(Window window, int color) {
            this.window = window;
            this.color = color;
        }

        public void apply() {
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }

        /** Takes the status bar away while a video plays full screen. */
        public void hide() {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        /** Brings the tinted status bar back after full screen. */
        public void show() {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            apply();
        }
    }
}
