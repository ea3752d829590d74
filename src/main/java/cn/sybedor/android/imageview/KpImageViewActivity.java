/*
 * Shows files in a pager and offers download, share and delete for the current one. parseArguments
 * builds the loader arguments in extras, either by rewriting a URI passed in the intent or by
 * building a query for the single file at path. startLoader then starts loader 0 with them if they
 * hold a URI. updateButtons enables the buttons per file, and a transfer-state receiver is
 * registered in onCreate and released in onDestroy.
 */
package cn.sybedor.android.imageview;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.sybedor.android.R;
import cn.sybedor.android.util.CodeTimeStore;
import cn.sybedor.android.operations.FileOperations;
import cn.sybedor.android.provider.KssFolder;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;

public class KpImageViewActivity extends BaseFileViewActivity {

    private View downloadButton;
    private View shareButton;
    private View deleteButton;

    private Bundle extras;

    private final BroadcastReceiver transStateReceiver = new TransStateReceiver(this);

    /**
     * Wraps the current item's data in a one-element list, the form the download and delete
     * operations take.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> result = new ArrayList<String>(1);
        result.add(getAdapter().getData(getCurrentPath()));
        return result;
    }

    @Override
    protected void parseArguments() {
        super.parseArguments();
        Bundle args = getIntent().getExtras();
        // With no intent extras at all, extras stays null and startLoader starts no loader.
        if (args != null) {
            Uri uri = (Uri) args.getParcelable("load_data_uri");
            if (uri != null) {
                // Forces the type to the file category and adds filter_type=0 only when the caller
                // gave none, so an explicit filter is kept; the rewritten URI replaces the
                // original in the same bundle.
                Uri beTypeUri = UriUtils.setQueryParameter(uri,
                        "type", FileCategory.FILE.toString());
                Uri.Builder uriBuilder = beTypeUri.buildUpon();
                if (beTypeUri.getQueryParameter("filter_type") == null) {
                    uriBuilder.appendQueryParameter("filter_type",
                            String.valueOf(0));
                }
                args.putParcelable("load_data_uri", uriBuilder.build());
                extras = args;
            } else {
                extras = new Bundle();
                // Lists the file's parent folder narrowed to the row whose path equals the opened
                // one, e.g. "/pics/a.jpg" queries "/pics" with path=? bound to "/pics/a.jpg".
                String parentFolder = new File(path).getParent();

                Uri dataUri = FileUris.generateAllUri(parentFolder, 1, 1, FileCategory.FILE,
                        0, null, NotifyMode.AUTO, true);
                String selection = "path=?";
                String[] selectionArgs = new String[] {
                        path
                };
                extras.putParcelable("load_data_uri", dataUri);
                extras.putString("load_data_selection", selection);
                extras.putStringArray("load_data_selection_args", selectionArgs);
            }
        }
    }

    @Override
    protected void updateButtons(String path) {
        // prepare download button
        File f = ConfigFactory.getConfig(this).getSaveFile(getAccount(), path);
        // Download is offered only when no saved local copy exists for this account and path.
        if (f != null && f.exists()) {
            downloadButton.setEnabled(false);
        } else {
            downloadButton.setEnabled(true);
        }

        // prepare share and delete button
        if (path.startsWith(KssFolder.getShareRoot())) {
            // Files under the share root can be neither shared nor deleted here; both buttons
            // follow the same prefix test.
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    @Override
    protected void findButtons() {
        super.findButtons();
        downloadButton = findViewById(R.id.btn_image_view_download);
        shareButton = findViewById(R.id.btn_image_view_share);
        deleteButton = findViewById(R.id.btn_image_view_delete);
    }

    @Override
    protected ImageViewAdapter createAdapter() {
        return new ImageViewPagerAdapter(this, null, getAccount());
    }

    @Override
    protected void startLoader() {
        // Without a URI no loader starts, and the adapter keeps the null data it was created with.
        if (extras != null
                && extras.containsKey("load_data_uri")) {
            getSupportLoaderManager().initLoader(0, extras, KpImageViewActivity.this);
        }
    }

    @Override
    protected void onDownloadClick() {
        // Each action does nothing while the adapter is empty.
        if (getAdapter().getCount() > 0) {
            int flag = CodeTimeStore.isEnabled(this) ? 10 : 0;
            ArrayList<String> dataList = getSelectedPaths();
            FileOperations.download(this, dataList, null, flag, 20, null);
        }
    }

    @Override
    protected void onShareClick() {
        if (getAdapter().getCount() > 0) {
            String data = getAdapter().getData(getCurrentPath());
            FileOperations.share(this, data);
        }
    }

    @Override
    protected void onDeleteClick() {
        if (getAdapter().getCount() > 0) {
            ArrayList<String> dataList = getSelectedPaths();
            FileOperations.delete(this, dataList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = ConfigFactory.getConfig(this).getAction("TRANS_STATE_CHANGED");
        IntentFilter stateFilter = new IntentFilter(action);
        registerReceiver(transStateReceiver, stateFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(transStateReceiver);
    }
}
