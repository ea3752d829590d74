package cn.sybedor.android.service.impl.backup.file;

/**
 * Told each file event under a watched folder: the event code (FileObserver) and the path
 * relative to the observer's directory (empty for the directory itself).
 */
interface ObserverListener {

    void onEvent(BackupSettings observer, int event, String path);
}
