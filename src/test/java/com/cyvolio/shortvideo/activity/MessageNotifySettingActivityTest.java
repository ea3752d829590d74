package com.cyvolio.shortvideo.activity;

import android.widget.CompoundButton;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertFalse;

/** Notification settings are the server's: a switch turned off stays off when the screen is opened again. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifySettingActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    @Test
    public void aSwitchTurnedOffStaysOff() throws Exception {
        Store store = server.store();
        JsonObject me = ServerUsers.add(store, "Quiet" + Store.randomHex(2), 8);
        ServerUsers.signIn(me);
        long uid = me.get("uid").getAsLong();

        MessageNotifySettingActivity first = Robolectric.buildActivity(MessageNotifySettingActivity.class).setup().get();
        ServerUsers.waitFor(() -> ((CompoundButton) first.findViewById(R.id.new_liked_checkbox)).isChecked());
        first.findViewById(R.id.new_liked).performClick();
        ServerUsers.waitFor(() -> !store.select("settings", row -> row.get("uid").getAsLong() == uid
                && row.get("key").getAsString().equals("ra2.newPraiseMessage")
                && row.get("value").getAsString().equals("off")).isEmpty());

        MessageNotifySettingActivity again = Robolectric.buildActivity(MessageNotifySettingActivity.class).setup().get();
        ServerUsers.waitFor(() -> ((CompoundButton) again.findViewById(R.id.new_comment_checkbox)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.new_liked_checkbox)).isChecked());
    }
}
