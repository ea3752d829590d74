package com.cyvolio.shortvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sybedor.android.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.google.gson.JsonObject;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    @Test
    public void profileScreenShowsItsFormAndASignedOutUserCannotSave() {
        UserInfoSettingActivity activity = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();

        assertEquals(activity.getString(R.string.user_info_setting_title), activity.toolbarTitle.getText().toString());
        assertNotNull((EditText) activity.findViewById(R.id.user_info_name));
        assertEquals(activity.getString(R.string.setting_user_id, 0L),
                ((TextView) activity.findViewById(R.id.user_info_id)).getText().toString());
        assertFalse(((Button) activity.findViewById(R.id.user_info_save)).isEnabled());
    }

    @Test
    public void savesTheProfileButNotAnotherUsersNickname() throws Exception {
        Store store = server.store();
        JsonObject me = ServerUsers.add(store, "Editor" + Store.randomHex(2), 8);
        JsonObject other = ServerUsers.add(store, "Taken" + Store.randomHex(2), 8);
        ServerUsers.signIn(me);
        String name = "Renamed" + Store.randomHex(2);

        UserInfoSettingActivity activity = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.user_info_name)).setText(name);
        ((EditText) activity.findViewById(R.id.user_info_desc)).setText("Night walks");
        activity.findViewById(R.id.user_info_female).performClick();
        activity.findViewById(R.id.user_info_save).performClick();
        ServerUsers.waitFor(activity::isFinishing);
        assertEquals(name, me.get("nickname").getAsString());
        assertEquals("Night walks", me.get("description").getAsString());
        assertEquals(2, me.get("gender").getAsInt());
        assertEquals(name, UserSession.getInstance().getUser().getUserName());

        UserInfoSettingActivity again = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.user_info_name)).setText(other.get("nickname").getAsString());
        again.findViewById(R.id.user_info_save).performClick();
        ServerUsers.waitFor(() -> ShadowToast.showedToast(again.getString(R.string.user_info_save_failed)));
        assertFalse(again.isFinishing());
        assertEquals(name, me.get("nickname").getAsString());
    }

    @Test
    public void aPicturePickedInTheGalleryBecomesTheAvatar() throws Exception {
        Store store = server.store();
        JsonObject me = ServerUsers.add(store, "Face" + Store.randomHex(2), 8);
        ServerUsers.signIn(me);
        File picture = new File("src/test/resources/shortvideoserver/kai.jpg");

        UserInfoSettingActivity activity = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        activity.findViewById(R.id.user_info_avatar).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ServerUsers.waitFor(() -> UserSession.getInstance().getUser().getHeadIconUrl() != null);
        assertEquals(server.get().fileUrl(me.get("avatar").getAsString()), UserSession.getInstance().getUser().getHeadIconUrl());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(store.file(me.get("avatar").getAsString()).toPath()));
    }
}

