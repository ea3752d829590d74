package cn.sybedor.android.app.trans;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseActivity;
import cn.sybedor.android.provider.TransProvider;

import java.util.HashSet;

/**
 * The transfer rows matching a selection, in the given order, kept up to date by a loader over
 * the transfer provider. It holds the row selection the adapter's buttons toggle.
 */
public class TransListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SelectionHelper, AbsListView.OnScrollListener {

    private static final String ARG_SELECTION = "selection";
    private static final String ARG_ORDER = "order";

    private TransAdapter adapter;
    private boolean selectionMode;
    private final HashSet<Object> selected = new HashSet<Object>();

    public static TransListFragment newInstance(String selection, String order) {
        TransListFragment f = new TransListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SELECTION, selection);
        args.putString(ARG_ORDER, order);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        String account = activity instanceof BaseActivity
                ? ((BaseActivity) activity).getAccount() : null;
        adapter = new TransAdapter(activity, null, account, this);
        setEmptyText(getText(R.string.trans_list_empty));
        setListAdapter(adapter);
        getListView().setOnScrollListener(this);
        setListShown(false);
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), TransProvider.getContentUri(),
                TransAdapter.TRANS_PROJECTION, args.getString(ARG_SELECTION), null,
                args.getString(ARG_ORDER));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void startSelection() {
        selectionMode = true;
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isSelected(Object key) {
        return selected.contains(key);
    }

    @Override
    public void setSelected(Object key, boolean isSelected) {
        if (isSelected) {
            selected.add(key);
        } else {
            selected.remove(key);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        adapter.setScrollState(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
