package com.cyvolio.shortvideo.chat;

import android.content.Context;
import android.content.Intent;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static shortvideoserver.ServerUsers.shownTexts;

/** The chat identity comes from the server; chat then ends as the chat service's stand-in answers. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AppSteps.end();
        ChatPrefs.getInstance(context).clearAll();
    }

    /** Starts the main screen for a user with a secret key of USK_BYTES bytes; answers its users row once chat has its identity. */
    private JsonObject startSignedIn(String nickname, int uskBytes) throws Exception {
        Store store = server.store();
        JsonObject user = ServerUsers.add(store, nickname, uskBytes);
        ServerUsers.signIn(user);
        ChatPrefs.getInstance(context).clearAll();
        AppSteps.open(MainActivity.class, null);
        ServerUsers.waitFor(() -> {
            synchronized (store) {
                return user.has("chatName") && user.get("chatName").getAsString()
                        .equals(ChatPrefs.getInstance(context).getHuanxinUserName());
            }
        });
        return user;
    }

    @Test
    public void theServersChatIdentityIsKeptAndTheChatScreenSaysChatIsNotAvailable() throws Exception {
        JsonObject ana = startSignedIn("Ana", 12);
        assertEquals(ana.get("chatPassword").getAsString(), ChatPrefs.getInstance(context).getHuanxinPassword());
        // The chat service refused the login, so the official account was never fetched.
        assertNull(OfficialUserPrefs.getInstance(context).getOfficialAvatar());

        OfficialUserPrefs official = OfficialUserPrefs.getInstance(context);
        Intent intent = new Intent(context, ChatActivity.class).putExtra("userId", official.getOfficialId())
                .putExtra("yl_user_name", official.getOfficialName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertTrue(shownTexts(chat).contains("[Chat with Official is not available]"));
    }

    @Test
    public void aShortSecretKeyIsPaddedToReadThePassword() throws Exception {
        JsonObject ben = startSignedIn("Ben", 4);
        assertEquals(ben.get("chatPassword").getAsString(), ChatPrefs.getInstance(context).getHuanxinPassword());
    }
}
