/*
 * Serializable record of a mentioned user's id and name, plus an untyped span slot;
 * AtUserSpanHelper matches ids against userId and shows userName in place of the id.
 */
package com.cyvolio.shortvideo.video;

import java.io.Serializable;

public class AtUser implements Serializable {

    private long userId;
    private String userName;
    private Object span;

    public Object getSpan() {
        return span;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setSpan(Object span) {
        this.span = span;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
