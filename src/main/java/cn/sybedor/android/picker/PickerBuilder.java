package cn.sybedor.android.picker;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent of {@link FilePickerActivity}: source, mode, single or multiple choice,
 * start paths, a name filter, titles and button labels. The picker answers with the chosen
 * paths in "RESULT_SELECTED".
 */
public class PickerBuilder {

    private final Context context;
    private final Intent intent;

    public PickerBuilder(Context context, PickerSource source) {
        this.context = context;
        this.intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra("PICKER_TYPE", source.name());
        intent.putExtra("PICKER_MODE", PickerMode.FILE.name());
    }

    /**
     * An entry for {@link #setPaths}: a folder the picker offers, with its kind (-1 the root of
     * the source, 0 a folder of it).
     */
    public static String buildItem(String path, int kind) {
        return kind + ":" + path;
    }

    /** Same as {@link #buildItem}: the root or a folder to start from. */
    public static String buildPath(String path, int kind) {
        return buildItem(path, kind);
    }

    /** The path of an entry made by buildItem. */
    static String itemPath(String item) {
        int sep = item.indexOf(':');
        return sep < 0 ? item : item.substring(sep + 1);
    }

    /** The kind of an entry made by buildItem (0 for a plain path). */
    static int itemKind(String item) {
        int sep = item.indexOf(':');
        if (sep < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(item.substring(0, sep));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public PickerBuilder setMode(PickerMode mode) {
        intent.putExtra("PICKER_MODE", mode.name());
        return this;
    }

    public PickerBuilder setSingleChoice(boolean single) {
        intent.putExtra("IS_SINGLE", single);
        return this;
    }

    /**
     * The folders the picker offers first (entries of buildItem). With one entry the picker
     * starts in it; with several it lists them to choose from.
     */
    public PickerBuilder setPaths(String[] items) {
        intent.putExtra("PATHS", items);
        return this;
    }

    /** Only files whose names match the regular expression are listed. */
    public PickerBuilder setFilter(String regex) {
        intent.putExtra("FILTER", regex);
        return this;
    }

    /** Titles by selection count (the last one for every larger count). */
    public PickerBuilder setTitles(int... resIds) {
        intent.putExtra("TITLE", texts(resIds));
        return this;
    }

    /** Confirm button labels by selection count (the last one for every larger count). */
    public PickerBuilder setButtons(int... resIds) {
        intent.putExtra("BUTTON", texts(resIds));
        return this;
    }

    private String[] texts(int[] resIds) {
        String[] result = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            result[i] = context.getString(resIds[i]);
        }
        return result;
    }

    public Intent build() {
        return new Intent(intent);
    }
}
