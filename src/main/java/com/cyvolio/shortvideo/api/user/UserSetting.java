package com.cyvolio.shortvideo.api.user;

import java.io.Serializable;

/**
 * One user setting as the server keeps it: a key such as "ra2.newCommentMessage" and its value
 * ("on" / "off").
 */
public class UserSetting implements Serializable {

    public String key;
    public String value;

    public UserSetting() {
    }

    public UserSetting(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
