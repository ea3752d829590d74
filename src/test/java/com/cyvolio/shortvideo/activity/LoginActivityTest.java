package com.cyvolio.shortvideo.activity;

import static com.cyvolio.shortvideo.activity.AppSteps.await;
import static com.cyvolio.shortvideo.activity.AppSteps.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The job "sign in through WeChat, QQ, Weibo and Xiaomi", which ends as their SDKs answer. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * QQ's and Weibo's SDKs answer that sign-in failed, WeChat's that it is not installed, and
     * Xiaomi's is not in the build: each is told, the choice of channels comes back and no one is
     * signed in.
     */
    @After
    public void end() {
        AppSteps.end();
    }

    @Test
    public void vendorSignInsEndAsTheirSdksAnswer() throws Exception {
        UserSession.getInstance().clear();
        LoginActivity screen = AppSteps.open(LoginActivity.class, null);
        View choice = screen.findViewById(R.id.ll_login_container);
        int[][] channels = {{R.id.btn_qq_login, R.string.login_failed}, {R.id.tv_weibo_login, R.string.login_failed},
                {R.id.btn_wechat_login, R.string.weixin_not_installed}, {R.id.tv_xiaomi_login, R.string.login_channel_not_available}};
        for (int[] channel : channels) {
            ShadowToast.reset();
            tap(screen.findViewById(channel[0]));
            await(screen.getString(channel[1]), () -> ShadowToast.showedToast(screen.getString(channel[1]))
                    && choice.getVisibility() == View.VISIBLE);
        }
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    /** A screen opened on one channel from a page signs in with that page's name. */
    @Test
    public void aPresetChannelSignsInWithItsPageName() {
        AppSteps.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("loginByOneType", "qq").putExtra("pageName", "home"));
        assertTrue(ShadowLog.getLogsForTag("HubbleAgent").stream()
                .anyMatch(log -> log.msg.contains("login_click") && log.msg.contains("pageName=home")));
    }
}
