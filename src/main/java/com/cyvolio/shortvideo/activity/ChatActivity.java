/*
 * Hosts the chat screen for one conversation, and only for a logged-in user. onCreate closes the
 * activity at once if no one is logged in. Otherwise it reads the peer's userId and name from the
 * intent extras and hands the whole extras bundle to a new EaseChatFragment as its arguments. The
 * static isVisible flag is true only between onResume and onPause. Each resume also posts a
 * user-state event and clears the unread flag. A new intent for a different userId replaces this
 * instance rather than reusing it.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.sybedor.android.R;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.cyvolio.shortvideo.common.utils.MessageBus;
import com.cyvolio.shortvideo.user.UserManager;
import com.cyvolio.shortvideo.user.UserStatusReporter;
import com.cyvolio.shortvideo.user.event.UserStateEvent;

public class ChatActivity extends BaseActivity {
    private EaseChatFragment chatFragment;
    String userId;
    String userName;

    //聊天页面是否处于前台
    public static boolean isVisible = false;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean useTintStatusBar() {
        return false;
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to the fragment; super.onBackPressed is not called, so whether the
        // screen closes is up to the fragment.
        chatFragment.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView so a logged-out user never sees the chat layout; the early
        // return leaves chatFragment and userId unset.
        if (!UserManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_chat);

        userId = getIntent().getExtras().getString("userId");
        userName = getIntent().getExtras().getString("yl_user_name");

        chatFragment = new EaseChatFragment();
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());//在activity中怎么获取 bundle呢，使用getIntent().getExtras()来获取；

        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String newUserId = intent.getStringExtra("userId");
        // For the same peer the existing instance is kept; for a different peer it finishes and
        // relaunches with the new intent, so the fragment is rebuilt with the new extras.
        if (userId.equals(newUserId)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Runs on every return to the foreground, not only on first display, so the unread flag is
        // cleared each time the chat is shown.
        MessageBus.getInstance().post(new UserStateEvent(2));
        UserStatusReporter.getInstance(getApplicationContext()).setHasUnread(false);
    }
}
