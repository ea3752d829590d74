package cn.sybedor.android.appwidget;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;

/**
 * Loads the latest uploads of the file provider for the recent-upload widget. The rows are turned
 * into widget rows in the background by the {@link UploadLoadListener} and handed on in the
 * cursor's extras under "items".
 */
class LatestUploadLoader extends CursorLoader {

    private UploadLoadListener listener;

    LatestUploadLoader(Context context, LatestUploadRemoteViewService service) {
        super(context);
        this.listener = new UploadLoadListener(service);
    }

    void setListener(UploadLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor != null) {
            ArrayList<WidgetItem> items = listener.buildItems(cursor);
            Bundle extras = new Bundle();
            extras.putParcelableArrayList("items", items);
            cursor.setExtras(extras);
        }
        return cursor;
    }
}
