/*
 * Offers four buttons for binding a third-party account and a skip link. Each button calls the
 * shared login API in bind mode with its own numeric type. Skipping posts a login-result event on
 * the bus and closes the page. onCreate builds and styles the views first, then initViews attaches
 * the click listeners.
 */
package com.cyvolio.shortvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.helper.Permissions;
import com.cyvolio.shortvideo.user.event.LoginResultCallbackA;
import com.cyvolio.shortvideo.view.TextImgCenterBtn;

/**
 * 绑定第三方账号页面
 */
public class LoginAccountBindOpenIdActivity extends BaseLoginActivity implements Permissions {

    private TextImgCenterBtn xiaomiButton;//绑定小米
    private TextImgCenterBtn wechatButton;//绑定微信
    private TextImgCenterBtn qqButton;//绑定QQ
    private TextImgCenterBtn weiboButton;//绑定微博
    private TextView skipText;//跳过

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login_account_bind_openid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * All four buttons use the same background selector and white text; only their icons and
     * labels differ.
     */
    private void initViews() {
        xiaomiButton = (TextImgCenterBtn) findViewById(R.id.bind_xm_btn);
        xiaomiButton.setIconAndText(R.drawable.ic_bind_xiaomi, R.string.login_account_bind_xm);
        wechatButton = (TextImgCenterBtn) findViewById(R.id.bind_wx_btn);
        wechatButton.setIconAndText(R.drawable.ic_bind_wechat, R.string.login_account_bind_wx);
        qqButton = (TextImgCenterBtn) findViewById(R.id.bind_qq_btn);
        qqButton.setIconAndText(R.drawable.ic_bind_qq, R.string.login_account_bind_qq);
        weiboButton = (TextImgCenterBtn) findViewById(R.id.bind_weibo_btn);
        weiboButton.setIconAndText(R.drawable.ic_bind_weibo, R.string.login_account_bind_wb);
        skipText = (TextView) findViewById(R.id.bind_skip_tv);
        wechatButton.setBackgroundResource(R.drawable.selector_login_wechat);
        xiaomiButton.setBackgroundResource(R.drawable.selector_login_wechat);
        qqButton.setBackgroundResource(R.drawable.selector_login_wechat);
        weiboButton.setBackgroundResource(R.drawable.selector_login_wechat);
        wechatButton.setTextColor(getResources().getColor(R.color.text_color_white));
        xiaomiButton.setTextColor(getResources().getColor(R.color.text_color_white));
        qqButton.setTextColor(getResources().getColor(R.color.text_color_white));
        weiboButton.setTextColor(getResources().getColor(R.color.text_color_white));

        initListeners();
    }

    /**
     * In declaration order, the buttons pass login types 1, 2, 5 and 4 together with the mode
     * string "bind". These numbers go unchanged to LoginApi, so each button must keep its own
     * number for its own account kind.
     */
    private void initListeners() {
        xiaomiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginApi.getInstance().login(LoginAccountBindOpenIdActivity.this, 1, "bind");
            }
        });
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginApi.getInstance().login(LoginAccountBindOpenIdActivity.this, 2, "bind");
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginApi.getInstance().login(LoginAccountBindOpenIdActivity.this, 5, "bind");
            }
        });
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginApi.getInstance().login(LoginAccountBindOpenIdActivity.this, 4, "bind");
            }
        });
        // Skipping posts a new LoginResultCallbackA on the bus before finishing, so subscribers
        // are told the page closed even though no binding happened.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getInstance().post(new LoginResultCallbackA());
                finish();
            }
        });
    }
}
