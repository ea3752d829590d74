package cn.sybedor.android.filebrowser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.FileUris;
import cn.sybedor.android.provider.NotifyMode;

import java.io.File;
import java.util.LinkedHashSet;

/**
 * After a file operation, asks the file provider (call "refresh_path") to refresh the folders the
 * changed entries lie in, so the listings shown catch up with the server. The calls run on the
 * given looper.
 */
public class DirectoryRefresher {

    private static final String LOG_TAG = "DirectoryRefresher";

    private final ContentResolver resolver;
    private final String account;
    private final Handler handler;

    public DirectoryRefresher(Context context, String account, Looper looper) {
        this.resolver = context.getApplicationContext().getContentResolver();
        this.account = account;
        this.handler = new Handler(looper);
    }

    /** Refreshes the folder holding the entry. */
    public void refreshPath(String path) {
        refresh(path);
    }

    /** Refreshes the folders holding each of the entries (each folder once). */
    public void refresh(String... paths) {
        final LinkedHashSet<String> folders = new LinkedHashSet<String>();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                String parent = new File(path).getParent();
                folders.add(parent == null ? "/" : parent);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (String folder : folders) {
                    Uri uri = FileUris.generateAllUri(folder, 0, 1, null, -1, null,
                            NotifyMode.AUTO, false);
                    try {
                        BaseDataProvider.call(resolver, BaseDataProvider.getCallUri(),
                                "refresh_path", uri.toString(), null);
                    } catch (RuntimeException e) {
                        Logger.e(LOG_TAG, "Failed to refresh " + folder + " of " + account, e);
                    }
                }
            }
        });
    }
}
