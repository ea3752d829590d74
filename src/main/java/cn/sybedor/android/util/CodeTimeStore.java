package cn.sybedor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Times and flags the screens keep between runs: when a verification code was last sent, the last
 * daily check-in of an account, the latest transfer event of an account by type, the "new" marks
 * of the drawer and whether downloaded pictures go to the gallery.
 */
public final class CodeTimeStore {

    private static final String PREF_NAME = "code_time_store";
    private static final String KEY_CODE_SENT_TIME = "code_sent_time";
    private static final String KEY_CHECKIN_TIME = "checkin_time:";
    private static final String KEY_EVENT_TIME = "event_time:";
    private static final String KEY_NEW_FLAG = "new_flag";
    private static final String KEY_ACTIVITY_FLAG = "activity_flag";
    private static final String KEY_SAVE_TO_GALLERY = "save_to_gallery";

    private CodeTimeStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** When a verification code was last requested or sent; 0 if never. */
    public static long getCodeSentTime(Context context) {
        return prefs(context).getLong(KEY_CODE_SENT_TIME, 0L);
    }

    public static void saveCodeSentTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_CODE_SENT_TIME, time).commit();
    }

    public static void saveRequestTime(Context context, long time) {
        saveCodeSentTime(context, time);
    }

    public static long getLastCheckinTime(Context context, String account) {
        return prefs(context).getLong(KEY_CHECKIN_TIME + account, 0L);
    }

    public static void setLastCheckinTime(Context context, String account, long time) {
        prefs(context).edit().putLong(KEY_CHECKIN_TIME + account, time).commit();
    }

    /** Records now as the time of the account's latest transfer event of that type. */
    public static void saveEventTime(Context context, String account, int type) {
        prefs(context).edit()
                .putLong(KEY_EVENT_TIME + type + ":" + account, System.currentTimeMillis()).commit();
    }

    public static void save(Context context, String account, int type) {
        saveEventTime(context, account, type);
    }

    public static long getEventTime(Context context, String account, int type) {
        return prefs(context).getLong(KEY_EVENT_TIME + type + ":" + account, 0L);
    }

    public static boolean isNewFlagSet(Context context) {
        return prefs(context).getBoolean(KEY_NEW_FLAG, false);
    }

    public static void setNewFlag(Context context, boolean set) {
        prefs(context).edit().putBoolean(KEY_NEW_FLAG, set).commit();
    }

    public static boolean isActivityFlagSet(Context context) {
        return prefs(context).getBoolean(KEY_ACTIVITY_FLAG, false);
    }

    public static void setActivityFlag(Context context, boolean set) {
        prefs(context).edit().putBoolean(KEY_ACTIVITY_FLAG, set).commit();
    }

    /** Whether downloaded pictures are also put into the gallery. */
    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SAVE_TO_GALLERY, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SAVE_TO_GALLERY, enabled).commit();
    }
}
