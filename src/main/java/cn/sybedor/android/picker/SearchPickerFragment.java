package cn.sybedor.android.picker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.sybedor.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks from the phone's files whose names contain the search words ("SEARCH_KEY"), as the media
 * store indexes them; a found folder opens like a local one.
 */
public class SearchPickerFragment extends PickerFragment {

    static final String RESULTS = "search:";

    @Override
    protected List<Entry> listFolder(String path) {
        ArrayList<Entry> result = new ArrayList<Entry>();
        if (!RESULTS.equals(path)) {
            File[] children = new File(path).listFiles();
            if (children != null) {
                for (File f : children) {
                    result.add(new Entry(f.getAbsolutePath(), f.getName(), f.isDirectory()));
                }
            }
            return result;
        }
        Bundle args = getArguments();
        String key = args == null ? null : args.getString("SEARCH_KEY");
        Context context = getActivity();
        if (TextUtils.isEmpty(key) || context == null) {
            return result;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] {MediaStore.Files.FileColumns.DATA},
                    MediaStore.Files.FileColumns.DATA + " LIKE ?",
                    new String[] {"%" + key + "%"}, null);
            while (c != null && c.moveToNext()) {
                String data = c.getString(0);
                if (data == null) {
                    continue;
                }
                File f = new File(data);
                if (f.getName().toLowerCase().contains(key.toLowerCase())) {
                    result.add(new Entry(data, f.getName(), f.isDirectory()));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    @Override
    protected String getRootPath() {
        return RESULTS;
    }

    @Override
    protected CharSequence getRootName(Context context) {
        return context.getText(R.string.picker_root_search);
    }
}
