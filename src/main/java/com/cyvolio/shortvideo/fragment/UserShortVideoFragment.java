package com.cyvolio.shortvideo.fragment;

import com.cyvolio.shortvideo.utils.ActivityCallback;

public class UserShortVideoFragment extends ShortVideoFlowFragment implements ActivityCallback {

    @Override
    public void setVisibleToUser(boolean visible) {
        // Only delegates, so visibility handling is exactly the flow fragment's.
        super.setVisibleToUser(visible);
    }
}
