/*
 * Presents a sign-in screen offering WeChat, QQ, phone, Xiaomi and Weibo channels, hands the
 * chosen channel to LoginApi and reports a click event tagged with the page that opened the
 * screen. Callers open it through the two static starters, which pass that page name and report a
 * pre-click event. onCreate then finds, styles and binds the views, and may start one channel at
 * once when the intent names it. While a channel runs, the chooser and close button are hidden;
 * onLoginState shows them again when sign-in fails, and onResume finishes the screen after a
 * WeChat round trip using flags shared with the base class.
 */
package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sybedor.android.R;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.cyvolio.shortvideo.analytics.event.LoginClickEvent;
import com.cyvolio.shortvideo.analytics.event.LoginPreClickEvent;
import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.user.event.LoginState;
import com.cyvolio.shortvideo.view.TextImgCenterBtn;

import rx.functions.Action1;

public class LoginActivity extends BaseLoginActivity implements Permissions {
    private LinearLayout loginContainer;
    private TextImgCenterBtn wechatLoginButton;
    private ImageButton phoneLoginButton;
    private TextImgCenterBtn qqLoginButton;
    private ImageButton xiaomiLoginButton;
    private ImageButton weiboLoginButton;

    private ImageView closeView;

    //保存跳转过来的页面名称
    private String pageName = "";
    /**
     * Counts resumes after loginByType starts WeChat; onResume finishes the screen once this
     * passes 2 while authPending is set.
     */
    private int resumeCount = 0;

    /**
     * 从Activity开启登录页
     */
    public static void startLoginFromActivity(Activity activity, int requestCode, String fromPageName) {
        // The page name extra and the pre-click event are both skipped for a null or empty name,
        // so onCreate then keeps pageName as the empty string.
        Intent intent = new Intent(activity, LoginActivity.class);
        if (!TextUtils.isEmpty(fromPageName)) {
            intent.putExtra("pageName", fromPageName);
            LoginPreClickEvent loginPreClickEvent = LoginPreClickEvent.create(fromPageName);
            EventReporter.report(activity, loginPreClickEvent);
        }
        // Uses the same slide pair that finish() applies, so the screen enters and leaves with
        // matching animations.
        Bundle bundle = ActivityOptions.makeCustomAnimation(activity, R.anim.slide_up,
                R.anim.slide_down).toBundle();
        activity.startActivityForResult(intent, requestCode, bundle);
    }

    /**
     * 从Fragment开启登录页
     */
    public static void startLoginFromFragment(Fragment fragment, int requestCode, String fromPageName) {
        // The fragment must be attached, since its activity serves as the context for the intent,
        // the event and the animation.
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        if (!TextUtils.isEmpty(fromPageName)) {
            intent.putExtra("pageName", fromPageName);
            LoginPreClickEvent loginPreClickEvent = LoginPreClickEvent.create(fromPageName);
            EventReporter.report(fragment.getActivity(), loginPreClickEvent);
        }
        Bundle bundle = ActivityOptions.makeCustomAnimation(fragment.getActivity(), R.anim.slide_up,
                R.anim.slide_down).toBundle();
        // Starting through the fragment sends the result to the fragment's onActivityResult rather
        // than the host activity's.
        fragment.startActivityForResult(intent, requestCode, bundle);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * 根据登录的渠道类型进行登录跳转
     *
     * @param type
     */
    public void loginByType(String type) {
        // Each branch stores the page name in LoginApi before calling login, then reports a click
        // event. The integer passed to login differs per channel and matches the one that
        // channel's button uses in setupClickListeners. A type that matches no branch does
        // nothing.
        if ("qq".equals(type)) {
            LoginApi.getInstance().setPageName(pageName);
            LoginApi.getInstance().login(this, 5, "login");
            LoginClickEvent loginClickEvent = LoginClickEvent.create("qq", pageName);
            EventReporter.report(this, loginClickEvent);
        } else if ("weichat".equals(type)) {
            LoginApi.getInstance().setPageName(pageName);
            LoginApi.getInstance().login(this, 2, "login");
            LoginClickEvent event = LoginClickEvent.create("wechat", pageName);
            // Only the WeChat path arms the resume-count exit. resumeCount starts at 1, so the
            // screen's first onResume (this runs from onCreate) brings it to 2, and the next
            // resume, on return from WeChat, brings it to 3, which finishes the screen.
            resumeCount = 1;
            authPending = true;
            EventReporter.report(this, event);
        } else if ("weibo".equals(type)) {
            LoginApi.getInstance().setPageName(pageName);
            LoginApi.getInstance().login(this, 4, "login");
            LoginClickEvent event = LoginClickEvent.create("weibo", pageName);
            EventReporter.report(this, event);
        } else if ("xiaomi".equals(type)) {
            LoginApi.getInstance().setPageName(pageName);
            LoginApi.getInstance().login(this, 1, "login");
            LoginClickEvent miLoginClickEvent = LoginClickEvent.create("xiaomi", pageName);
            EventReporter.report(this, miLoginClickEvent);
        } else if ("mobile".equals(type)) {
            LoginApi.getInstance().setPageName(pageName);
            LoginApi.getInstance().login(this, 3, "login");
            LoginClickEvent loginClickEvent = LoginClickEvent.create("phone", pageName);
            EventReporter.report(this, loginClickEvent);
        }
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the exit uses the same slide pair as the starters' entry
        // animation.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * 初始化控件
     */
    public void setupStatusBar() {
        // Must run before the styling and binding steps in onCreate, which dereference these
        // fields.
        wechatLoginButton = (TextImgCenterBtn) findViewById(R.id.btn_wechat_login);
        phoneLoginButton = (ImageButton) findViewById(R.id.btn_phone_login);
        qqLoginButton = (TextImgCenterBtn) findViewById(R.id.btn_qq_login);
        xiaomiLoginButton = (ImageButton) findViewById(R.id.tv_xiaomi_login);
        weiboLoginButton = (ImageButton) findViewById(R.id.tv_weibo_login);
        loginContainer = (LinearLayout) findViewById(R.id.ll_login_container);
        closeView = (ImageView) findViewById(R.id.user_login_close);
    }

    /**
     * 设置微信、QQ登录按钮样式，并绑定关闭和用户协议的点击
     */
    public void isHuaweiDevice() {
        // Both channel buttons get the same background selector. The close and user-agreement
        // clicks are bound here as well, so the views must already have been looked up.
        wechatLoginButton.setIconAndText(R.drawable.wechat_login, R.string.wechat_login);
        wechatLoginButton.setTextColor(getResources().getColor(R.color.text_color_primary));
        qqLoginButton.setIconAndText(R.drawable.qq_login, R.string.qq_login);
        qqLoginButton.setTextColor(getResources().getColor(R.color.text_color_primary));
        wechatLoginButton.setBackgroundResource(R.drawable.selector_login_wechat);
        qqLoginButton.setBackgroundResource(R.drawable.selector_login_wechat);
        subscribeClick(closeView, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
        subscribeClick(findViewById(R.id.tv_login_user_agreement), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Opens the user agreement page in WebPageActivity with the localized title.
                WebPageActivity.start(LoginActivity.this,
                        "http://agreement.example/protocol/index", getString(R.string.user_agreement_title));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are looked up first, then styled, then bound to clicks.
        setupStatusBar();
        isHuaweiDevice();
        setupClickListeners();//三方登陆的绑定
        // systemBarTint comes from the base class; when it is absent, the screen goes full screen
        // instead.
        if (systemBarTint != null) {
            systemBarTint.apply();
        } else {
            enterFullScreen();
        }
        View view = findViewById(R.id.title);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // pageName keeps its empty default when the extra is absent, so the events and LoginApi
        // never receive null from it.
        if (getIntent() != null) {
            String from = getIntent().getStringExtra("pageName");
            if (from != null) {
                pageName = from;
            }
        }
        if (getIntent() != null) {
            String intentTypeUse = getIntent().getStringExtra("loginByOneType");
            // A loginByOneType extra starts that channel straight away and hides the chooser and
            // close button; onLoginState shows them again if sign-in does not succeed.
            if (intentTypeUse != null && !TextUtils.isEmpty(intentTypeUse)) {
                loginByType(intentTypeUse);
                loginContainer.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);
            }
        }
        // The extra defaults to false, so only an explicit relogin flag swaps the header image.
        if (getIntent() != null && getIntent().getBooleanExtra("newVersionRelogin",false)){
            findViewById(R.id.iv_guide_page_one).setBackgroundResource(R.drawable.relogin_header);
        }

        // Below API 24, the window is forced to fill the screen in both directions.
        if (Build.VERSION.SDK_INT < 24) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** A sign-in that did not end signed in gives the choice of channels back. */
    @Override
    protected void onLoginState(LoginState state) {
        super.onLoginState(state);
        if (!state.loggedIn) {
            loginContainer.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 第三方登陆的时候，在onresume里面实现activity返回
     */

    @Override
    protected void onResume() {
        super.onResume();
        // authInProgress is set by the WeChat button. The first resume after that, normally the
        // return from WeChat, clears the flag and closes the screen, so this fires only once.
        if (authInProgress) {
            authInProgress = false;
            finish();
        } else {
            // The counter only increments when authInProgress was clear. Example after
            // loginByType("weichat"): 1 becomes 2 on the first resume, 2 becomes 3 on the next,
            // and 3 > 2 finishes the screen.
            resumeCount++;
            if (authPending && resumeCount > 2) {
                authPending = false;

                finish();
            }

        }
    }

    /**
     * 各第三方登陆的button绑定
     */
    public void setupClickListeners() {
        subscribeClick(wechatLoginButton, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The WeChat API object is created and registered on every click before the
                // install check. If WeChat is not installed, a toast shows, no login starts and
                // the chooser stays visible.
                IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                if (!api.isWXAppInstalled()) {
                    showToast(R.string.weixin_not_installed);
                } else {
                    LoginApi.getInstance().setPageName(pageName);
                    LoginApi.getInstance().login(LoginActivity.this, 2, "login");
                    LoginClickEvent event = LoginClickEvent.create("wechat", pageName);
                    EventReporter.report(LoginActivity.this, event);
                    loginContainer.setVisibility(View.INVISIBLE);
                    closeView.setVisibility(View.INVISIBLE);
                    // Only this button sets authInProgress, which makes onResume finish the screen
                    // on the next resume; the other buttons leave both flags unchanged.
                    authInProgress = true;
                }
            }
        });
        // The QQ, phone, Xiaomi and Weibo buttons repeat the loginByType steps for their channel,
        // then hide the chooser and close button until onLoginState reports a failure.
        subscribeClick(qqLoginButton, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                LoginApi.getInstance().setPageName(pageName);
                LoginApi.getInstance().login(LoginActivity.this, 5, "login");
                LoginClickEvent loginClickEvent = LoginClickEvent.create("qq", pageName);
                EventReporter.report(LoginActivity.this, loginClickEvent);
                loginContainer.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);
            }
        });
        subscribeClick(phoneLoginButton, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                LoginApi.getInstance().setPageName(pageName);
                LoginApi.getInstance().login(LoginActivity.this, 3, "login");
                LoginClickEvent loginClickEvent = LoginClickEvent.create("phone", pageName);
                EventReporter.report(LoginActivity.this, loginClickEvent);
                loginContainer.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);
            }
        });
        subscribeClick(xiaomiLoginButton, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                LoginApi.getInstance().setPageName(pageName);
                LoginApi.getInstance().login(LoginActivity.this, 1, "login");
                LoginClickEvent loginClickEvent = LoginClickEvent.create("xiaomi", pageName);
                EventReporter.report(LoginActivity.this, loginClickEvent);
                loginContainer.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);
            }
        });
        subscribeClick(weiboLoginButton, new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                LoginApi.getInstance().setPageName(pageName);
                LoginApi.getInstance().login(LoginActivity.this, 4, "login");
                LoginClickEvent loginClickEvent = LoginClickEvent.create("weibo", pageName);
                EventReporter.report(LoginActivity.this, loginClickEvent);
                loginContainer.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);
            }
        });

    }
}
