package com.cyvolio.shortvideo.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.shortvideo.common.utils.AppContext;

/**
 * The user's choices about playing and publishing on mobile data, muting and the one-time tips,
 * kept in the app's preferences.
 */
public class MobileDataConfig {

    private static final String PREFS = "mobile_data_config";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Whether videos may play over mobile data without asking. */
    public static boolean isEnabled() {
        return get("mobile_play_enabled", false);
    }

    public static void setEnabled(boolean enabled) {
        put("mobile_play_enabled", enabled);
    }

    /** Whether feed videos start by themselves when scrolled to. */
    public static boolean isAutoPlay() {
        return get("auto_play", true);
    }

    public static void setAutoPlay(boolean autoPlay) {
        put("auto_play", autoPlay);
    }

    public static boolean isMuted() {
        return get("muted", false);
    }

    public static void setMuted(boolean muted) {
        put("muted", muted);
    }

    /** Whether publishing over mobile data warns first. */
    public static boolean isMobileTipEnabled() {
        return get("publish_mobile_tip", true);
    }

    public static void setMobileTipEnabled(boolean enabled) {
        put("publish_mobile_tip", enabled);
    }

    /** Whether claiming videos over mobile data warns first. */
    public static boolean isMobileNetworkTipEnabled() {
        return get("claim_mobile_tip", true);
    }

    public static void setMobileNetworkTipEnabled(boolean enabled) {
        put("claim_mobile_tip", enabled);
    }

    public static boolean shouldShowScrollTips() {
        return get("scroll_tips", true);
    }

    public static void setShowScrollTips(boolean show) {
        put("scroll_tips", show);
    }

    /** The newest video the user has seen in the New list, "" before the first visit. */
    public static String getLastVideoId() {
        return prefs().getString("last_video_id", "");
    }

    public static void setLastVideoId(String id) {
        prefs().edit().putString("last_video_id", id).apply();
    }
}
