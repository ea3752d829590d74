/*
 * Lets a logged-in user see and change which accounts (phone, wechat, xiaomi, qq, weibo) are bound
 * to their profile. onCreate looks up the views, attaches one click handler per button, then
 * fetches the bound account list on an IO thread. That result sets the five bound flags, button
 * labels and nicknames, and refreshButtonStates then restyles the buttons from those flags. Each
 * click handler reads the same flags and boundType to choose between a toast, an unbind dialog or
 * a bind login. onAccountBound and onAccountUnbound change one provider's flag and label and rerun
 * refreshButtonStates, so styling and click decisions always follow the flags.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.login.GetOAuthAccountListResponse;
import com.cyvolio.shortvideo.api.login.LoginApi;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.helper.AppActions;
import com.cyvolio.shortvideo.helper.Permissions;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountBindActivity extends BaseLoginActivity implements Permissions {

    /**
     * One button per provider; its label switches between bind and unbind, and its background
     * follows the matching bound flag.
     */
    private Button phoneBindButton;
    private Button wechatBindButton;
    private Button xiaomiBindButton;
    private Button qqBindButton;
    private Button weiboBindButton;
    /**
     * Status texts hold the bound account's nickname and are visible only while that provider is
     * bound; the phone text is never given a nickname here.
     */
    private TextView phoneStatusText;
    private TextView wechatStatusText;
    private TextView xiaomiStatusText;
    private TextView qqStatusText;
    private TextView weiboStatusText;

    /**
     * Set true by the account list load or onAccountBound and false only by onAccountUnbound; the
     * click handlers use them to refuse removing the last bound account.
     */
    private boolean phoneBound = false;
    private boolean wechatBound = false;
    private boolean xiaomiBound = false;
    private boolean qqBound = false;
    private boolean weiboBound = false;
    /**
     * Type of the last non-mobile entry with bindType 1 in the loaded list, or null; clicking that
     * bound provider only toasts instead of opening the unbind dialog, and onAccountUnbound never
     * clears it.
     */
    private String boundType;

    /**
     * Finds every button and status text; the click handlers are attached right after the buttons
     * are found because they are bound to those button objects, while the text views are only used
     * later by the load and refresh code.
     */
    private void setupStatusBar() {
        phoneBindButton = (Button) findViewById(R.id.btn_account_bind_phone);
        wechatBindButton = (Button) findViewById(R.id.btn_account_bind_wechat);
        xiaomiBindButton = (Button) findViewById(R.id.btn_account_bind_xiaomi);
        qqBindButton = (Button) findViewById(R.id.btn_account_bind_qq);
        weiboBindButton = (Button) findViewById(R.id.btn_account_bind_weibo);
        isHuaweiDevice();
        phoneStatusText = (TextView) findViewById(R.id.tv_account_bind_phone);
        wechatStatusText = (TextView) findViewById(R.id.tv_account_bind_wechat);
        xiaomiStatusText = (TextView) findViewById(R.id.tv_account_bind_xiaomi);
        qqStatusText = (TextView) findViewById(R.id.tv_account_bind_qq);
        weiboStatusText = (TextView) findViewById(R.id.tv_account_bind_weibo);
    }

    /**
     * Attaches a click handler to each of the five buttons; each raw Action1's call(Object) casts
     * the event and delegates to a typed method. The four non-phone handlers share one rule: bound
     * with another account also bound opens the unbind dialog, unless this is the boundType
     * account, which gets a toast; bound alone toasts that one account must stay; unbound starts
     * that provider's login in bind mode.
     */
    private void isHuaweiDevice() {

        subscribeClick(phoneBindButton, new Action1() {
            public void onPhoneClick(Void aVoid) {
                // checkBindPreconditions returns true when the click must stop, having already
                // shown the reason.
                if (checkBindPreconditions()) return;
                // The phone binding is never unbound from here: with other accounts bound it
                // toasts that unbinding is unsupported, otherwise that at least one binding must
                // remain.
                if (phoneBound) {
                    if (wechatBound || weiboBound || qqBound || xiaomiBound) {
                        showToast(R.string.phone_unsupport_unbind);
                        return;
                    } else {
                        showToast(R.string.one_account_bind_needed);
                        return;
                    }
                }
                // 跳转到登录页面，仅做绑定，并跳转到绑定手机号界面
                Intent intent = new Intent(AccountBindActivity.this, PhoneNumLoginActivity.class);
                intent.putExtra("key_type", "bind");
                startActivity(intent);
            }

            @Override
            public void call(Object o) {
                onPhoneClick((Void) o);
            }
        });

        subscribeClick(wechatBindButton, new Action1() {
            public void onWechatClick(Void aVoid) {
                if (checkBindPreconditions()) return;
                if (wechatBound) {
                    if (weiboBound || phoneBound || qqBound || xiaomiBound) {
                        // "weichat" is the type string this provider uses everywhere in this
                        // class: in the loaded list, the unbind dialog and the bind callbacks.
                        if ("weichat".equals(boundType)) {
                            showToast(R.string.register_account_unsupport_unbind);
                        } else {
                            AppActions.showUnbindDialog(AccountBindActivity.this, "weichat");
                        }
                        return;
                    } else {
                        showToast(R.string.one_account_bind_needed);
                        return;
                    }
                }
                startWechatLogin();
            }

            @Override
            public void call(Object o) {
                onWechatClick((Void) o);
            }
        });

        subscribeClick(xiaomiBindButton, new Action1() {
            public void onXiaomiClick(Void aVoid) {
                if (checkBindPreconditions()) return;
                if (xiaomiBound) {
                    if (wechatBound || phoneBound || qqBound || weiboBound) {
                        if ("xiaomi".equals(boundType)) {
                            showToast(R.string.register_account_unsupport_unbind);
                        } else {
                            AppActions.showUnbindDialog(AccountBindActivity.this, "xiaomi");
                        }
                        return;
                    } else {
                        showToast(R.string.one_account_bind_needed);
                        return;
                    }
                }
                startXiaomiLogin();
            }

            @Override
            public void call(Object o) {
                onXiaomiClick((Void) o);
            }
        });

        subscribeClick(qqBindButton, new Action1() {
            public void onQqClick(Void aVoid) {
                if (checkBindPreconditions()) return;
                if (qqBound) {
                    if (wechatBound || phoneBound || weiboBound || xiaomiBound) {
                        if ("qq".equals(boundType)) {
                            showToast(R.string.register_account_unsupport_unbind);
                        } else {
                            AppActions.showUnbindDialog(AccountBindActivity.this, "qq");
                        }
                        return;
                    } else {
                        showToast(R.string.one_account_bind_needed);
                        return;
                    }
                }
                startQqLogin();
            }

            @Override
            public void call(Object o) {
                onQqClick((Void) o);
            }
        });

        subscribeClick(weiboBindButton, new Action1() {
            public void onWeiboClick(Void aVoid) {
                if (checkBindPreconditions()) return;
                if (weiboBound) {
                    if (wechatBound || phoneBound || qqBound || xiaomiBound) {
                        // Example: if the list had weibo with bindType 1 and qq with bindType 0,
                        // boundType is "weibo", so a bound weibo click toasts that the register
                        // account cannot be unbound, while a bound qq click opens the unbind
                        // dialog for "qq".
                        if ("weibo".equals(boundType)) {
                            showToast(R.string.register_account_unsupport_unbind);
                        } else {
                            AppActions.showUnbindDialog(AccountBindActivity.this, "weibo");
                        }
                        return;
                    } else {
                        showToast(R.string.one_account_bind_needed);
                        return;
                    }
                }

                startWeiboLogin();
            }

            @Override
            public void call(Object o) {
                onWeiboClick((Void) o);
            }
        });

    }

    /**
     * Returns true, after a toast, when binding cannot go ahead; the network check comes first, so
     * a user who is both offline and logged out sees only the network message.
     */
    private boolean checkBindPreconditions() {
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_not_available);
            return true;
        }

        if (!UserSession.getInstance().isLoggedIn()) {
            showToast(R.string.bind_need_to_login);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when logged out, leaving every flag false and the buttons unstyled by
     * refreshButtonStates.
     */
    private void loadBoundAccounts() {

        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        // The fetch runs on Schedulers.io(); a null response or a null list becomes onError with
        // the list-fail message, otherwise the response is emitted once and then completed.
        RxUtils.subscribeWithObserver(
                Observable.create(new Observable.OnSubscribe() {
                    public void fetchAccountList(Subscriber<? super GetOAuthAccountListResponse> subscriber) {
                        GetOAuthAccountListResponse response = LoginApi.getInstance().getOAuthAccountList();
                        if (response == null || response.oauthAccountList == null) {
                            subscriber.onError(new Throwable(getString(R.string.get_account_list_fail)));
                            return;
                        }
                        // onNext has to come before onCompleted, since onNext sets the flags and
                        // labels that onCompleted's refreshButtonStates styles from.
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void call(Object o) {
                        fetchAccountList((Subscriber) o);
                    }
                }).subscribeOn(Schedulers.io()),
                new Subscriber() {
                    @Override
                    public void onStart() {
                        showLoading(getString(R.string.loading));
                    }

                    @Override
                    public void onCompleted() {
                        dismissLoading();
                        refreshButtonStates();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the flags keep their previous values and the buttons are not
                        // restyled.
                        dismissLoading();
                        showToast(R.string.get_account_list_fail);
                    }

                    public void showAccountList(GetOAuthAccountListResponse response) {
                        // Walks every entry, and types other than the five known ones change no
                        // view. Flags are only set to true here, so a reload never marks an
                        // account as unbound.
                        for (int i = 0; i < response.oauthAccountList.size(); i++) {
                            String type = response.oauthAccountList.get(i).type;
                            String nickName = response.oauthAccountList.get(i).nickName;
                            if ("weichat".equals(type)) {
                                wechatBindButton.setText(R.string.unbind);
                                wechatStatusText.setText(nickName);
                                wechatBound = true;
                            } else if ("xiaomi".equals(type)) {
                                xiaomiBindButton.setText(R.string.unbind);
                                xiaomiStatusText.setText(nickName);
                                xiaomiBound = true;
                            } else if ("qq".equals(type)) {
                                qqBindButton.setText(R.string.unbind);
                                qqStatusText.setText(nickName);
                                qqBound = true;
                            } else if ("weibo".equals(type)) {
                                weiboBindButton.setText(R.string.unbind);
                                weiboStatusText.setText(nickName);
                                weiboBound = true;
                            } else if ("mobile".equals(type)) {
                                phoneBindButton.setText(R.string.unbind);
                                phoneBound = true;
                            }
                            // The last matching entry wins: weibo with bindType 1 followed by qq
                            // with bindType 1 leaves boundType as "qq".
                            if (response.oauthAccountList.get(i).bindType == 1 && !"mobile".equals(type)) {
                                boundType = type;
                            }
                        }

                    }

                    @Override
                    public void onNext(Object o) {
                        showAccountList((GetOAuthAccountListResponse) o);
                    }
                }
        );

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_account_bind;
    }

    /**
     * Every button first gets the default selector, so a provider that has just become unbound
     * loses the bound background. Each bound one then gets bg_followed_button and shows its status
     * text, and the unbound ones hide theirs.
     */
    private void refreshButtonStates() {

        phoneBindButton.setBackgroundResource(R.drawable.selector_account_bind_btn);
        wechatBindButton.setBackgroundResource(R.drawable.selector_account_bind_btn);
        xiaomiBindButton.setBackgroundResource(R.drawable.selector_account_bind_btn);
        qqBindButton.setBackgroundResource(R.drawable.selector_account_bind_btn);
        weiboBindButton.setBackgroundResource(R.drawable.selector_account_bind_btn);

        if (phoneBound) {
            phoneBindButton.setBackgroundResource(R.drawable.bg_followed_button);
            phoneStatusText.setVisibility(View.VISIBLE);
        } else {
            // Hides the status text; a bound account shows it again on the next refresh.
            phoneStatusText.setVisibility(View.GONE);
        }
        if (wechatBound) {
            wechatBindButton.setBackgroundResource(R.drawable.bg_followed_button);
            wechatStatusText.setVisibility(View.VISIBLE);
        } else {
            wechatStatusText.setVisibility(View.GONE);
        }
        if (xiaomiBound) {
            xiaomiBindButton.setBackgroundResource(R.drawable.bg_followed_button);
            xiaomiStatusText.setVisibility(View.VISIBLE);
        } else {
            xiaomiStatusText.setVisibility(View.GONE);
        }
        if (qqBound) {
            qqBindButton.setBackgroundResource(R.drawable.bg_followed_button);
            qqStatusText.setVisibility(View.VISIBLE);
        } else {
            qqStatusText.setVisibility(View.GONE);
        }
        if (weiboBound) {
            weiboBindButton.setBackgroundResource(R.drawable.bg_followed_button);
            weiboStatusText.setVisibility(View.VISIBLE);
        } else {
            weiboStatusText.setVisibility(View.GONE);
        }


    }

    /**
     * Each start method calls LoginApi.login with its own provider number and the "bind" mode;
     * LoginApi interprets the number.
     */
    private void startWechatLogin() {
        LoginApi.getInstance().login(this, 2, "bind");
    }

    private void startXiaomiLogin() {
        LoginApi.getInstance().login(this, 1, "bind");
    }

    private void startQqLogin() {
        LoginApi.getInstance().login(this, 5, "bind");
    }

    private void startWeiboLogin() {
        LoginApi.getInstance().login(this, 4, "bind");
    }

    /**
     * setupStatusBar must run before loadBoundAccounts, because the load's subscriber writes to
     * the button and text fields that setupStatusBar assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        loadBoundAccounts();
    }

    /**
     * Clears one provider's label, nickname and flag, then restyles. An unknown type changes
     * nothing but still restyles, and boundType is left as it was.
     */
    @Override
    public void onAccountUnbound(String accountType) {
        if ("mobile".equals(accountType)) {
            phoneBindButton.setText(R.string.bind);
            phoneStatusText.setText(null);
            phoneBound = false;
        } else if ("weichat".equals(accountType)) {
            wechatBindButton.setText(R.string.bind);
            wechatStatusText.setText(null);
            wechatBound = false;
        } else if ("xiaomi".equals(accountType)) {
            xiaomiBindButton.setText(R.string.bind);
            xiaomiStatusText.setText(null);
            xiaomiBound = false;
        } else if ("qq".equals(accountType)) {
            qqBindButton.setText(R.string.bind);
            qqStatusText.setText(null);
            qqBound = false;
        } else if ("weibo".equals(accountType)) {
            weiboBindButton.setText(R.string.bind);
            weiboStatusText.setText(null);
            weiboBound = false;
        }
        refreshButtonStates();
    }

    /**
     * Counterpart of onAccountUnbound for a new binding; as in the list load, the mobile type gets
     * no nickname text.
     */
    @Override
    public void onAccountBound(String accountType, String nickname) {
        if ("mobile".equals(accountType)) {
            phoneBindButton.setText(R.string.unbind);
            phoneBound = true;
        } else if ("weichat".equals(accountType)) {
            wechatBindButton.setText(R.string.unbind);
            wechatStatusText.setText(nickname);
            wechatBound = true;
        } else if ("xiaomi".equals(accountType)) {
            xiaomiBindButton.setText(R.string.unbind);
            xiaomiStatusText.setText(nickname);
            xiaomiBound = true;
        } else if ("qq".equals(accountType)) {
            qqBindButton.setText(R.string.unbind);
            qqStatusText.setText(nickname);
            qqBound = true;
        } else if ("weibo".equals(accountType)) {
            weiboBindButton.setText(R.string.unbind);
            weiboStatusText.setText(nickname);
            weiboBound = true;
        }
        refreshButtonStates();
    }
}
