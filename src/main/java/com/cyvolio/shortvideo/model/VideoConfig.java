package com.cyvolio.shortvideo.model;

import android.content.Context;

import com.cyvolio.shortvideo.common.configure.ConfigureManager;

/**
 * Video settings that come with the server's configuration.
 */
public class VideoConfig {

    /** Gold a claim costs. */
    public static final long DEFAULT_CLAIM_COST = 10L;

    /** How many videos ahead to preload, from the server's configuration. */
    public static int getPreloadCount(Context context) {
        return ConfigureManager.getPredownloadNum(context);
    }

    public static long getClaimCost(Context context) {
        return DEFAULT_CLAIM_COST;
    }
}
