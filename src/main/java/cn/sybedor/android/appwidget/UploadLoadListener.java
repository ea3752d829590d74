package cn.sybedor.android.appwidget;

import android.database.Cursor;

import cn.sybedor.android.filebrowser.CursorReader;

import java.util.ArrayList;

/**
 * Turns the loaded upload rows (newest first) into the widget's rows: consecutive images of one
 * folder uploaded within five minutes of each other become one group row.
 */
class UploadLoadListener {

    private final LatestUploadRemoteViewService service;
    private final CursorReader reader = new CursorReader();

    UploadLoadListener(LatestUploadRemoteViewService service) {
        this.service = service;
    }

    ArrayList<WidgetItem> buildItems(Cursor cursor) {
        ArrayList<WidgetItem> items = new ArrayList<WidgetItem>();
        if (cursor == null || !cursor.moveToFirst()) {
            return items;
        }
        WidgetItem last = null;
        do {
            WidgetItem item = new WidgetItem(cursor, reader);
            if (last != null && last.isSameGroup(item)) {
                last.merge(item);
            } else {
                items.add(item);
                last = item;
            }
        } while (cursor.moveToNext());
        return items;
    }
}
