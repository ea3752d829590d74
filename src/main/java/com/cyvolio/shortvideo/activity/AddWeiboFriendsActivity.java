/*
 * Shows a pull-to-refresh list of friends to follow, gated on the user's Weibo authorization.
 * onCreate subscribes to UserProfile follow events, builds the list and adapter, creates the
 * SsoHandler and then asks for authorization, and every refresh or load-more asks again.
 * onActivityResult hands the SSO result back to the SsoHandler, which reports to the listener set
 * up in loadFriends. The friends list is shared with the adapter, so changes to its items appear
 * once the adapter is notified.
 */
package com.cyvolio.shortvideo.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.adapter.NoFollowFriendAdapter;
import com.cyvolio.shortvideo.api.friends.NoFollowListResponse;
import com.cyvolio.shortvideo.api.weibo.WeiboTokenStore;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.user.event.UserProfile;
import com.cyvolio.shortvideo.view.EmptyView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class AddWeiboFriendsActivity extends BaseActivity {

    private EmptyView emptyView;
    private RefreshListView listView;
    private NoFollowFriendAdapter friendAdapter;
    /**
     * The same list instance is handed to the adapter, so item changes made here show up after
     * notifyDataSetChanged.
     */
    private List<NoFollowListResponse.FriendDTO> friends = new ArrayList<>();
    private SsoHandler ssoHandler;

    /**
     * Finds the views, shows the loading state, and sends both pull-to-refresh and load-more to
     * loadFriends.
     */
    private void setupStatusBar() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setLoading(true, null);
        listView = (RefreshListView) findViewById(R.id.list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFriends(true);
            }

            @Override
            public void onLoadMore() {
                loadFriends(false);
            }
        });
        friendAdapter = new NoFollowFriendAdapter(this, friends);
        listView.setAdapter(friendAdapter);
    }

    /**
     * Creates the SsoHandler, which has to exist before loadFriends and onActivityResult because
     * both call it.
     */
    private void close() {
        // The Weibo friends are read with the user's authorization, asked of the Weibo client.
        ssoHandler = new SsoHandler(this, new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html", "friendships_groups_read"));
    }

    /**
     * Each call starts a fresh authorization. Success saves the parsed token with WeiboTokenStore
     * and stops both list indicators, failure shows an error, and cancelling finishes the
     * activity.
     */
    private void loadFriends(boolean isRefresh) {
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                WeiboTokenStore.saveToken(AddWeiboFriendsActivity.this, Oauth2AccessToken.parseAccessToken(values));
                listView.stopRefresh();
                listView.stopLoadMore();
                // The empty state shows only while friends holds no items.
                emptyView.showEmpty(friends.isEmpty(), R.string.no_recommend, R.drawable.icon_empty);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                listView.stopRefresh();
                listView.stopLoadMore();
                emptyView.showError(friends.isEmpty(), R.string.weibo_auth_failed);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the SSO flow complete and reach the listener from
        // loadFriends.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_weibo_friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvent(UserProfile.class, new Action1() {
            public void onFollowChanged(UserProfile profile) {
                // Events about the current user are ignored; the uid is compared to userName as a
                // decimal string.
                if (profile.userName.equals(String.valueOf(UserSession.getInstance().getUid()))) {
                    return;
                }
                // Only the first friend whose userId matches is updated, and then the loop stops.
                for (NoFollowListResponse.FriendDTO friendDTO : friends) {
                    if (String.valueOf(friendDTO.userId).equals(profile.userName)) {
                        friendDTO.isFollowed = profile.isFollowed;
                        friendAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            @Override
            public void call(Object o) {
                onFollowChanged((UserProfile) o);
            }
        });

        setupStatusBar();
        close();
        loadFriends(true);
    }
}
