/*
 * Shows a list of contacts with sticky section headers and sends an invitation SMS when a row is
 * tapped. Each row holder's root view is wrapped by RxUtils.throttleClick and feeds the clicks
 * subject. The Action1 passed to activity.bind with that subject looks up the contact at the
 * holder's adapter position, reports an InviteFriendSendMsgEvent and sends the invite text to that
 * contact's phone. Header ids group contacts by the first character of their initial, and all
 * digit initials share one "#" group. The contacts list is held by reference and indexed directly
 * by every position-based method.
 */
package com.cyvolio.shortvideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.cyvolio.shortvideo.analytics.event.InviteFriendSendMsgEvent;
import com.cyvolio.shortvideo.activity.BaseActivity;
import com.cyvolio.shortvideo.share.ContactItem;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.RxUtils;
import com.cyvolio.shortvideo.helper.ContactHelper;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.List;

import rx.Observer;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Rows are contacts. The header overrides below give each contact a header id from its initial and
 * bind that header's title text.
 */
public class InviteContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;

    private List<ContactItem> contacts;
    /**
     * One stream for all row clicks. Every holder built in createUserViewHolder subscribes into
     * it.
     */
    private PublishSubject<UserViewHolder> clicks = PublishSubject.create();

    public InviteContactAdapter(BaseActivity activity, List<ContactItem> contacts) {
        this.activity = activity;
        this.contacts = contacts;

        activity.bind(clicks, new Action1() {
            public void onItemClick(UserViewHolder holder) {
                // getAdapterPosition is read at click time, so the contact matches the row's
                // current position rather than the position it was bound at.
                final ContactItem contact = InviteContactAdapter.this.contacts.get(holder.getAdapterPosition());
                EventReporter.report(InviteContactAdapter.this.activity, new InviteFriendSendMsgEvent(contact.getPhone()));
                ContactHelper.sendSms(contact.getPhone(), InviteContactAdapter.this.activity.getString(R.string.invite_contact_msg));
            }

            @Override
            public void call(Object o) {
                // The raw Action1 receives an Object. The cast holds because createUserViewHolder
                // passes UserViewHolder instances to throttleClick as the emitted value.
                onItemClick((UserViewHolder) o);
            }
        });
    }

    /**
     * Needs a non-null initial with at least one character; an empty initial throws at charAt(0).
     */
    private boolean isDigitInitial(ContactItem contact) {
        return Character.isDigit(contact.getInitial().charAt(0));
    }

    @Override
    public long getHeaderId(int headerPosition) {
        // Returns -1 for an empty list. A non-empty list is indexed directly, so headerPosition
        // must be in range.
        if (contacts.isEmpty())
            return -1;

        final ContactItem contact = contacts.get(headerPosition);
        // A new header starts where the id changes. Initials "A", "A", "B" give ids 65, 65, 66,
        // while "1" and "9" both give 0 and share one "#" header.
        return isDigitInitial(contact) ? 0 : contact.getInitial().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createInviteHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactItem contact = contacts.get(position);
        TextView title = (TextView) holder.itemView.findViewById(R.id.title);
        if (isDigitInitial(contact)) {
            title.setText("#");
        } else {
            title.setText(contact.getInitial());
        }
    }

    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_search_user, null);
        UserViewHolder holder = new UserViewHolder(view);

        // The holder itself is the value emitted for each throttled click, which is what the
        // handler's cast relies on.
        RxUtils.throttleClick(holder.rootView, parent, holder).subscribe((Observer) clicks);
        return holder;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void bindUserViewHolder(UserViewHolder holder, int position) {
        bindUserViewHolder(holder, position, null);
    }

    public void bindUserViewHolder(UserViewHolder holder, int position, List<Object> payloads) {
        final ContactItem contact = contacts.get(position);
        // A missing avatar URI falls back to the default head drawable, so a recycled holder does
        // not keep the previous contact's picture.
        if (contact.getAvatarUri() != null) {
            holder.avatarView.setAvatar(contact.getAvatarUri());
        } else {
            holder.avatarView.setAvatar(R.drawable.default_head_icon);
        }
        holder.nameView.setText(contact.getName());
        holder.descView.setText(contact.getPhone());
        // The follow button from the shared search-user layout is hidden for every invite row.
        holder.followButton.setVisibility(View.GONE);
    }

    public UserViewHolder createInviteHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_header, parent, false);
        // Header views reuse UserViewHolder; only its itemView is read, to find the title text.
        return new UserViewHolder(v);
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private AvatarView avatarView;
        private TextView nameView;
        private TextView descView;
        private View followButton;


        private UserViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            avatarView = (AvatarView) itemView.findViewById(R.id.user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_search_user_name);
            descView = (TextView) itemView.findViewById(R.id.tv_search_user_desc);
            followButton = itemView.findViewById(R.id.btn_search_user_follow);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever the list shifts.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserViewHolder((UserViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The payloads are passed along, but bindUserViewHolder ignores them and always does a
        // full bind.
        bindUserViewHolder((UserViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }
}
