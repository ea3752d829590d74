package cn.sybedor.android.service.impl.transport;

import android.database.Cursor;

/** What a {@link TransportQueue} is filled from and whom it tells that its size changed. */
public interface TransportListener {

    /** The next page of items to run, at most maxSize rows in running order; null for none. */
    Cursor query(int maxSize);

    /** The queue now holds that many items. */
    void onSizeChanged(int size);
}
