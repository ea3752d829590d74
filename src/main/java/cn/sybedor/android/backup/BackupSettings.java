package cn.sybedor.android.backup;

import android.content.Context;

import cn.sybedor.android.utils.PreferenceUtils;

/**
 * The backup choices of an account kept in its preferences: whether the image backup reminder
 * also tells of images already backed up (on unless the user turned it off).
 */
public final class BackupSettings {

    static final String KEY_REMIND_BACKUPED = "backup:remind_backuped";

    private BackupSettings() {
    }

    public static boolean isRemindBackuped(Context context, String account) {
        return PreferenceUtils.getInstance(context, account).getBoolean(KEY_REMIND_BACKUPED, true);
    }

    public static void setRemindBackuped(Context context, String account, boolean remind) {
        PreferenceUtils.getInstance(context, account).edit()
                .putBoolean(KEY_REMIND_BACKUPED, remind).commit();
    }
}
