/*
 * Contract for a component that can reload its content on request.
 */
package com.cyvolio.shortvideo.fragment;

public interface Refreshable {
    void refresh();
}
