package cn.sybedor.android.filebrowser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.operations.FileOperations;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;

import java.io.File;

/**
 * The entries of one cloud-drive folder ("path" argument, the root by default), folders first,
 * as the file provider holds them; the provider refreshes the folder from the server while it is
 * shown. A folder opens in place (".." goes up), a file is downloaded and opened. With a
 * "select_path" argument the list scrolls to that entry.
 */
public class FileBrowserFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] PROJECTION = {"_id", "path", "type", "size"};

    private String path;
    private String selectPath;
    private EntryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        path = savedInstanceState != null ? savedInstanceState.getString("path")
                : args.getString("path");
        if (TextUtils.isEmpty(path)) {
            path = "/";
        }
        selectPath = args.getString("select_path");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new EntryAdapter(getActivity());
        setListAdapter(adapter);
        setEmptyText(getText(R.string.file_browser_empty));
        openFolder(path);
    }

    /** The folder shown. */
    public String getCurrentPath() {
        return path;
    }

    final void openFolder(String folder) {
        path = folder;
        getActivity().setTitle("/".equals(folder) ? getText(R.string.picker_root_remote)
                : new File(folder).getName());
        setListShown(false);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = FileUris.generateAllUri(path, 1, 1, FileCategory.ALL, -1, null,
                NotifyMode.AUTO, true);
        return new CursorLoader(getActivity(), uri, PROJECTION, null, null,
                "type ASC, path COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        if (selectPath != null && data != null) {
            int column = data.getColumnIndex("path");
            for (int i = 0; data.moveToPosition(i); i++) {
                if (selectPath.equals(data.getString(column))) {
                    getListView().setSelection(i + adapter.headerCount());
                    break;
                }
            }
            selectPath = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position < adapter.headerCount()) {
            String parent = new File(path).getParent();
            openFolder(parent == null ? "/" : parent);
            return;
        }
        Cursor c = (Cursor) adapter.getItem(position);
        if (c == null) {
            return;
        }
        String entry = c.getString(c.getColumnIndex("path"));
        if (c.getInt(c.getColumnIndex("type")) == 0) {
            openFolder(entry);
        } else {
            startActivity(FileOperations.createDownloadIntent(getActivity(), entry, true, null));
        }
    }

    /** The folder's rows, after a ".." row below the root. */
    private final class EntryAdapter extends CursorAdapter {

        EntryAdapter(Context context) {
            super(context, null, 0);
        }

        int headerCount() {
            return "/".equals(path) ? 0 : 1;
        }

        @Override
        public int getCount() {
            return super.getCount() + (getCursor() == null ? 0 : headerCount());
        }

        @Override
        public Object getItem(int position) {
            return position < headerCount() ? null : super.getItem(position - headerCount());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCount() ? -1 : super.getItemId(position - headerCount());
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCount()) {
                return super.getView(position - headerCount(), convertView, parent);
            }
            View view = convertView != null ? convertView : newView(mContext, null, parent);
            ((TextView) view.findViewById(android.R.id.text1)).setText("..");
            ((TextView) view.findViewById(android.R.id.text2)).setText("");
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2,
                    parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String entry = cursor.getString(cursor.getColumnIndex("path"));
            boolean folder = cursor.getInt(cursor.getColumnIndex("type")) == 0;
            String name = entry == null ? "" : new File(entry).getName();
            ((TextView) view.findViewById(android.R.id.text1)).setText(folder ? name + "/" : name);
            ((TextView) view.findViewById(android.R.id.text2)).setText(folder ? ""
                    : Formatter.formatFileSize(context, cursor.getLong(
                            cursor.getColumnIndex("size"))));
        }
    }
}
