package com.cyvolio.shortvideo.activity;

/**
 * A list screen or fragment that can jump back to its first item, e.g. when its tab is tapped
 * again.
 */
public interface ScrollToTopListener {
    void scrollToTop(int pos);
}
