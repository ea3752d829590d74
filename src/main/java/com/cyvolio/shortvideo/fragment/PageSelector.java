/*
 * Contract for a component that can switch to a given page index.
 */
package com.cyvolio.shortvideo.fragment;

public interface PageSelector {
    void selectPage( int page );
}
