package cn.sybedor.android.utils;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

/**
 * A cursor that carries extras of its own (for example the state of a refresh) beside the rows
 * of the cursor it wraps.
 */
public class ExtrasCursor extends CursorWrapper {
    private Bundle mExtras = new Bundle();

    public ExtrasCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public void setExtras(Bundle extras) {
        mExtras = extras == null ? new Bundle() : extras;
    }
}
