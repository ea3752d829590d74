package com.cyvolio.shortvideo.video;

import android.content.Intent;

import com.cyvolio.shortvideo.fragment.BackPressHandler;

/**
 * What an editing step fragment reports to the publish screen that hosts it.
 */
public interface FragmentCallback {
    /**
     * The step with the given id has ended: resultCode 1 on back with no data, 2 on confirm with
     * the step's result in data.
     */
    void handleFragmentResult(int fragmentId, int resultCode, Intent data);

    /** What the steps call; a host that adds to it calls super and the result reaches handleFragmentResult. */
    default void onFragmentResult(int fragmentId, int resultCode, Intent data) {
        handleFragmentResult(fragmentId, resultCode, data);
    }

    /**
     * The started step takes the back presses until it ends.
     */
    void setCurrentFragment(BackPressHandler handler);
}
