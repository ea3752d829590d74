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
    void onFragmentResult(int fragmentId, int resultCode, Intent data);

    /**
     * The started step takes the back presses until it ends.
     */
    void setCurrentFragment(BackPressHandler handler);
}
