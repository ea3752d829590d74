package com.cyvolio.shortvideo.user.event;

/**
 * Posted on RxBus when a login finished through a third-party account binding.
 */
public class LoginResultCallbackA {
}
