package cn.sybedor.android.imagemerge;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sybedor.android.provider.Sha1GroupFile;

/** One group of the same photo (same checksum) stored more than once; the row shown opened is selected. */
public class MergeEntry {

    private final String sha1;
    private final List<String> paths;
    private final long size;
    private boolean selected;

    MergeEntry(Cursor c) {
        sha1 = c.getString(c.getColumnIndexOrThrow(Sha1GroupFile.SHA1));
        String joined = c.getString(c.getColumnIndexOrThrow(Sha1GroupFile.PATHS));
        paths = TextUtils.isEmpty(joined) ? new ArrayList<String>()
                : new ArrayList<String>(Arrays.asList(joined.split(Sha1GroupFile.separator)));
        size = c.getLong(c.getColumnIndexOrThrow(Sha1GroupFile.SIZE));
    }

    public String getSha1() {
        return sha1;
    }

    public List<String> getPaths() {
        return paths;
    }

    public String getName() {
        return paths.isEmpty() ? sha1 : new File(paths.get(0)).getName();
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
