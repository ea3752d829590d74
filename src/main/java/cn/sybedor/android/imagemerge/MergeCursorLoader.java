package cn.sybedor.android.imagemerge;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import cn.sybedor.android.provider.Sha1GroupFile;

/** Reads the groups of files stored more than once (by checksum) and makes their entries. */
public class MergeCursorLoader extends CursorLoader {

    private volatile List<MergeEntry> data = new ArrayList<MergeEntry>();

    public MergeCursorLoader(Context context, String selection, String[] selectionArgs,
            String sortOrder) {
        super(context, Sha1GroupFile.getContentUri(), null, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor c = super.loadInBackground();
        List<MergeEntry> entries = new ArrayList<MergeEntry>();
        if (c != null) {
            for (int i = 0; c.moveToPosition(i); i++) {
                entries.add(new MergeEntry(c));
            }
        }
        data = entries;
        return c;
    }

    /** The entries of the cursor last loaded. */
    public List<MergeEntry> getData() {
        return data;
    }
}
