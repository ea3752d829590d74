package com.cyvolio.shortvideo.activity;

import android.os.Bundle;

import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.user.event.LoginState;

import rx.functions.Action1;

/**
 * Base of the sign-in and account-binding screens. A third-party sign-in runs outside the app:
 * the flags below tell the screen, when it resumes, that it handed control to such a flow. The
 * outcome of a bind or unbind comes back as an {@link AccountBindEvent} on the RxBus and is passed
 * to {@link #onAccountBound} or {@link #onAccountUnbound}; the end of a sign-in comes as a
 * {@link LoginState} and is passed to {@link #onLoginState}.
 */
public abstract class BaseLoginActivity extends BaseActivity {

    /** Set when a sign-in was started that returns through a later resume. */
    protected boolean authPending;
    /** Set when an external sign-in app was opened; the next resume closes the screen. */
    protected boolean authInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvent(AccountBindEvent.class, new Action1<AccountBindEvent>() {
            @Override
            public void call(AccountBindEvent event) {
                if (event.bound) {
                    onAccountBound(event.accountType, event.nickname);
                } else {
                    onAccountUnbound(event.accountType);
                }
            }
        });
        subscribeEvent(LoginState.class, new Action1<LoginState>() {
            @Override
            public void call(LoginState state) {
                onLoginState(state);
            }
        });
    }

    /**
     * A sign-in ended (status 0 signed in, 1 failed, 2 left by the person). Signed in, each sign-in
     * screen is done: it reports success to its caller and closes.
     */
    protected void onLoginState(LoginState state) {
        dismissLoading();
        if (state.loggedIn) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * An account of the type ("mobile", "weichat", "xiaomi", "qq", "weibo") was linked. A sign-in
     * screen is done then: it reports success to its caller and closes.
     */
    public void onAccountBound(String accountType, String nickname) {
        setResult(RESULT_OK);
        finish();
    }

    /** An account of the type was unlinked; the caller is told that the accounts changed. */
    public void onAccountUnbound(String accountType) {
        setResult(RESULT_OK);
    }

    public void showLoading(String message) {
        showLoading(null, message);
    }

    /** Posted on the RxBus when a bind or unbind of a sign-in account has succeeded. */
    public static class AccountBindEvent {
        public final String accountType;
        public final String nickname;
        public final boolean bound;

        public AccountBindEvent(String accountType, String nickname, boolean bound) {
            this.accountType = accountType;
            this.nickname = nickname;
            this.bound = bound;
        }
    }
}
