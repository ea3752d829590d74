package cn.sybedor.android.picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.R;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks from the cloud drive: a folder's entries come from the file provider ("path" and "type",
 * 0 for a folder), which refreshes the folder from the server as it is read.
 */
public class RemotePickerFragment extends PickerFragment {

    @Override
    protected List<Entry> listFolder(String path) {
        ArrayList<Entry> result = new ArrayList<Entry>();
        Context context = getActivity();
        if (context == null) {
            return result;
        }
        Uri uri = FileUris.generateAllUri(path, 1, 1, FileCategory.ALL, -1, null,
                NotifyMode.AUTO, true);
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] {"path", "type"}, null, null,
                    null);
            while (c != null && c.moveToNext()) {
                String p = c.getString(0);
                if (p != null) {
                    result.add(new Entry(p, new File(p).getName(), c.getInt(1) == 0));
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
        return "/";
    }

    @Override
    protected CharSequence getRootName(Context context) {
        return context.getText(R.string.picker_root_remote);
    }
}
