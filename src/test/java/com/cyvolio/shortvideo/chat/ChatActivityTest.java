package com.cyvolio.shortvideo.chat;

import android.content.Intent;
import android.widget.TextView;

import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @After
    public void tearDown() {
        UserSession.getInstance().clear();
    }

    private static Intent chatIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", "official");
        intent.putExtra("yl_user_name", "Official");
        return intent;
    }

    @Test
    public void loggedInUserSeesTheChatScreen() {
        UserInfo user = new UserInfo();
        user.setUid(9L);
        UserSession.getInstance().login(user);
        ActivityController<ChatActivity> controller =
                Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup();
        ChatActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        TextView text = (TextView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(text.getText().toString().contains("Official"));
    }

    @Test
    public void loggedOutUserIsSentBack() {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chatIntent()).create().get();
        assertTrue(activity.isFinishing());
    }
}
