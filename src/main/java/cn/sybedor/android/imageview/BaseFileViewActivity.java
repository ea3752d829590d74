package cn.sybedor.android.imageview;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;

/**
 * Pages through the files a loader reads (the "load_data_uri", "load_data_selection" and
 * "load_data_selection_args" of the arguments), starting at the file of the "path" extra, with
 * download, share and delete buttons for the file shown. Subclasses build the adapter, read the
 * arguments, start the loader and act on the buttons.
 */
public abstract class BaseFileViewActivity extends KpBasicActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {

    /** The path of the file shown. */
    protected String path;

    private ViewPager pager;
    private ImageViewAdapter adapter;
    private boolean positioned;

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_image_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = savedInstanceState != null ? savedInstanceState.getString("path") : null;
        if (path == null) {
            path = getIntent().getStringExtra("path");
        }
        parseArguments();
        findButtons();
        adapter = createAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        startLoader();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    /** Reads the arguments of the intent; the "path" extra is read already. */
    protected void parseArguments() {
        if (path != null) {
            setTitle(new java.io.File(path).getName());
        }
    }

    /** Finds the pager and wires the buttons to the click callbacks. */
    protected void findButtons() {
        pager = (ViewPager) findViewById(R.id.image_pager);
        setupOnClick(R.id.btn_image_view_download);
        setupOnClick(R.id.btn_image_view_share);
        setupOnClick(R.id.btn_image_view_delete);
    }

    @Override
    protected void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_image_view_download) {
            onDownloadClick();
        } else if (id == R.id.btn_image_view_share) {
            onShareClick();
        } else if (id == R.id.btn_image_view_delete) {
            onDeleteClick();
        }
    }

    protected abstract ImageViewAdapter createAdapter();

    protected abstract void startLoader();

    /** Enables the buttons that apply to the file at the path. */
    protected abstract void updateButtons(String path);

    protected abstract void onDownloadClick();

    protected abstract void onShareClick();

    protected abstract void onDeleteClick();

    protected ImageViewAdapter getAdapter() {
        return adapter;
    }

    /** The position of the file shown in the adapter. */
    protected int getCurrentPath() {
        return pager.getCurrentItem();
    }

    /** The file shown changed, or its state did: the title and buttons follow it. */
    protected void refreshCurrent() {
        if (adapter.getCount() <= 0) {
            return;
        }
        String current = adapter.getData(getCurrentPath());
        if (current != null) {
            path = current;
            setTitle(new java.io.File(current).getName());
            updateButtons(current);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = (Uri) args.getParcelable("load_data_uri");
        return new CursorLoader(this, uri, null, args.getString("load_data_selection"),
                args.getStringArray("load_data_selection_args"), null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        if (!positioned && path != null) {
            int position = adapter.findPosition(path);
            if (position >= 0) {
                pager.setCurrentItem(position, false);
            }
            positioned = true;
        }
        refreshCurrent();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onPageSelected(int position) {
        refreshCurrent();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
