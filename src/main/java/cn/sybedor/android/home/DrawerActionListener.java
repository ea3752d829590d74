package cn.sybedor.android.home;

/**
 * Implemented by the screen hosting the navigation drawer to hear of what happened while the
 * drawer was shown.
 */
public interface DrawerActionListener {

    /** The content of the feature under the tag changed. */
    void onFeatureChanged(String tag);

    /**
     * An automatic backup finished (the new flag was set) and the drawer closed: the gallery
     * backup, which the automatic backup fills, has changed.
     */
    default void onAutoBackupDone() {
        onFeatureChanged("feature:backup_gallery");
    }
}
