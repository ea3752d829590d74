package com.cyvolio.shortvideo.activity;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.NoFollowFriendAdapter;
import com.cyvolio.shortvideo.api.friends.NoFollowListResponse;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.helper.DeviceContactsProvider;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import shortvideoserver.ServerUsers;
import shortvideoserver.ShortVideoServerRule;
import shortvideoserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding friends: the phone's contacts go to the server, the contacts who use the app and are
 * not followed yet are listed with their names in the phone book, and are followed from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFriendsActivityTest {

    @Rule
    public ShortVideoServerRule server = new ShortVideoServerRule();

    @After
    public void signOut() {
        UserSession.getInstance().clear();
    }

    @Test
    public void contactsWhoUseTheAppAreListedAndFollowed() throws Exception {
        Store store = server.store();
        JsonObject me = ServerUsers.add(store, "Finder", 8);
        JsonObject friend = ServerUsers.add(store, "Skater" + Store.randomHex(2), 8);
        String phone = "139" + (10000000 + Store.randomInt(89999999));
        friend.addProperty("phone", phone);
        JsonObject stranger = ServerUsers.add(store, "Stranger", 8);
        stranger.addProperty("phone", "13700000000");
        ServerUsers.signIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DeviceContactsProvider.install("Sam Skate=+86 " + phone.substring(0, 3) + "-" + phone.substring(3), "Plumber=12345");

        DiscoverFriendsActivity activity = Robolectric.buildActivity(DiscoverFriendsActivity.class).setup().get();
        long uid = me.get("uid").getAsLong();
        ServerUsers.waitFor(() -> !store.select("contacts", row -> row.get("uid").getAsLong() == uid).isEmpty());
        // The list asked for at the start may have come before the contacts: a refresh asks again.
        RefreshListView list = (RefreshListView) activity.findViewById(R.id.discover_list);
        list.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String expected = "[" + friend.get("nickname").getAsString() + "][Contact: Sam Skate]";
        ServerUsers.waitFor(() -> ServerUsers.shownTexts(activity).contains(expected));
        assertTrue(ServerUsers.shownTexts(activity), !ServerUsers.shownTexts(activity).contains("Stranger"));

        list.findViewById(R.id.btn_search_user_follow).performClick();
        long friendUid = friend.get("uid").getAsLong();
        ServerUsers.waitFor(() -> !store.select("follows", row -> row.get("uid").getAsLong() == uid
                && row.get("followUid").getAsLong() == friendUid).isEmpty());
        ServerUsers.waitFor(() -> list.findViewById(R.id.btn_search_user_follow).isSelected());
    }

    @Test
    public void weiboFriendsEndWhereWeiboSignInFails() {
        AddWeiboFriendsActivity activity = Robolectric.buildActivity(AddWeiboFriendsActivity.class).setup().get();

        assertTrue(ServerUsers.shownTexts(activity), ServerUsers.shownTexts(activity)
                .contains(activity.getString(R.string.weibo_auth_failed)));
    }

    @Test
    public void aRecycledRowOfAContactShowsNoContactNameForAFriendFromElsewhere() {
        NoFollowListResponse.FriendDTO contact = new NoFollowListResponse.FriendDTO();
        contact.userName = "Omar";
        contact.source = "addressBook";
        contact.addressBookUserName = "Omar Skate";
        NoFollowListResponse.FriendDTO other = new NoFollowListResponse.FriendDTO();
        other.userName = "Kai";
        other.source = "weibo";
        DiscoverFriendsActivity activity = Robolectric.buildActivity(DiscoverFriendsActivity.class).setup().get();
        NoFollowFriendAdapter adapter = new NoFollowFriendAdapter(activity, Arrays.asList(contact, other));
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        assertEquals("Contact: Omar Skate", ((TextView) row.findViewById(R.id.tv_search_user_desc)).getText().toString());
        row = adapter.getView(1, row, parent);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_search_user_desc)).getText().toString());
    }
}
