package cn.sybedor.android.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sybedor.android.service.Config;
import cn.sybedor.android.service.ConfigFactory;

/**
 * Starts and schedules the automatic backups of an account. Starting tells each backup module of
 * KscService (images, videos, music, documents, files) to reload the account's backup settings,
 * which starts the backups switched on there. The daily check broadcasts the modules' auto-backup
 * action (e.g. "PACKAGE.auto_backup.image_backup"), which BackupRemindReciver answers with a
 * reminder when images wait for backup.
 */
public final class AutoBackup {

    /** The setting-changed actions of the backup modules (after the app's action prefix). */
    static final String[] MODULE_SETTING_ACTIONS = {
        "IMAGE_BACKUP_SETTING_CHANGED",
        "VIDEO_BACKUP_SETTING_CHANGED",
        "MUSIC_BACKUP_SETTING_CHANGED",
        "DOC_BACKUP_SETTING_CHANGED",
        "FILES_BACKUP_SETTING_CHANGED",
    };

    private AutoBackup() {
    }

    /** The auto-backup action of a module, e.g. "p.auto_backup.image_backup" for package "p". */
    public static String actionName(String packageName, String module) {
        return String.format("%s.%s.%s", packageName, "auto_backup", module);
    }

    /** Lets the backup modules start the account's automatic backups. */
    public static void start(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Config config = ConfigFactory.getConfig(context);
        for (String postfix : MODULE_SETTING_ACTIONS) {
            Intent intent = new Intent(config.getAction(postfix));
            intent.setClassName(context, "cn.sybedor.android.service.KscService");
            intent.putExtra("account", account);
            context.startService(intent);
        }
    }

    /** Sets up the daily auto-backup check of the account (replacing an earlier one). */
    public static void schedule(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Intent intent = new Intent(actionName(context.getPackageName(), "image_backup"));
        intent.setPackage(context.getPackageName());
        intent.putExtra("account", account);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            alarms.setInexactRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, operation);
        }
    }

    /** After a sign-in: the account's backups start and its daily check is set up. */
    public static void onAccountLogin(Context context, String account) {
        start(context, account);
        schedule(context, account);
    }
}
