package cn.sybedor.android.picker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.sybedor.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Picks from the phone's photo albums: the top level lists the folders holding images, a folder
 * lists its images (read from the media store).
 */
public class AlbumPickerFragment extends PickerFragment {

    static final String ALBUMS = "albums:";

    @Override
    protected List<Entry> listFolder(String path) {
        ArrayList<Entry> result = new ArrayList<Entry>();
        Context context = getActivity();
        if (context == null) {
            return result;
        }
        boolean top = ALBUMS.equals(path);
        String selection = top ? null : MediaStore.Images.Media.DATA + " LIKE ?";
        String[] args = top ? null : new String[] {path + "/%"};
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.DATA}, selection, args,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            LinkedHashSet<String> folders = new LinkedHashSet<String>();
            while (c != null && c.moveToNext()) {
                String data = c.getString(0);
                if (data == null) {
                    continue;
                }
                File f = new File(data);
                if (top) {
                    folders.add(f.getParent());
                } else if (path.equals(f.getParent())) {
                    result.add(new Entry(data, f.getName(), false));
                }
            }
            for (String folder : folders) {
                result.add(new Entry(folder, new File(folder).getName(), true));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /** Up from an album leads back to the album list, not to the folder holding it on the disk. */
    @Override
    protected String parentOf(String path) {
        return path == null || ALBUMS.equals(path) ? null : ALBUMS;
    }

    @Override
    protected String getRootPath() {
        return ALBUMS;
    }

    @Override
    protected CharSequence getRootName(Context context) {
        return context.getText(R.string.picker_root_album);
    }
}
