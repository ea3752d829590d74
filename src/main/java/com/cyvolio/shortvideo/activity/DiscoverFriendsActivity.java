/*
 * Shows a pull-to-refresh list of users the current user does not follow, with a header of invite
 * buttons above it. onCreate registers the event subscribers and the share helper, builds the list
 * through setupStatusBar, then loads data with close(), which pull-to-refresh also calls. A shared
 * EmptyView is added as a list header to show loading, empty or error states, and is removed at
 * the start of each load result. Invite clicks set pendingShareType and waitingForInvite, which
 * onActivityResult and the UserFlags subscriber later read and clear.
 */
package com.cyvolio.shortvideo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.analytics.event.InviteFriendShareLinkEvent;
import com.cyvolio.shortvideo.analytics.event.PhoneBookPermissionEvent;
import com.cyvolio.shortvideo.analytics.event.SeekPageExpoEvent;
import com.cyvolio.shortvideo.analytics.event.SeekPageInviteFriendEvent;
import com.cyvolio.shortvideo.adapter.NoFollowFriendAdapter;
import com.cyvolio.shortvideo.api.friends.FriendsManager;
import com.cyvolio.shortvideo.api.friends.NoFollowListResponse;
import com.cyvolio.shortvideo.share.ShareInfo;
import com.cyvolio.shortvideo.share.ShareHelper;
import com.cyvolio.shortvideo.share.PrefsHelper;
import com.cyvolio.shortvideo.helper.ContactHelper;
import com.cyvolio.shortvideo.helper.PermissionHelper;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.ConnectivityUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.widget.rlv.RefreshListView;
import com.cyvolio.shortvideo.user.event.UserFlags;
import com.cyvolio.shortvideo.user.event.UserProfile;
import com.cyvolio.shortvideo.view.DiscoverFriendsDialog;
import com.cyvolio.shortvideo.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class DiscoverFriendsActivity extends BaseActivity {

    private RefreshListView friendsList;
    private NoFollowFriendAdapter friendsAdapter;
    /**
     * Backing list handed to the adapter, so it is changed in place with clear and addAll and
     * never replaced; a failed load leaves it unchanged.
     */
    private List<NoFollowListResponse.FriendDTO> friends = new ArrayList<>();
    private ShareHelper shareHelper;
    /**
     * Set to 2 by the qq button and 0 by the wechat button; onActivityResult resets it to -1 after
     * forwarding a result.
     */
    private int pendingShareType;
    /**
     * Set by the qq and wechat buttons and cleared by the first UserFlags event after that, so
     * each share click reports at most one InviteFriendShareLinkEvent.
     */
    public boolean waitingForInvite;
    public EmptyView emptyView;


    /**
     * Loads the not-followed list on the main thread and redraws the list, the empty view and the
     * refresh indicator from the result.
     */
    private void close() {
        RxUtils.subscribeOnMain(FriendsManager.getInstance().fetchNoFollowList()
            .map(new Func1<NoFollowListResponse, List<NoFollowListResponse.FriendDTO>>() {
                @Override
                public List<NoFollowListResponse.FriendDTO> call(NoFollowListResponse noFollowListResponse) {
                    // A null response becomes a null list, which the subscriber treats as a failed
                    // load rather than an empty one.
                    return noFollowListResponse != null ? noFollowListResponse.friendList : null;
                }
            }), new Action1<List<NoFollowListResponse.FriendDTO>>() {
                @Override
                public void call(List<NoFollowListResponse.FriendDTO> list) {
                    // The empty view is removed first and added back only when needed, so repeated
                    // refreshes never stack more than one copy of it.
                    friendsList.removeHeaderView(emptyView);
                    friendsList.stopRefresh();
                    if (list != null) {
                        // Old entries are cleared only when a list arrived, so an empty result
                        // also clears rows that are already shown.
                        friends.clear();
                        if (list.isEmpty()) {
                            friendsList.addHeaderView(emptyView);
                            emptyView.showEmpty(true,R.string.no_recommend ,R.drawable.icon_empty);
                        } else {
                            friends.addAll(list);
                        }
                        friendsAdapter.notifyDataSetChanged();
                    } else {
                        // On a null result the friends list is kept; the network check picks
                        // between the plain empty message and an error plus toast.
                        friendsList.addHeaderView(emptyView);
                        if(ConnectivityUtils.isNetworkAvailable(DiscoverFriendsActivity.this)){
                            emptyView.showEmpty(true,R.string.no_recommend ,R.drawable.icon_empty);
                        }else{
                            // friends.isEmpty() is passed as the flag, so the error is marked for
                            // display only when nothing from an earlier load is still listed.
                            emptyView.showError(friends.isEmpty(), R.string.user_no_net_video_tip);
                            showToast(R.string.network_not_available);
                        }
                    }
                }
            });
    }



    /**
     * Builds the list, its invite header and the adapter; it must run before close(), whose
     * callback uses friendsList, emptyView and friendsAdapter.
     */
    private void setupStatusBar() {
        emptyView = new EmptyView(this);
        emptyView.setPadding(0,80,0,0);
        friendsList = (RefreshListView) findViewById(R.id.discover_list);
        // The invite header is added before the empty view, so the header count is 1 or 2
        // depending on whether the empty view is attached.
        friendsList.addHeaderView(isHuaweiDevice());
        friendsList.setPullRefreshEnable(true);
        friendsList.setPullLoadEnable(false);

        subscribeItemClick(friendsList, new Action1<Integer>() {
            @Override
            public void call(Integer position) {
                // Header rows shift the click position: with only the invite header present, a
                // click at position 3 maps to friends index 2, and clicks on headers give negative
                // values that the bounds check rejects.
                position -= friendsList.getHeaderViewsCount();
                if (position >= 0 && position < friends.size()) {
                    NoFollowListResponse.FriendDTO item = friends.get(position);
                    long uid = item.userId;
                    OtherUserCenterActivity.start(DiscoverFriendsActivity.this, uid);
                }
            }
        });
        friendsList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                close();
            }

            @Override
            public void onLoadMore() {
            }
        });

        friendsAdapter = new NoFollowFriendAdapter(this, friends);
        friendsList.setAdapter(friendsAdapter);
        // Added after the adapter and left in loading mode until the first load result removes it.
        friendsList.addHeaderView(emptyView);
        emptyView.showLoading(true, null);
    }

    /**
     * Inflates the header with four invite buttons and wires each click; the returned view is the
     * header added in setupStatusBar.
     */
    private View isHuaweiDevice() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_discover_friends_header, null);
        subscribeClick(rootView.findViewById(R.id.invite_contact), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Request code 1016 is matched in onActivityResult, which sends the invite SMS to
                // the returned phone number.
                startActivityForResult(new Intent(DiscoverFriendsActivity.this, ContactListActivity.class), 1016);
                EventReporter.report(DiscoverFriendsActivity.this, new SeekPageInviteFriendEvent("phone"));
            }
        });
        subscribeClick(rootView.findViewById(R.id.invite_qq), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                waitingForInvite = true;
                pendingShareType = 2;
                EventReporter.report(DiscoverFriendsActivity.this, new SeekPageInviteFriendEvent("qq"));
                // The share content is rebuilt on each click, and pendingShareType is set before
                // the call so that a result coming back can be routed.
                shareHelper.shareWebpageToPlatform(buildShareContent(), pendingShareType);
            }
        });
        subscribeClick(rootView.findViewById(R.id.invite_wechat), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                waitingForInvite = true;
                pendingShareType = 0;
                EventReporter.report(DiscoverFriendsActivity.this, new SeekPageInviteFriendEvent("wechat"));
                shareHelper.shareWebpageToPlatform(buildShareContent(), pendingShareType);
            }
        });
        subscribeClick(rootView.findViewById(R.id.invite_weibo), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // This button starts a separate screen without setting waitingForInvite or
                // pendingShareType.
                startActivity(new Intent(DiscoverFriendsActivity.this, AddWeiboFriendsActivity.class));
            }
        });
        return rootView;
    }

    private ShareInfo buildShareContent() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(getString(R.string.invite_title));
        shareInfo.setDesc("http://invite.example");
        shareInfo.setImageUrl("http://cdn.example/default_share_img.png");
        shareInfo.setChannel(getString(R.string.invite_msg));
        return shareInfo;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_discover_friends;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5001 and 1016 are handled here; any other request code is passed to the share helper
        // only while a type 2 or 3 share is pending.
        switch (requestCode) {
            case 5001:
                if (PermissionHelper.hasContactsPermission(this)) {
                    ContactHelper.syncContacts();
                }
                break;
            case 1016:
                // Returned from contact list, selected a phone number.
                if (resultCode == Activity.RESULT_OK) {
                    String phone = data.getStringExtra("phone");
                    // The SMS is sent only when NumberFormatUtils accepts the returned string as a
                    // phone number.
                    if (NumberFormatUtils.isPhoneNumber(phone)) {
                        ContactHelper.sendSms(phone, getString(R.string.invite_contact_msg));
                    }
                }
                break;
            default:
                if (resultCode == Activity.RESULT_OK && shareHelper != null  ) {
                    // The share helper only receives results for pending types 2 and 3; after that
                    // the type is reset, so a later result is not forwarded a second time.
                    if (pendingShareType == 2 ||
                            pendingShareType == 3) {
                        shareHelper.onTencentActivityResult(requestCode, resultCode, data);
                        pendingShareType = -1;
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page-exposure event is reported on every creation, before the permission flow
        // starts.
        EventReporter.report(this, new SeekPageExpoEvent());
        if (PermissionHelper.hasContactsPermission(this)) {
            ContactHelper.syncContacts();
        } else {
            // Without contacts permission, the dialog is shown while PrefsHelper says it has not
            // been shown yet; otherwise READ_CONTACTS is requested directly.
            if (!PrefsHelper.isDiscoverDialogShown()) {
                new DiscoverFriendsDialog(this).show();
            } else {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS});
            }
        }
        subscribeEvent(UserProfile.class, new Action1<UserProfile>() {
            @Override
            public void call(UserProfile event) {
                // userName is compared with the logged-in uid as a string, so events about the
                // current user are ignored; otherwise only the first friend with a matching userId
                // is updated and redrawn.
                if (!(event.userName.equals(String.valueOf(UserSession.getInstance().getUid())))) {
                    for (NoFollowListResponse.FriendDTO t : friends) {
                        if (String.valueOf(t.userId).equals(event.userName)) {
                            t.isFollowed = event.isFollowed;
                            friendsAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }
        });

        subscribeEvent(UserFlags.class, new Action1<UserFlags>() {
            @Override
            public void call(UserFlags event) {
                // Reports only when a qq or wechat share started the wait, and clears the flag
                // before reporting.
                if (waitingForInvite) {
                    waitingForInvite = false;
                    EventReporter.report(DiscoverFriendsActivity.this, new InviteFriendShareLinkEvent(event.isVerified));
                }
            }
        });
        // Created before setupStatusBar so the header click handlers and onActivityResult find it
        // set.
        shareHelper = new ShareHelper(this);
        shareHelper.initShareSdks();
        setupStatusBar();
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The contacts-permission state is reported once per install, when the first instance of
        // this page is destroyed, and then guarded by the stored flag.
        if (!PrefsHelper.isPermissionReportedDiscover()) {
            PrefsHelper.setPermissionReportedDiscover();
            EventReporter.report(this, new PhoneBookPermissionEvent(
                    PermissionHelper.hasContactsPermission(this) ? "yes" : "no",
                    "seek_page"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5001:
                // Permission is checked again with hasContactsPermission rather than read from
                // grantResults; contacts sync only when it is now granted.
                if (PermissionHelper.hasContactsPermission(this)) {
                    ContactHelper.syncContacts();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
}
