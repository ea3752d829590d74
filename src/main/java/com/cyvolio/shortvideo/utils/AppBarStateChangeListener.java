package com.cyvolio.shortvideo.utils;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starting IDLE means a first offset between the ends fires no callback.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Offset 0 is fully open; collapsing offsets go negative, so their magnitude is compared
        // against the scroll range.
        if (offset == 0) {
            // Fire only on a transition, not per offset.
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, offset);
            }
            state = State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, offset);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE, offset);
            }
            state = State.IDLE;
        }
    }

    /**
     * Notifies when the AppBarLayout extended status has changed.
     * @param appBarLayout the layout whose offset changed
     * @param state The new state: EXPANDED, COLLAPSED or IDLE.
     * @param offset the current vertical offset
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int offset);
}
