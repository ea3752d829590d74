package com.cyvolio.shortvideo.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static shortvideoserver.ServerUsers.shownTexts;

/** The chat identity comes from the server; with it the app logs in to chat, and users chat through the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AppSteps.end();
        ChatManager.getInstance().logout(context);
    }

    /** Starts the main screen for the user; answers once chat has its identity and the user is logged in to chat. */
    private void startSignedIn(JsonObject user) throws Exception {
        Store store = server.store();
        ServerUsers.signIn(user);
        ChatPrefs.getInstance(context).clearAll();
        AppSteps.open(MainActivity.class, null);
        AppSteps.await("logged in to chat", () -> {
            synchronized (store) {
                return user.has("chatSession") && user.get("chatName").getAsString()
                        .equals(ChatPrefs.getInstance(context).getHuanxinUserName());
            }
        });
    }

    /** Opens the chat with the user of that chat name, as the Messages tab opens the official one. */
    private ChatActivity openChat(String chatName, String shownName) {
        Intent intent = new Intent(context, ChatActivity.class).putExtra("userId", chatName)
                .putExtra("yl_user_name", shownName);
        return AppSteps.open(ChatActivity.class, intent);
    }

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aMessageSentReachesTheOtherUsersChatScreen() throws Exception {
        Store store = server.store();
        JsonObject ana = ServerUsers.add(store, "Ana", 12);
        JsonObject ben = ServerUsers.add(store, "Ben", 12);
        startSignedIn(ana);
        ChatActivity chat = openChat("u" + ben.get("uid").getAsString(), "Ben");
        field(chat.getWindow().getDecorView()).setText("See you at eight");
        AppSteps.tapText(chat.getWindow().getDecorView(), "Send");
        AppSteps.await("the message sent", () -> shownTexts(chat).contains("[Me: See you at eight]"));

        AppSteps.end();
        ChatManager.getInstance().logout(context);
        AppSteps.await("logged out of chat", () -> {
            synchronized (store) {
                return !ana.has("chatSession");
            }
        });
        startSignedIn(ben);
        ChatActivity received = openChat(ana.get("chatName").getAsString(), "Ana");
        AppSteps.await("the message received", () -> shownTexts(received).contains("[Ana: See you at eight]"));
    }

    @Test
    public void aShortSecretKeyIsPaddedToReadThePassword() throws Exception {
        JsonObject ben = ServerUsers.add(server.store(), "Ben", 4);
        startSignedIn(ben);
        assertEquals(ben.get("chatPassword").getAsString(), ChatPrefs.getInstance(context).getHuanxinPassword());
    }
}
