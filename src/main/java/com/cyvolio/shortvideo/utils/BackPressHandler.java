package com.cyvolio.shortvideo.utils;

/**
 * A screen that handles the Back key itself.
 */
public interface BackPressHandler {
    void onBackPressed();
}
