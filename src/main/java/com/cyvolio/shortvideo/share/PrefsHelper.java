/*
 * Static accessors over Android SharedPreferences for tip flags, dialog flags, counters, toggles
 * and timestamps. Every key except the user-info edit tip lives in the "xl_file_manager" file;
 * that tip is kept per account in a file named from the user id. Each call looks up the
 * application context through ShortVideoApplication, so the accessors depend on that singleton
 * being available. Setters persist at once, some through synchronous commit() and some through
 * asynchronous apply().
 */
package com.cyvolio.shortvideo.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.shortvideo.ShortVideoApplication;

public class PrefsHelper {

    /**
     * The context is resolved on every call rather than cached, so this helper never holds a
     * Context of its own.
     */
    private static Context getAppContext() {
        return ShortVideoApplication.getInstance().getApplicationContext();
    }

    /**
     * Tip flags default to true when never written, so the tip shows until the setter stores
     * false. The stored key is show_open_camera_tip2, and any other reader must use that exact
     * key.
     */
    public static boolean isShowOpenCameraTip() {
        return getFileManagerPrefs().getBoolean("show_open_camera_tip2", true);
    }

    /**
     * commit() writes to disk synchronously on the calling thread and returns a success flag,
     * which is ignored here.
     */
    public static void setShowOpenCameraTip(boolean show) {
        getFileManagerPrefs().edit().putBoolean("show_open_camera_tip2", show).commit();
    }

    public static boolean isShowVideoScrollTip() {
        return getFileManagerPrefs().getBoolean("show_video_scroll_tip", true);
    }

    public static void setShowVideoScrollTip(boolean show) {
        getFileManagerPrefs().edit().putBoolean("show_video_scroll_tip", show).commit();
    }

    public static boolean isShowFollowTip() {
        return getFileManagerPrefs().getBoolean("show_follow_tip", true);
    }

    public static void setShowFollowTip(boolean show) {
        getFileManagerPrefs().edit().putBoolean("show_follow_tip", show).commit();
    }

    /**
     * Returns 0 when the count has never been stored.
     */
    public static int getOpenHotListNum() {
        return getFileManagerPrefs().getInt("open_hot_list_num", 0);
    }

    /**
     * Reads the current count and writes it back plus one, so the first call stores 1 and the
     * third call stores 3.
     */
    public static void incrementOpenHotListNum() {
        int num = getOpenHotListNum();
        getFileManagerPrefs().edit().putInt("open_hot_list_num", ++num).commit();
    }

    /**
     * Android treats putString with a null value as a removal of the key, after which
     * getShareSuccess returns the empty-string default.
     */
    public static void setShareSuccess(String yah) {
        getFileManagerPrefs().edit().putString("share_success", yah).commit();
    }

    public static String getShareSuccess() {
        return getFileManagerPrefs().getString("share_success", "");
    }

    /**
     * Uses the same read-and-increment pattern as the hot list counter, starting from 0.
     */
    public static int getAvatarVersion() {
        return getFileManagerPrefs().getInt("avatar_version", 0);
    }

    public static void incrementAvatarVersion() {
        int version = getAvatarVersion();
        getFileManagerPrefs().edit().putInt("avatar_version", ++version).commit();
    }

    public static void setShowMobileNetworkDialog(boolean isShow) {
        getFileManagerPrefs().edit().putBoolean("is_show_mobile_network_dialog", isShow).commit();
    }

    /**
     * Defaults to true, so the mobile network dialog shows until it is turned off.
     */
    public static boolean isShowMobileNetworkDialog() {
        return getFileManagerPrefs().getBoolean("is_show_mobile_network_dialog", true);
    }

    public static void setVolumeOff(boolean isOff) {
        getFileManagerPrefs().edit().putBoolean("volume_off", isOff).commit();
    }

    /**
     * Defaults to false, so sound is on until the user mutes it.
     */
    public static boolean isVolumeOff() {
        return getFileManagerPrefs().getBoolean("volume_off", false);
    }

    public static void setLastOpenTime(long value) {
        getFileManagerPrefs().edit().putLong("last_open_time", value).commit();
    }

    /**
     * Returns 0 when no open time has been stored.
     */
    public static long getLastOpenTime() {
        return getFileManagerPrefs().getLong("last_open_time", 0);
    }

    public static boolean isShowDoubleClickTip() {
        return getFileManagerPrefs().getBoolean("show_double_click_tip", true);
    }

    public static void setShowDoubleClickTip(boolean isShow) {
        getFileManagerPrefs().edit().putBoolean("show_double_click_tip", isShow).commit();
    }

    /**
     * Reads from the per-user file, so each userId tracks this tip on its own and a new account
     * starts at true.
     */
    public static boolean isShowUserInfoEditTip(long userId) {
        return getUserPrefs(userId).getBoolean("show_user_info_edit_tip", true);
    }

    public static void setShowUserInfoEditTip(long userId, boolean isShow) {
        getUserPrefs(userId).edit().putBoolean("show_user_info_edit_tip", isShow).commit();
    }

    /** Whether an account is signed in on this device; cleared on logout. */
    public static void setAccountFlag(boolean hasAccount) {
        // apply() updates the in-memory map at once and writes to disk in the background, unlike
        // the commit() setters above.
        getFileManagerPrefs().edit().putBoolean("account_flag", hasAccount).apply();
    }

    public static boolean isShowSwitchSchoolTip() {
        return getFileManagerPrefs().getBoolean("show_switch_school_tip", true);
    }

    public static void setShowSwitchSchoolTip(boolean isShow) {
        getFileManagerPrefs().edit().putBoolean("show_switch_school_tip", isShow).apply();
    }

    /**
     * Defaults to false, so phone binding is not skipped until this is set.
     */
    public static boolean isSkipBindPhone() {
        return getFileManagerPrefs().getBoolean("skip_bind_phone", false);
    }

    public static void setSkipBindPhone(boolean isSkip) {
        getFileManagerPrefs().edit().putBoolean("skip_bind_phone", isSkip).apply();
    }

    /**
     * Returns 0 when no upload has been recorded.
     */
    public static long getLastUploadContactTimestamp() {
        return getFileManagerPrefs().getLong("last_upload_contact_timestamp", 0);
    }

    public static void setLastUploadContactTimestamp(long timestamp) {
        getFileManagerPrefs().edit().putLong("last_upload_contact_timestamp", timestamp).apply();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isXlDownloadManualSwitch() {
        return getFileManagerPrefs().getBoolean("xl_download_manual_switch", true);
    }

    public static void setXlDownloadManualSwitch(boolean isManual) {
        getFileManagerPrefs().edit().putBoolean("xl_download_manual_switch", isManual).commit();
    }

    /**
     * This flag and the two permission flags below are only ever set to true; this class has no
     * way to clear them.
     */
    public static boolean isDiscoverDialogShown() {
        return getFileManagerPrefs().getBoolean("discover_dialog_has_been_shown", false);
    }

    public static void setDiscoverDialogShown() {
        getFileManagerPrefs().edit().putBoolean("discover_dialog_has_been_shown", true).apply();
    }

    public static boolean isPermissionReportedDiscover() {
        return getFileManagerPrefs().getBoolean("permission_reported_discover", false);
    }

    public static void setPermissionReportedDiscover() {
        getFileManagerPrefs().edit().putBoolean("permission_reported_discover", true).apply();
    }

    public static boolean isPermissionReportedContactList() {
        return getFileManagerPrefs().getBoolean("permission_reported_contact_list", false);
    }

    public static void setPermissionReportedContactList() {
        getFileManagerPrefs().edit().putBoolean("permission_reported_contact_list", true).apply();
    }

    /**
     * The file is opened by name on every call. Android caches SharedPreferences instances per
     * file name within a process, so repeated lookups share one object.
     */
    private static SharedPreferences getFileManagerPrefs() {
        return getAppContext().getSharedPreferences("xl_file_manager", Context.MODE_PRIVATE);
    }

    /**
     * The file name is "xl_user_" plus the id: user 42 uses xl_user_42, and a userId of 0 gets its
     * own xl_user_0 file.
     */
    private static SharedPreferences getUserPrefs(long userId) {
        return getAppContext().getSharedPreferences(
                "xl_user_" + userId, Context.MODE_PRIVATE);
    }
}
