package cn.sybedor.android.picker;

import android.content.Context;

import cn.sybedor.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Picks from the phone's storage, read with java.io.File. Hidden entries are left out. */
public class LocalPickerFragment extends PickerFragment {

    @Override
    protected List<Entry> listFolder(String path) {
        ArrayList<Entry> result = new ArrayList<Entry>();
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File f : children) {
                if (!f.getName().startsWith(".")) {
                    result.add(new Entry(f.getAbsolutePath(), f.getName(), f.isDirectory()));
                }
            }
        }
        return result;
    }

    @Override
    protected String getRootPath() {
        return PickerSource.LOCAL.getDefaultPath();
    }

    @Override
    protected CharSequence getRootName(Context context) {
        return context.getText(R.string.picker_root_local);
    }
}
