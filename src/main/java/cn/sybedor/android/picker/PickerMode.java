package cn.sybedor.android.picker;

/**
 * What a picker returns: files (folders are only opened) or a folder (the folder shown when the
 * user confirms). Travels in the picker intent as its name ("PICKER_MODE").
 */
public enum PickerMode {
    FILE,
    FOLDER;

    /** The mode named by the string, FILE for null or an unknown name. */
    public static PickerMode parse(String name) {
        if (name != null) {
            for (PickerMode m : values()) {
                if (m.name().equals(name)) {
                    return m;
                }
            }
        }
        return FILE;
    }
}
