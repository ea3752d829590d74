package cn.sybedor.android.app.trans;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Views and row data of one transfer row of a {@link TransAdapter}. */
class ViewHolder {
    final TransAdapter adapter;
    ImageView icon;
    ProgressBar progressBar;
    TextView fileName;
    TextView info;
    ImageView operation;
    int position;
    int id;
    int state;
    int netType;
    /** The thumbnail this row asked for; a finished load is matched to its row by it. */
    Uri uri;

    ViewHolder(TransAdapter adapter) {
        this.adapter = adapter;
    }
}
