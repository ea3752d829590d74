package com.cyvolio.shortvideo.chat;

import android.content.Intent;

import com.cyvolio.shortvideo.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void loggedOutUserIsSentBack() {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chatIntent()).create().get();
        assertTrue(activity.isFinishing());
    }
}
