/*
 * Finds groups of duplicate images, lists them, and hands the chosen paths to a merge screen. On
 * create it registers a sync broadcast receiver, asks the data provider to refresh the root path
 * and sets up the list. A loader with id 0 queries the grouped images, and the adapter reports a
 * finished scan through onScanFinished. That callback gathers the paths, asks for confirmation
 * once, then starts the merge screen with request code 1000, whose return restarts the search; the
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package cn.sybedor.android.imagemerge;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.app.DialogBuilder;
import cn.sybedor.android.app.DialogFragment;
import cn.sybedor.android.operations.FileOperations;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileProvider;
import cn.sybedor.android.provider.FileTypeDefine;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.sdk.exception.ApiException;
import cn.sybedor.android.sdk.exception.ErrorMessages;
import cn.sybedor.android.utils.IoUtils;
import cn.sybedor.android.widget.ExpandableListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ImageMergeActivity extends KpBasicActivity implements LoaderManager.LoaderCallbacks<Cursor>, MergeScanListener {

    private ListView listView;
    private ImageMergeAdapter adapter;
    private TextView emptyText;

    private Cursor cursor;
    private ArrayList<String> selectedPaths;
    /**
     * Set to false after the first positive confirmation, so later scans in the same activity
     * launch the merge screen without the dialog.
     */
    private boolean confirmRequired = true;

    private final BroadcastReceiver syncReceiver = new SyncStateReceiver(this);

    /**
     * The receiver registered here is released in onDestroy; the refresh passes the root URI as a
     * string argument to the provider's "refresh_path" call.
     */
    private void registerAndRefresh() {
        IntentFilter filter = FileProvider.getSyncBroadcastFilter(this);
        registerReceiver(syncReceiver, filter);
        Uri uri = FileUris.generateUri("/",
                1,
                1,
                null, -1, null, NotifyMode.AUTO, true);
        BaseDataProvider.call(getContentResolver(), BaseDataProvider.getCallUri(),
                "refresh_path", uri.toString(), null);
    }

    /**
     * Error types other than ApiException fall back to the generic refresh-failure text, and in
     * both cases the activity finishes after the toast.
     */
    private void showError(Object error) {
        if (error instanceof ApiException)
            showToast(ErrorMessages.getMessage(
                    getResources(), ((ApiException) error).getErrorCode()));
        else
            showToast(getString(R.string.refresh_fail));
        finish();
    }

    /**
     * true shows the searching text and icon in the empty view; false shows the not-found text,
     * which onLoadFinished uses when the result is empty.
     */
    private void showSearchState(boolean searching) {
        if (searching) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.ic_empty),
                    null, null);
            emptyText.setText(R.string.searching_same_photo);
        } else {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.ic_empty_picture),
                    null, null);
            emptyText.setText(R.string.can_not_find_same_photo);
        }
    }

    private void initViews() {
        View emptyView = findViewById(android.R.id.empty);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        listView = (ListView) findViewById(R.id.list);
        ExpandableListUtils.setupListView(listView);
        listView.setEmptyView(emptyView);
        adapter = new ImageMergeAdapter(this, getAccount(), this);
        listView.setAdapter(adapter);
        showSearchState(true);
    }

    /**
     * initLoader reuses an existing loader with id 0 and its last result, whereas restartSearch
     * discards it and queries again.
     */
    final void startLoader() {
        getSupportLoaderManager().initLoader(0, null, ImageMergeActivity.this);
    }

    private void restartSearch() {
        showSearchState(true);
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Keeps rows whose first type column is positive, whose group has more than one file and
        // whose size exceeds 20 * 1024 = 20480, compared against a quoted literal.
        String selection = FileTypeDefine.getDefine().getTypeNames()[0]
                + " > 0 And count > 1 And size > '" + 20 * 1024 + "'";
        return new MergeCursorLoader(this, selection, null, null);
    }

    private void launchMergeActivity() {
        Intent intent = FileOperations.buildMergeIntent(this, selectedPaths, false);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        MergeCursorLoader imageLoader = (MergeCursorLoader) loader;
        // The adapter takes the loader's own grouped data rather than the cursor; when there is at
        // least one entry the first is preselected.
        adapter.setItems(imageLoader.getData());
        if (adapter.getCount() == 0)
            showSearchState(false);
        else
            adapter.getEntry(0).setSelected(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Closes the cursor kept by onLoadFinished when the loader is reset.
        IoUtils.closeQuietly("ImageMergeActivity", cursor);
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_image_merge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerAndRefresh();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(syncReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the merge screen, whatever its result code, shows the searching state
        // again and reruns the query.
        if (requestCode == 1000)
            restartSearch();
        super.onActivityResult(requestCode, resultCode, data);
    }

    // scan merge file callback
    @Override
    public void onScanFinished(ScanResult scanResult) {
        // A null result is ignored, leaving the previous selection untouched and showing no
        // dialog.
        if (scanResult != null) {
            // The list is reused across scans and cleared so paths from an earlier scan are not
            // passed to the merge screen again.
            if (selectedPaths == null)
                selectedPaths = new ArrayList<String>();
            else
                selectedPaths.clear();
            Iterator<ScanGroup> iterator = scanResult.getGroups().getList().iterator();
            HashSet<String> excluded = scanResult.getExcluded();
            HashSet<String> included = scanResult.getIncluded().getList();
            while (iterator.hasNext()) {
                ScanGroup group = iterator.next();
                for (String path : group.getPaths()) {
                    String parent = new File(path).getParent();
                    // A path is kept only if its parent folder is in the included set and not in
                    // the excluded set, so exclusion wins when a folder is in both; for example
                    // "/a/b.jpg" with "/a" only included is added.
                    if (!excluded.contains(parent)) {
                        if (included.contains(parent))
                            selectedPaths.add(path);
                    }
                }
            }
            // The dialog's positive button leads to onClick, which clears the flag before
            // launching.
            if (confirmRequired)
                showDialogFragment("dlg:merge_path_confirm");
            else
                launchMergeActivity();
        }
    }

    @Override
    protected Bundle onBuildDialogFragment(String tag) {
        Bundle result = null;
        DialogBuilder builder = new DialogBuilder(this);
        // Any other tag gets null back.
        if (TextUtils.equals(tag, "dlg:merge_path_confirm")) {
            result = builder.setTitle(R.string.dlg_title_merge_delete_confirm)
                    .setMessage(R.string.dlg_msg_merge_delete_confirm)
                    .setPositiveButton(R.string.btn_ok)
                    .setNegativeButton(R.string.btn_cancel)
                    .setCancelable(true).build();
        }
        return result;
    }

    @Override
    public void onClick(DialogFragment dialog, int which) {
        String tag = dialog.getTag();
        // A negative button or cancel leaves confirmRequired true, so the next scan asks again.
        if (TextUtils.equals(tag, "dlg:merge_path_confirm")
                && which == DialogInterface.BUTTON_POSITIVE) {
            confirmRequired = false;
            launchMergeActivity();
        }
    }
}
