package cn.sybedor.android.filebrowser;

import android.content.Context;
import android.net.Uri;

/**
 * What the open-record database needs from its provider: the records' content uri, which is
 * notified when the records change, and the provider's context.
 */
public interface RecordProviderCallback {

    /** The open records: content://cn.sybedor.android.OpenRecord/record. */
    Uri CONTENT_URI = Uri.parse("content://cn.sybedor.android.OpenRecord/record");

    Context getContext();
}
