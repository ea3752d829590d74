package cn.sybedor.android.provider;

/**
 * Which entries of the cloud file list a query takes: files, folders or both.
 */
public enum FileCategory {
    ALL,
    FILE,
    FOLDER;

    /** The category of its name; ALL for an unknown or missing name. */
    public static FileCategory value(String name) {
        if (name != null) {
            for (FileCategory c : values()) {
                if (c.name().equalsIgnoreCase(name)) {
                    return c;
                }
            }
        }
        return ALL;
    }
}
