/*
 * Fragment that extends the short-video flow fragment and implements ActivityCallback; its only
 * override passes the visibility hint straight to the superclass.
 */
package com.cyvolio.shortvideo.fragment;

import com.cyvolio.shortvideo.utils.ActivityCallback;

public class UserShortVideoFragment extends ShortVideoFlowFragment implements ActivityCallback {

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }
}
