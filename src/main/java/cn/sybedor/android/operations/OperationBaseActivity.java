package cn.sybedor.android.operations;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.app.SybedorApplication;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.picker.PickerBuilder;
import cn.sybedor.android.picker.PickerMode;
import cn.sybedor.android.picker.PickerSource;
import cn.sybedor.android.provider.FileCategory;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;
import cn.sybedor.android.service.ServiceProvider;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IFileOperService;
import cn.sybedor.android.service.aidl.Result;

import java.io.File;
import java.util.HashMap;

/**
 * Base of the file operation screens (copy, create folder, rename, delete, download, upload,
 * share, open). They mostly show dialogs only. It loads the entries of a cloud-drive folder (after
 * refreshing it from the server, or straight from the file provider) and hands them to
 * {@link #onExistingFilesLoaded} by name, and lets the user pick a destination folder
 * ({@link #showPathChoice}, answered in {@link #onPathSelected}).
 */
public abstract class OperationBaseActivity extends KpBasicActivity {

    private static final String LOG_TAG = "OperationBaseActivity";

    /** Internal request of the folder refresh; the screens' own request ids are small. */
    private static final int SERVICE_REFRESH_FOLDER = -1000;
    private static final int REQ_PATH_CHOICE = 0x7a01;

    /**
     * Shows the progress under the tag, refreshes the folder from the server and then reports
     * its entries.
     */
    protected void loadFileInfo(String tag, String folder) {
        loadFileInfoDirectly(tag, folder, true);
    }

    /**
     * Shows the progress under the tag and reports the folder's entries, refreshing the folder
     * from the server first only when asked to.
     */
    protected void loadFileInfoDirectly(String tag, String folder, boolean refresh) {
        showProgress(tag, R.string.progress_loading);
        if (refresh) {
            callAfterReady(SERVICE_REFRESH_FOLDER, folder);
        } else {
            queryExisting(folder);
        }
    }

    /** Reports the folder's entries as the file provider holds them, with no progress shown. */
    protected void loadExistingFiles(String tag, String folder) {
        queryExisting(folder);
    }

    /** The entries of the folder asked for, by name. */
    protected void onExistingFilesLoaded(HashMap existingFiles) {
        Logger.d(LOG_TAG, getClass().getSimpleName() + " loaded " + existingFiles.size()
                + " entries");
    }

    @Override
    public void performServiceReady(ServiceProvider provider, int id, Object... args) {
        if (id == SERVICE_REFRESH_FOLDER) {
            refreshFolder(provider, (String) args[0]);
        } else {
            super.performServiceReady(provider, id, args);
        }
    }

    private void refreshFolder(ServiceProvider provider, final String folder) {
        IFileOperService service = provider == null ? null
                : provider.getService(IFileOperService.class);
        if (service == null) {
            queryExisting(folder);
            return;
        }
        try {
            // The listing is read either way; a failed refresh leaves the entries known so far.
            service.metadata(getAccount(), folder, null, new ICallback.Stub() {
                @Override
                public void done(Result result) {
                    queryExisting(folder);
                }
            });
        } catch (RemoteException e) {
            Logger.e(LOG_TAG, "Failed to refresh " + folder, e);
            queryExisting(folder);
        }
    }

    /** Reads the folder on the worker thread and reports it on the main thread. */
    private void queryExisting(final String folder) {
        final Handler main = getHandler();
        new Handler(SybedorApplication.getInstance().getWorkerThread().getLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        final HashMap entries = readFolder(folder);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    onExistingFilesLoaded(entries);
                                }
                            }
                        });
                    }
                });
    }

    final HashMap readFolder(String folder) {
        HashMap entries = new HashMap();
        if (TextUtils.isEmpty(folder)) {
            return entries;
        }
        Uri uri = FileUris.generateAllUri(folder, 1, 1, FileCategory.ALL, -1, null,
                NotifyMode.NOT_DO, false);
        ContentResolver resolver = getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(uri, new String[] {"path", "type", "size", "sha1"}, null, null,
                    null);
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null) {
                    continue;
                }
                String name = new File(path).getName();
                entries.put(name, new ExistFileInfo(path, name, true, c.getInt(1) == 0,
                        c.getLong(2), c.getString(3)));
            }
        } catch (RuntimeException e) {
            Logger.e(LOG_TAG, "Failed to list " + folder, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return entries;
    }

    /**
     * Lets the user pick a cloud-drive folder, starting from the offered entries (made with
     * PickerBuilder.buildItem); cancelling ends the screen.
     */
    protected void showPathChoice(String title, String[] items) {
        PickerBuilder builder = new PickerBuilder(this, PickerSource.REMOTE);
        builder.setMode(PickerMode.FOLDER);
        builder.setSingleChoice(true);
        builder.setPaths(items);
        Intent intent = builder.build();
        intent.putExtra("TITLE", new String[] {title});
        startActivityForResult(intent, REQ_PATH_CHOICE);
    }

    /** The folder picked in the path choice. */
    public void onPathSelected(String path) {
        Logger.d(LOG_TAG, getClass().getSimpleName() + " picked " + path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_PATH_CHOICE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String[] selected = data == null ? null : data.getStringArrayExtra("RESULT_SELECTED");
        if (resultCode == RESULT_OK && selected != null && selected.length > 0) {
            onPathSelected(selected[0]);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
