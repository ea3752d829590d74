package com.cyvolio.shortvideo.user.event;

/**
 * Posted on RxBus when the user has logged in or out, so screens reload what depends on the account.
 */
public class LoginResultCallbackB {
}
