/*
 * Feeds a list widget with user search results: getView reuses a row view through its holder, and
 * bindItem fills in the avatar, the name with the search keyword emphasised, and the description.
 * Results arrive through setUsers, which replaces the list, or addUsers, which appends to it; both
 * refresh the view. A tap on a row's avatar or name reads the position stored as that view's tag
 * and passes the user at that position to the registered OnSearchUserClickListener.
 */
package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.api.search.SearchResponse;
import com.cyvolio.shortvideo.common.utils.HighlightUtils;
import com.cyvolio.shortvideo.view.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, but after setUsers it is the caller's own list rather than a copy, so addUsers
     * and clear then change that list too.
     */
    private List<SearchResponse.Ra2UserInfoResp> users = new ArrayList<>();
    /**
     * Keyword to emphasise in names. It is read on each bind, so a new value only shows on views
     * bound after it is set.
     */
    private String keyword;

    private OnSearchUserClickListener listener;

    public SearchUserAdapter(Context context) {
        this.context = context;
    }

    /**
     * The user is looked up even when no listener is set. A listener receives null only when the
     * list is empty.
     */
    private void notifyItemClicked(int position) {
        SearchResponse.Ra2UserInfoResp user = getUser(position);
        if (listener != null) {
            listener.onSearchUserClick(user);
        }
    }

    public SearchResponse.Ra2UserInfoResp getUser(int position) {
        // Returns null for an empty list; any other position goes straight to List.get, so it must
        // lie in 0..size-1.
        return (users != null && !users.isEmpty() ? users.get(position) : null);
    }

    public void clear() {
        if (users != null) {
            users.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 列表的item项被点击后的回调对象。
     */
    public interface OnSearchUserClickListener {
        public void onSearchUserClick(SearchResponse.Ra2UserInfoResp user);
    }

    /**
     * 设置用户项被点击后的回调。
     *
     * @param listener
     */
    public void setOnSearchUserClickListener(OnSearchUserClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(SearchUserViewHolder holder, int position) {
        SearchResponse.Ra2UserInfoResp user = getUser(position);
        if (user != null) {
            holder.avatarView.setAvatar(user.headIconUrl);
            // A null name becomes empty text so the highlighter gets a string to work on.
            String name = user.userName == null ? "" : user.userName;
            int emphasizeColor = context.getResources().getColor(R.color.search_emphasize);
            HighlightUtils.highlightText(holder.nameView, name, keyword, emphasizeColor);
            // A null or empty description shows the no_user_desc placeholder instead.
            holder.signView.setText(TextUtils.isEmpty(user.description)
                    ? context.getString(R.string.no_user_desc) : user.description);

            // 点击事件
            holder.avatarView.setTag(position);
            // The position tag is rewritten on every bind because a recycled row view is rebound
            // to other positions. The listener reads the tag at click time instead of capturing an
            // index that could be stale.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    notifyItemClicked(pos);
                }
            });

            holder.nameView.setTag(position);
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    notifyItemClicked(pos);
                }
            });
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A null list is ignored and the current rows stay. An empty list is accepted and clears the
     * rows.
     */
    public void setUsers(List<SearchResponse.Ra2UserInfoResp> users) {
        if (users != null) {
            this.users = users;
            notifyDataSetChanged();
        }
    }

    public void addUsers(List<SearchResponse.Ra2UserInfoResp> users) {
        // Null or empty batches are ignored, so they trigger no refresh.
        if (users != null && !users.isEmpty()) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchUserViewHolder holder = null;
        if (convertView == null) {
            holder = new SearchUserViewHolder();
            // The row is inflated with no parent, so the parent's layout params are not applied at
            // inflation. The holder is stored as the row's tag so that recycled rows skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_select, null);
            holder.avatarView = (AvatarView) convertView.findViewById(R.id.item_user);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_username);
            holder.signView = (TextView) convertView.findViewById(R.id.item_sign);
            convertView.setTag(holder);
        } else {
            holder = (SearchUserViewHolder) convertView.getTag();
        }

        // 填充数据
        bindItem(holder, position);

        return convertView;
    }

    public static class SearchUserViewHolder {
        public AvatarView avatarView;
        public TextView nameView;
        public TextView signView;
    }
}
