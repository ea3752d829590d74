/*
 * ListView adapter for suggested friends, with a follow toggle on each row. getView binds the
 * avatar, the name and an address-book origin line. It also wraps each follow button with
 * RxUtils.throttleClick, so the row's friend is pushed into the clicks subject. The Action1 passed
 * to activity.bind with that subject either follows the friend at once or asks for confirmation
 * before unfollowing. Both outcomes go through setFollowState and report a SeekPageFollowUserEvent
 * with "yes" or "no". The friends list is held by reference and read on every call.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.activity.BaseActivity;
import com.cyvolio.shortvideo.activity.SearchActivity;
import com.cyvolio.shortvideo.analytics.event.SeekPageFollowUserEvent;
import com.cyvolio.shortvideo.api.friends.NoFollowListResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.common.widget.dialog.CustomAlertDialog;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.List;

import rx.Observer;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class NoFollowFriendAdapter extends BaseAdapter {

    private BaseActivity activity;
    private final List<NoFollowListResponse.FriendDTO> friends;
    /**
     * Carries the FriendDTO whose follow button was tapped from getView to the handler registered
     * in the constructor.
     */
    private PublishSubject<NoFollowListResponse.FriendDTO> clicks = PublishSubject.create();

    public NoFollowFriendAdapter(BaseActivity activity, List<NoFollowListResponse.FriendDTO> friends) {
        this.friends = friends;
        this.activity = activity;
        activity.bind(clicks, new Action1() {
            public void onFollowClick(NoFollowListResponse.FriendDTO friend) {
                // Taps on the signed-in user's own row are ignored; getView also hides that row's
                // button.
                if (friend.userId != UserSession.getInstance().getUid()) {
                    // The choice uses the isFollowed value carried in the DTO. setFollowState does
                    // not change that field.
                    if (friend.isFollowed)
                        showUnfollowDialog(friend.userId);
                    else {
                        setFollowState(friend.userId, true);
                        EventReporter.report(NoFollowFriendAdapter.this.activity, new SeekPageFollowUserEvent(String.valueOf(friend.userId), "yes"));
                    }
                }
            }

            @Override
            public void call(Object o) {
                onFollowClick((NoFollowListResponse.FriendDTO) o);
            }
        });
    }

    /**
     * The unfollow request is sent only from the positive button. The cancel button has no
     * listener, so it sends nothing.
     */
    private void showUnfollowDialog(final long userId) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setMessage(R.string.tip)
                .setTitleResource(R.string.dialog_unfollow_user)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFollowState(userId, false);
                        EventReporter.report(activity, new SeekPageFollowUserEvent(String.valueOf(userId), "no"));
                    }
                });
        final CustomAlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the follow or unfollow request through UserApiImpl with the page source
     * "discover_friends". No view or list state is updated here.
     */
    public void setFollowState(long userId, boolean followed) {
        final UserApiImpl api = UserApiImpl.getInstance();
        if (followed)
            api.followUserFromPage(String.valueOf(userId), 0, "discover_friends");
        else
            api.unfollowUser(String.valueOf(userId), 0, "discover_friends");
    }


    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchActivity.UserViewHolder holder;
        // A new row inflates the layout and stores its views in a holder tag; a recycled row reads
        // that holder back. Every field below must therefore be set on each call, or it keeps the
        // previous row's values.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_search_user, null);
            holder = new SearchActivity.UserViewHolder();
            holder.avatar = (AvatarView) convertView.findViewById(R.id.user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_search_user_name);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_search_user_desc);
            holder.followButton = (ImageView) convertView.findViewById(R.id.btn_search_user_follow);
            convertView.setTag(holder);
        } else {
            holder = (SearchActivity.UserViewHolder) convertView.getTag();
        }

        final NoFollowListResponse.FriendDTO friend = friends.get(position);
        if (!TextUtils.isEmpty(friend.avatar))
            holder.avatar.setAvatar(friend.avatar);
        else
            holder.avatar.setAvatar(R.drawable.default_head_icon);

        holder.nameView.setText(friend.userName);
        // Only friends whose source is "addressBook" get the "from contact" line. The address-book
        // name is passed through NumberFormatUtils.nullToEmpty before it is formatted; every other
        // row gets an empty description.
        if ("addressBook".equals(friend.source)) {
            final String contactName = NumberFormatUtils.nullToEmpty(friend.addressBookUserName);
            holder.descView.setText(activity.getString(R.string.from_contact, contactName));
        } else {
            holder.descView.setText("");
        }
        // INVISIBLE rather than GONE keeps the button's space, so the own-user row keeps the same
        // layout as the other rows.
        if (friend.userId == UserSession.getInstance().getUid())
            holder.followButton.setVisibility(View.INVISIBLE);
        else {
            holder.followButton.setVisibility(View.VISIBLE);
            // The selected state mirrors isFollowed on the button's drawable state.
            holder.followButton.setSelected(friend.isFollowed);
        }
        // Runs on every getView call, including for recycled rows, and emits the friend bound at
        // that call.
        RxUtils.throttleClick(holder.followButton, parent, friend).subscribe((Observer) clicks);
        return convertView;
    }
}
