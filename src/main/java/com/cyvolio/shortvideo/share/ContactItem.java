/*
 * Holds one phone contact for a list. It derives an uppercase index letter from the first
 * character of the name when constructed, and afterwards only the avatar Uri can change.
 */
package com.cyvolio.shortvideo.share;

import android.net.Uri;

public class ContactItem {
    private final Long contactId;
    private Uri avatarUri;
    private final String name;
    private final String phone;
    private final String initial;
    private final Long timestamp;

    /**
     * name must be non-null and non-empty, because the constructor reads name.charAt(0). An empty
     * name throws StringIndexOutOfBoundsException and a null one throws NullPointerException.
     */
    public ContactItem(Long contactId, String name, String phone, Long timestamp) {
        this.contactId = contactId;
        this.name = name;
        this.phone = phone;
        // 取姓名首字的拼音首字母（大写）
        this.initial = String.valueOf(com.github.promeg.pinyinhelper.Pinyin.toPinyin(this.name.charAt(0)).toUpperCase().charAt(0));
        this.timestamp = timestamp;
    }

    public Uri getAvatarUri() {
        return this.avatarUri;
    }

    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getInitial() {
        return initial;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
