package cn.sybedor.android.service.impl.backup.file;

/** Told when an account's backup configuration changes. */
interface SettingChangeListener {

    /** The configuration file changed; it should be loaded again. */
    void onSettingChanged(String account);

    /** One entry changed on loading: added (old null), removed (new null) or altered. */
    void onSettingChanged(String account, BackupFileEntry oldEntry, BackupFileEntry newEntry);
}
