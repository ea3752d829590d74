package com.cyvolio.shortvideo.user.event;

import java.util.List;

import com.cyvolio.shortvideo.user.UserItem;

/**
 * Recommended users for the hot list.
 */
public class UserListEvent {
    public List<UserItem> users;
}
