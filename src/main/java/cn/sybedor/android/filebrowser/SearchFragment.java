package cn.sybedor.android.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.sybedor.android.R;
import cn.sybedor.android.backup.BrowserBackupedFolderActivity;
import cn.sybedor.android.operations.FileOperations;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;

/**
 * The cloud-drive entries whose names contain the search words ("search_key" argument), folders
 * first. A folder opens in the file browser, a file is downloaded and opened. The search is saved
 * as a recent search for the search box's suggestions.
 */
public class SearchFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter adapter;

    private String getKey() {
        return getArguments() == null ? null : getArguments().getString("search_key");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
                null, new String[] {"name", "path"},
                new int[] {android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
        setEmptyText(getText(R.string.search_nothing_found));
        String key = getKey();
        if (!TextUtils.isEmpty(key)) {
            new android.provider.SearchRecentSuggestions(getActivity(),
                    "cn.sybedor.android.Search",
                    android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
                    .saveRecentQuery(key, null);
            getActivity().setTitle(key);
        }
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String key = getKey();
        Uri uri = FileUris.generateAllUri("/", 1, 127, FileCategory.ALL, -1, null,
                NotifyMode.NOT_DO, false);
        return new CursorLoader(getActivity(), uri, new String[] {"_id", "name", "path", "type"},
                "name LIKE ?", new String[] {"%" + (key == null ? "" : key) + "%"},
                "type ASC, name COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = (Cursor) adapter.getItem(position);
        String path = c.getString(c.getColumnIndex("path"));
        Context context = getActivity();
        if (c.getInt(c.getColumnIndex("type")) == 0) {
            Intent intent = new Intent(context, BrowserBackupedFolderActivity.class);
            intent.putExtras(getActivity().getIntent());
            intent.putExtra("path", path);
            startActivity(intent);
        } else {
            startActivity(FileOperations.createDownloadIntent(context, path, true, null));
        }
    }
}
