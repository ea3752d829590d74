package cn.sybedor.android.picker;

import android.os.Environment;

/**
 * Where a picker takes its files from: the phone's storage, its photo albums, a search of the
 * phone, or the cloud drive. Travels in the picker intent as its name ("PICKER_TYPE").
 */
public enum PickerSource {
    LOCAL,
    LOCAL_ALBUM,
    LOCAL_SEARCH,
    REMOTE;

    /** The source named by the string, REMOTE for null or an unknown name. */
    public static PickerSource parse(String name) {
        if (name != null) {
            for (PickerSource s : values()) {
                if (s.name().equals(name)) {
                    return s;
                }
            }
        }
        return REMOTE;
    }

    /** Where a picker of this source starts when no start path is given. */
    public String getDefaultPath() {
        switch (this) {
        case REMOTE:
            return "/";
        default:
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }
}
