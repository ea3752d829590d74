package com.cyvolio.shortvideo.model;

/**
 * The mobile-data choices of the players (see {@link MobileDataConfig}).
 */
public class ConnectivityHelper {

    /** Whether playing on mobile data is allowed without asking. */
    public static boolean isMobileAllowed() {
        return MobileDataConfig.isEnabled();
    }

    /** Whether the mobile-data warning should be shown before playing. */
    public static boolean shouldShowTip() {
        return !MobileDataConfig.isEnabled();
    }
}
