package cn.sybedor.android.appwidget;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cn.sybedor.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the recent-upload widget. A row shows the file name (or the first name and the count of
 * a group of images), the size and the upload time; clicking it opens the file's folder in the
 * file browser through the list's pending-intent template.
 */
class WidgetListAdapter implements RemoteViewsService.RemoteViewsFactory {

    private static final String[] IMAGE_EXTENSIONS = {
        "jpg", "jpeg", "png", "gif", "bmp", "webp"
    };

    private final Context context;
    private String account;
    private ArrayList<WidgetItem> items = new ArrayList<WidgetItem>();

    WidgetListAdapter(Context context) {
        this.context = context;
    }

    /** True for the names of image files, the only rows that group. */
    static boolean isImageName(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    void setAccount(String account) {
        this.account = account;
    }

    /** Replaces the rows; true when they changed (null empties the list). */
    boolean setItems(ArrayList<WidgetItem> newItems) {
        ArrayList<WidgetItem> next = newItems == null ? new ArrayList<WidgetItem>()
                : new ArrayList<WidgetItem>(newItems);
        if (next.equals(items)) {
            return false;
        }
        items = next;
        return true;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
        items = new ArrayList<WidgetItem>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_upload);
        if (position < 0 || position >= items.size()) {
            return row;
        }
        WidgetItem item = items.get(position);
        String name = item.getName() == null ? "" : item.getName();
        if (item.getCount() > 1) {
            name = context.getString(R.string.widget_group_name, name, item.getCount() - 1);
        }
        row.setTextViewText(R.id.name, name);
        String info = Formatter.formatFileSize(context, item.getSize()) + "  "
                + DateUtils.getRelativeTimeSpanString(item.getTime());
        row.setTextViewText(R.id.info, info);
        row.setImageViewResource(R.id.icon, isImageName(String.valueOf(item.getName()))
                ? R.drawable.ic_widget_image : R.drawable.ic_widget_file);

        Intent fillIn = new Intent();
        fillIn.putExtra("account", account);
        String path = item.getPath();
        fillIn.putExtra("path", path == null ? "/" : new File(path).getParent());
        fillIn.putExtra("select_path", path);
        row.setOnClickFillInIntent(R.id.item, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
