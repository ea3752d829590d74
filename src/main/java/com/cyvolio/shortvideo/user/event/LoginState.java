/*
 * Holds a logged-in flag, an integer status and a phone string.
 */
package com.cyvolio.shortvideo.user.event;

public class LoginState {
    public boolean loggedIn;
    public int status;
    public String phone;
}
