package com.cyvolio.shortvideo.utils;

/**
 * Marks the screens and fragments of a user's own video list, which handle Back themselves.
 */
public interface ActivityCallback {
}
