package com.cyvolio.shortvideo.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.AppSteps;
import com.cyvolio.shortvideo.activity.MainActivity;
import com.cyvolio.shortvideo.activity.MyPraisesActivity;
import com.cyvolio.shortvideo.activity.SearchActivity;
import com.cyvolio.shortvideo.activity.SettingActivity;
import com.cyvolio.shortvideo.adapter.UserListAdapter;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.share.ListItem;
import com.cyvolio.shortvideo.share.SimpleListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discover, Messages and Me tabs of the main screen build their layouts and open the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentsTest {

    @After
    public void end() {
        AppSteps.end();
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "tab").commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void discoverTabShowsTheSearchBarInItsListHeaderAndItOpensSearch() {
        FragmentActivity activity = host(new DiscoverFragment());

        TextView searchBar = (TextView) activity.findViewById(R.id.search_bar);
        assertNotNull(searchBar);
        assertEquals(activity.getString(R.string.discover_search_hint), searchBar.getText().toString());

        searchBar.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void meTabShowsProfileTabsAndItsSettingsButtonOpensSettings() {
        FragmentActivity activity = host(new MineFragment());

        assertNotNull(activity.findViewById(R.id.id_stickynavlayout_topview));
        assertNotNull(activity.findViewById(R.id.id_stickynavlayout_indicator));
        View settings = activity.findViewById(R.id.btn_setting);
        assertEquals(View.VISIBLE, settings.getVisibility());

        settings.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void messagesTabListsItsSectionsAndTheLikesRowOpensTheLikesScreen() {
        UserInfo user = new UserInfo();
        user.setUid(42L);
        user.setUserName("tester");
        UserSession.getInstance().login(user);
        try {
            FragmentActivity activity = AppSteps.open(MainActivity.class, null);
            activity.findViewById(R.id.tab_message).performClick();
            ShadowLooper.idleMainLooper();

            View likes = activity.findViewById(R.id.praise_container);
            assertNotNull(activity.findViewById(R.id.at_container));
            likes.performClick();
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MyPraisesActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            UserSession.getInstance().clear();
        }
    }

    @Test
    public void discoverPlaceRowShowsTopUsersInTheTopPanelAndPlaceUsersInTheStarPanel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<ListItem> items = new ArrayList<>();
        items.add(new SimpleListItem(3, "110000", "Beijing", 1));
        UserListAdapter adapter = new UserListAdapter(activity, new XRecyclerView(activity), items);
        com.cyvolio.shortvideo.user.UserInfo top = new com.cyvolio.shortvideo.user.UserInfo();
        top.avatarUrl = "http://img.example/top.jpg";
        com.cyvolio.shortvideo.user.UserInfo star = new com.cyvolio.shortvideo.user.UserInfo();
        star.avatarUrl = "http://img.example/star.jpg";
        adapter.updateUserLists(Collections.singletonList(top), Collections.singletonList(star));

        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        // A drawee's controller names the request, and so the picture, it shows.
        assertTrue(controllerOf(holder, R.id.user_top1).contains("top.jpg"));
        assertTrue(controllerOf(holder, R.id.user_star1).contains("star.jpg"));
    }

    private static String controllerOf(RecyclerView.ViewHolder holder, int id) {
        return String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) holder.itemView.findViewById(id)).getController());
    }
}
